/*
 * Names used as the eventName of analytics reports, such as searchBtPrinter, which the Bluetooth
 * printer search sends.
 */
package com.almera.util;

public class EventName {
    /**
     * 搜索蓝牙打印机
     */
    public static final String searchBtPrinter = "searchBtPrinter";
    /**
     * 登录事件
     */
    public static final String onLogin = "onLogin";
    /**
     * 切换到前台
     */
    public static final String onBackToFront = "onBackToFront";
    public static final String onPause = "onPause";
    public static final String onResume = "onResume";
    public static final String onClick = "onClick";
}
