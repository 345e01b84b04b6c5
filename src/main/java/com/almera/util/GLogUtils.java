/*
 * Thin wrapper that forwards a tag and message to Android debug logging.
 */
package com.almera.util;

import android.util.Log;

public class GLogUtils {

    public static void d(String tag, String log) {
        Log.d(tag, log);
    }

}
