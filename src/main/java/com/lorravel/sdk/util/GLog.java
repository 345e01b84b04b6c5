/*
 * Forwards debug messages to GLogUtils, under the tag skyline unless another is given, only while
 * SkyGameSDK.DEBUGMODE is true.
 */
package com.lorravel.sdk.util;

import com.almera.util.GLogUtils;
import com.lorravel.sdk.SkyGameSDK;

/**
 * SDK调试日志，DEBUGMODE为false时不输出
 */
public class GLog {

    static final String TAG = "skyline";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (SkyGameSDK.DEBUGMODE) {
            // Log.d不接受null（调用处常传e.getMessage()）
            GLogUtils.d(tag, "" + msg);
        }
    }
}
