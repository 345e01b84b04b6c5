/*
 * Runs a payment screen whose one button starts a scan of a payment code and passes the scanned
 * text to callPayService. Callers go through show, which stores the title, amounts, listener and
 * input type in static fields before it starts the activity, so every instance shares those
 * values. Scans come back through the camera capture callback onScanFinish or through the UART
 * callback onUartReadFinish. This activity registers itself for UART input in onResume and clears
 * the registration in onPause.
 */
package com.almera.pandian.lingshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.jinyanmobile.Zxing.scan.CaptureActivity;
import com.almera.application.RSBTBroadcastReceiver;
import com.almera.pandian.MainUi;
import com.almera.pandian.PayDlgListener;
import com.almera.pandian.R;
import com.almera.util.EventLogReport;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;
import com.braverix.uart.BraverixBarcode;
import com.braverix.uart.SystemUtil;
import com.braverix.uart.UartComInputCallBack;

public class ActivityLingshowPay extends Activity implements CaptureListener, UartComInputCallBack {

    Context context;
    Button button_scan;
    public static String mTitle;
    public static float mNeedAmount, mVipCardPay;
    public static int mInputtype;
    public static PayDlgListener mPayDlgListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_lingshow_pay);

        button_scan = (Button) findViewById(R.id.button_scan);
        button_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanIsbn();
            }
        });
    }

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException.
     */
    public static void show(Context context, String title, float needAmount, float vipCardPay, PayDlgListener payDlgListener, int inputtype) {
        mPayDlgListener = payDlgListener;
        mTitle = title;
        mNeedAmount = needAmount;
        mVipCardPay = vipCardPay;
        mInputtype = inputtype;
        Intent intent = new Intent(context, ActivityLingshowPay.class);
        ((Activity)context).startActivity(intent);
    }

    private void scanIsbn() {
        // On phone hardware it uses the newer scanner when MainUi reports a version code other
        // than -1, or else the camera capture screen with this activity as listener. On other
        // hardware it starts the built-in UART scanner, whose result arrives through
        // onUartReadFinish.
        if (SystemUtil.isMobile()) {
            if (MainUi.newBarcodeScanDeviceVersionCode != -1)
                MyUtils.beginNewScan(this);
            else
                CaptureActivity.scan(this, this);
        }else {
            // 开启SmatekBarcode
            BraverixBarcode.getInstance().beginUartScan();
        }
    }

    @Override
    public void onScanFinish(String result) {
        callPayService(result);
    }

    @Override
    public void onUartReadFinish(String text) {
        callPayService(text);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BraverixBarcode.getInstance().onPause();
        EventLogReport.onEvent(context, "onPause", getClass().getName());
        // Clearing the callback stops UART input from reaching this activity while it is paused.
        RSBTBroadcastReceiver.setUartComInputCallBack(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BraverixBarcode.getInstance().onResume(this);
        EventLogReport.onEvent(context, "onResume", getClass().getName());
        RSBTBroadcastReceiver.setUartComInputCallBack(this);
    }

    /**
     * 处理扫描得到的付款码
     * @param autheCode
     */
    private void callPayService(String autheCode) {
        GLog.d(autheCode);
        // Only codes of exactly 18 characters go on; their first two characters then pick one
        // branch: "28", "10" to "15", or anything else.
        if (autheCode==null|| autheCode.length()!=18)
            return;
        String codeHead=autheCode.substring(0,2);
        if(codeHead.equals("28")) {
        }else if(codeHead.equals("10") || codeHead.equals("11") ||
                codeHead.equals("12") || codeHead.equals("13") ||
                codeHead.equals("14") || codeHead.equals("15")){
        }else {
        }

    }
}
