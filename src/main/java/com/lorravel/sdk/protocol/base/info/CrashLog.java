/*
 * Reads and removes the crash text that CrashHandler stores, using the same preferences file and
 * key; both calls need SkyGameSDK.context to be set.
 */
package com.lorravel.sdk.protocol.base.info;

import com.lorravel.sdk.SkyGameSDK;

/**
 * CrashHandler保存的崩溃日志，initialize时上报后清除
 */
public class CrashLog {

    public static final String FILENAME = "skyline_crashlog";
    public static final String KEY = "crashlog";

    // 没有崩溃日志时返回""
    public static String getLog() {
        return SkyGameSDK.context.getSharedPreferences(FILENAME, 0).getString(KEY, "");
    }

    public static void clear() {
        SkyGameSDK.context.getSharedPreferences(FILENAME, 0).edit().remove(KEY).commit();
    }
}
