/*
 * Refund-only screen for one bill. The retry button, scan results and serial input all go through
 * beginPay, which loads the client id and security key from the local settings table on first use
 * and then sends a refund request over HTTPS, whatever the sign of the amount. The reply arrives
 * on mPayRefundHandler, which shows the server's message and, on success, returns the amount and
 * code to the caller one second later. The refunding flag stops a second request from being sent
 * until the first has been answered.
 */
package com.almera.pandian.cardpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.jinyanmobile.Zxing.scan.CaptureActivity;
import com.almera.application.RSBTBroadcastReceiver;
import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.https.HttpsPostThread;
import com.almera.pandian.MainUi;
import com.almera.pandian.R;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;
import com.braverix.uart.BraverixBarcode;
import com.braverix.uart.SystemUtil;
import com.braverix.uart.UartComInputCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRefundpay extends Activity implements CaptureListener,UartComInputCallBack {
    static final int SAVE_FINISHED = 2001;
    static final int frmid = 22;
    Context context;
    Button buttonRetry,buttonScan;
    TextView tv_title,tvAmount,tv_status,et_paycode,tv_fendian;
    /**
     * Shown and sent as needmoney without being parsed, so its value never changes which request
     * is made.
     */
    private String needPayMoney="";
    private String billNo="";
    private String billType="";
    /**
     * The first two stay empty until getPayKey fills them from the settings row. payChannel is
     * never assigned in this class, so delayClose returns it as an empty string.
     */
    private String payClientId="",paySecurityKey="",payChannel="";
    /**
     * Copied from the code field in gotoRefund just before each request and returned by delayClose
     * as authcode.
     */
    private String authCode="";
    private String fenDian="";//门店编码
    /**
     * Set in gotoRefund and cleared at the start of every reply in mPayRefundHandler.
     */
    private boolean refunding=false;//退款请求未返回
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while waiting for a scan or a server reply.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_refundpay);
        context=this;
        Intent intent = getIntent();
        needPayMoney = intent.getStringExtra("needPayMoney");
        GLog.d("needPayMoney="+needPayMoney);
        billNo = intent.getStringExtra("billNo");
        billType = intent.getStringExtra("billType");
        ViewGroup tableRoot= (ViewGroup) findViewById(R.id.linearRoot);
        AutoResizeText.resizeText(tableRoot);

        tv_fendian = (TextView) findViewById(R.id.tv_fendian);
        // The store field starts as MainUi.curCompanyId; gotoRefund reads it back into fenDian for
        // every request.
        tv_fendian.setText(MainUi.curCompanyId);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvAmount.setText(needPayMoney);
        tv_title = (TextView) findViewById(R.id.tv_title);
        //加粗显示
        tv_title.getPaint().setFakeBoldText(true);
        et_paycode = (TextView) findViewById(R.id.etPayCode);
        tv_status = (TextView) findViewById(R.id.tvStatus);

        buttonScan= (Button) findViewById(R.id.buttonScan);
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                scanIsbn("");
            }
        });

        buttonRetry= (Button) findViewById(R.id.buttonRetry);
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fenDian=tv_fendian.getText().toString();
                authCode=et_paycode.getText().toString();


                    // Always goes through beginPay, so a retry while the key is missing loads it
                    // first, and otherwise refunds with the code now in the field.
                    beginPay();



            }
        });


    }
    /**
     * Picks the reader by device: on a mobile device a non-negative-one scanner version code hands
     * off to MyUtils.beginNewScan and anything else opens the camera capture screen; other devices
     * start the UART scanner.
     */
    private void scanIsbn(String inIsbn) {

        if(SystemUtil.isMobile()) {
            if (MainUi.newBarcodeScanDeviceVersionCode != -1){
                MyUtils.beginNewScan(this);
            }else{
                CaptureActivity.scan(context,new CaptureListener() {
                    @Override
                    public void onScanFinish(final String result) {
                        // runOnUiThread puts the view update and beginPay on the UI thread,
                        // whichever thread delivers the capture result.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                et_paycode.setText(result);
                                beginPay();
                            }
                        });
                    }
                });
            }
        }else {
            BraverixBarcode.getInstance().beginUartScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BraverixBarcode.getInstance().onPause();
        // The serial callback is cleared while paused and registered again in onResume, so input
        // reaches only the visible screen.
        RSBTBroadcastReceiver.setUartComInputCallBack(null);
    }
    @Override
    protected void onResume() {
        super.onResume();
        BraverixBarcode.getInstance().onResume(this);
        RSBTBroadcastReceiver.setUartComInputCallBack(this);
    }

    @Override
    public void onScanFinish(String result) {
        // A scan result replaces the code field and starts a refund at once through beginPay.
        et_paycode.setText(result);
        beginPay();
    }

    /**
     * 串口数据回调
     */
    @Override
    public void onUartReadFinish(String text) {
        Log.d("lyx", this.getLocalClassName() + "串口数据:" + text);
        // Serial text is taken as the whole code with no length check, so whatever arrives is sent
        // as the refund code.
        et_paycode.setText(text);
        beginPay();
    }

    private void beginPay(){
        // An empty payClientId means the settings are not loaded; getPayKey loads them and then
        // calls gotoRefund itself.
        if (payClientId.equals("")){
            getPayKey();
        }else {

            gotoRefund();
        }
    }

    /**付款成功*/
    private void paySuccess(){
        tv_status.setText("支付成功  1 秒后自动关闭当前窗口！");
        delayClose();
    }

    /**
     * 延时关闭
     **/
    private void delayClose() {
        // Waits one second on a background thread, then returns result=success with amount,
        // channel and code as RESULT_OK and finishes on the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000); // 延时
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (context != null) {
                            Activity activity = (Activity) context;
                            Intent mIntent = new Intent();
                            if (payChannel.equals("weixinpay")) {
                            } else if (payChannel.equals("alipay")) {

                            }
                            mIntent.putExtra("result", "success");
                            mIntent.putExtra("payamount", needPayMoney);
                            mIntent.putExtra("paychannel", payChannel);
                            mIntent.putExtra("authcode", authCode);
                            activity.setResult(Activity.RESULT_OK, mIntent);
                            activity.finish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 获取支付秘钥;
     **/
    private void getPayKey() {
        // Only the first row of the settings table is used; any further rows are ignored.
        String tSql = "select jypayclientid,jysecuritykey from ydpms_cardpaysettings";
        Log.d("lyx", tSql);
        DbConnection.doSqlQuery(this, tSql, new OnSqlExcuteListener() {

            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                int tLength = 0;
                try {
                    tLength = result.length();
                    if (tLength > 0) {
                        JSONObject oj = result.getJSONObject(0);
                        payClientId = oj.getString("jypayclientid");
                        paySecurityKey = oj.getString("jysecuritykey");

                            // The refund goes out as soon as the key is loaded, so a code scanned
                            // before loading is still used.
                            gotoRefund();

                    }else {
                        // With no settings row nothing is sent and the ids stay empty, so the next
                        // attempt runs the query again.
                        tv_status.setText("没有扫码支付参数请与示例公司客服联系！");
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing column, is only logged, and the status is
                    // left as it was.
                    e.printStackTrace();
                }
            }

            // A failed query leaves the ids empty and the status unchanged.
            @Override
            public void onSqlExecuteError(String errMsg) {

            }
        });


    }
    /**退款**/
    private void gotoRefund(){
        // There is no length check here: whatever the field holds, including an empty string, is
        // sent as the code. Nothing is sent while an earlier refund request is pending.
        if (refunding){
            return;
        }
        // Set before anything is sent; only mPayRefundHandler clears it.
        refunding=true;
        fenDian=tv_fendian.getText().toString();
        authCode=et_paycode.getText().toString();

        tv_status.setText("正在申请退款....");
        GLog.d("payClientId");
        GLog.d(payClientId);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("needmoney", needPayMoney));
        params.add(new BasicNameValuePair("code", authCode));
        params.add(new BasicNameValuePair("payclientid", payClientId));
        params.add(new BasicNameValuePair("billNo", billNo));
        params.add(new BasicNameValuePair("fendian", fenDian));
        params.add(new BasicNameValuePair("billType", billType));
        params.add(new BasicNameValuePair("securitykey", paySecurityKey));
        final int WHAT_HTTP_CONNECT_SUCCESS = 200;

        // The request runs on its own thread, and the reply is posted to mPayRefundHandler under
        // the what value 200 given here.
        HttpsPostThread httpThread = new HttpsPostThread(this, mPayRefundHandler, "https://www.paygate.example/cardpayrefund", params, WHAT_HTTP_CONNECT_SUCCESS);

        httpThread.start();


    }
    /**
     * Both branches show the server's msg. On code 0 the screen then returns RESULT_OK and closes.
     */
    Handler mPayRefundHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared first for every reply, so a failed or unreadable answer still allows another
            // refund attempt.
            refunding=false;
            String result = (String) msg.obj;
            switch (msg.what) {
                case 404:
                    GLog.d("lyx", "请求失败!");
                    if (null != result) {
                        tv_status.setText("请求失败");
                    }
                    break;
                case 200:
                    try {
                        GLog.d("lyx", "返回参数===" + result);
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        if (code == 0) {
                           tv_status.setText(  json.getString("msg"));
                           delayClose();
                        }else {
                            tv_status.setText(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON or lacks code or msg is only logged; the
                        // status keeps its last text.
                        e.printStackTrace();
                    }
                    break;

            }

        }

    };



}
