/*
 * Message code constants for handlers; 1001 signals that loading finished.
 */
package com.almera.util;

public class HandlerTypeUtils {
    /**
     * 加载完成
     */
    public static final int HANDLER_LOAD_OVER = 1001;


}
