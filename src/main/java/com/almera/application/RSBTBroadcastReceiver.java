package com.almera.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.braverix.uart.UartComInputCallBack;

/**
 * Receives the codes read by the external scanner apps (v2/v3, started by MyUtils.beginNewScan)
 * and hands them to the screen that is currently in front.
 */
public class RSBTBroadcastReceiver extends BroadcastReceiver {
    public final static String SCAN_RESULT_ACTION = "com.almera.application.SCAN_RESULT";
    public final static String SCAN_RESULT_EXTRA = "barcode";

    private static RSBTBroadcastReceiver receiver;
    private static UartComInputCallBack uartComInputCallBack;

    public static void setDeviceParms(Context context) {
        if (receiver == null) {
            receiver = new RSBTBroadcastReceiver();
            IntentFilter filter = new IntentFilter(SCAN_RESULT_ACTION);
            // The scanner app is another package, so the receiver must be exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    public static void setUartComInputCallBack(UartComInputCallBack callBack) {
        uartComInputCallBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = intent.getStringExtra(SCAN_RESULT_EXTRA);
        Log.d("lyx", "扫描结果:" + text);
        if (uartComInputCallBack != null && text != null) {
            uartComInputCallBack.onUartReadFinish(text);
        }
    }
}
