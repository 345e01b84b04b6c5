/*
 * Builds a java.net.Proxy from the system's default proxy host and port, or returns null for a
 * direct connection.
 */
package com.lorravel.sdk.http;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class Util {

    /**
     * 运营商APN代理，没有时返回null（直连）
     */
    public static Proxy getApnProxy(Context context) {
        String host = android.net.Proxy.getDefaultHost();
        if (host == null || host.length() == 0) {
            return null;
        }
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, android.net.Proxy.getDefaultPort()));
    }
}
