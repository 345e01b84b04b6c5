package com.almera.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WlanUtil {

    /**
     * The phone's address on the connected wifi, "0.0.0.0" when there is none.
     */
    public static String getIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return intToIp(wifiManager.getConnectionInfo().getIpAddress());
    }

    /**
     * The connected wifi's name without the quotes Android puts around it.
     */
    public static String getConnectWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return String.valueOf(wifiManager.getConnectionInfo().getSSID()).replace("\"", "");
    }

    /**
     * WifiInfo.getIpAddress() holds the first part of the address in its lowest byte.
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + ((ip >> 24) & 0xFF);
    }
}
