/*
 * Debug logging under the skyline_http tag, routed through GLog and its DEBUGMODE check.
 */
package com.lorravel.sdk.util;

/**
 * HTTP层的调试日志
 */
public class GLogL {

    static final String TAG = "skyline_http";

    public static void d(String msg) {
        GLog.d(TAG, msg);
    }
}
