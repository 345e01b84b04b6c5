/*
 * Collects device identifiers, model, OS version, screen size and locale once, in the constructor
 * of a lazily created singleton, and serializes them with toJSON. Each lookup that can fail is
 * guarded on its own, so one failing source leaves only its own field at the default. The values
 * are fixed at first use, so later changes in locale or screen are not seen.
 */
package com.lorravel.sdk.protocol.base.info;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.util.GLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 设备信息，取自SkyGameSDK.context；取不到的项为""
 */
public class DeviceInfo {

    private static DeviceInfo instance = null;

    String macAddr = "";
    String pbStatus = "";
    String imei = "";
    String model = "";
    String devToken = "";
    String imsi = "";
    String dvid = "";
    String androidId = "";
    int width = 0;
    int height = 0;
    /**
     * Field initializers run in declaration order, so countryCode must stay above language, whose
     * initializer reads it; if the two were swapped, countryCode would still be null at that
     * point.
     */
    String countryCode = Locale.getDefault().getCountry().toLowerCase();
    String language = language();
    String idfa = "";
    String osName = "android";
    String osVersion = "";
    String dtn = "";

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    private DeviceInfo() {
        Context context = SkyGameSDK.context;
        try {
            // Any exception, including a null Wi-Fi service, leaves macAddr at "".
            WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            macAddr = wifiInfo == null || wifiInfo.getMacAddress() == null ? "" : wifiInfo.getMacAddress();
        } catch (Exception e) {
            GLog.d(e.getMessage());
        }
        // 新版Android没有权限读取IMEI/IMSI，抛出SecurityException
        try {
            // Only SecurityException is caught here; imei and imsi keep "" when it is thrown.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId() == null ? "" : tm.getDeviceId();
            imsi = tm.getSubscriberId() == null ? "" : tm.getSubscriberId();
        } catch (SecurityException e) {
            GLog.d(e.getMessage());
        }
        // dvid mirrors imei, so it is "" whenever the IMEI could not be read; dtn below mirrors
        // model in the same way.
        dvid = imei;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = id == null ? "" : id;
        model = Build.MODEL == null ? "" : Build.MODEL;
        dtn = model;
        osVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel size in the orientation that is current at first use.
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    /**
     * Maps Chinese to script tags by country: zh with cn gives zh-hans, zh with tw or with an
     * empty country gives zh-hant, and en stays en.
     */
    private String language() {
        String retValue = Locale.getDefault().getLanguage();
        // 转换中文简体与繁体显示
        if (retValue.equals("zh")) {
            retValue = countryCode.equals("cn") ? "zh-hans" : "zh-hant";
        }
        return retValue;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public String getImei() {
        return imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("macaddr", macAddr);
            json.put("pbstatus", pbStatus);
            json.put("imei", imei);
            json.put("model", model);
            json.put("devtoken", devToken);
            json.put("imsi", imsi);
            json.put("dvid", dvid);
            json.put("androidid", androidId);
            // Width and height go out as strings, e.g. 1080 becomes "1080", like every other
            // value.
            json.put("width", "" + width);
            json.put("height", "" + height);
            json.put("countrycode", countryCode);
            json.put("language", language);
            json.put("idfa", idfa);
            json.put("osname", osName);
            json.put("osversion", osVersion);
            json.put("dtn", dtn);
        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }
        return json;
    }
}
