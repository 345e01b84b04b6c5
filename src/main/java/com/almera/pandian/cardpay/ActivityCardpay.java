/*
 * Takes a customer's payment code for one bill and sends either a payment or a refund request over
 * HTTPS, chosen by the sign of the amount passed in the starting Intent, then shows the server's
 * answer in the status line. Camera, scanner-callback and serial-port results write the code into
 * the code field and call beginPay, while the retry button reads the field again and queries or
 * refunds. beginPay first loads the client id and security key from the local settings table
 * through getPayKey when they are still empty. Replies come back on mPayHandler or
 * mPayRefundHandler, which may poll after two seconds, pay again, or return a result Intent and
 * close one second after success.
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

public class ActivityCardpay extends Activity implements CaptureListener,UartComInputCallBack {
    static final int SAVE_FINISHED = 2001;
    static final int frmid = 22;
    Context context;
    Button buttonRetry,buttonScan;
    TextView tv_title,tvAmount,tv_status,et_paycode,tv_fendian;
    /**
     * Amount as text from the Intent. Its parsed value picks payment (above zero) or refund (zero
     * or below), and the raw text is sent as needmoney and returned as payamount; Float.parseFloat
     * throws on a missing or non-numeric value.
     */
    private String needPayMoney="";
    private String billNo="";
    private String billType="";
    /**
     * The first two stay empty until getPayKey reads the settings row, and an empty payClientId is
     * the signal to load them. payChannel is set from a payment reply and handed back by
     * delayClose.
     */
    private String payClientId="",paySecurityKey="",payChannel="";
    /**
     * Copy of the code field taken just before a pay, retry or refund request; queryOrder sends
     * this copy rather than rereading the field.
     */
    private String authCode="";
    private String fenDian="";//门店编码
    /**
     * Set in gotoRefund and cleared at the start of every reply handled by mPayRefundHandler.
     */
    private boolean refunding=false;//退款请求未返回
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the cashier waits for a scan or a server reply.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cardpay);
        context=this;
        Intent intent = getIntent();
        needPayMoney = intent.getStringExtra("needPayMoney");
        GLog.d("needPayMoney="+needPayMoney);
        billNo = intent.getStringExtra("billNo");
        billType = intent.getStringExtra("billType");
        ViewGroup tableRoot= (ViewGroup) findViewById(R.id.linearRoot);
        AutoResizeText.resizeText(tableRoot);

        tv_fendian = (TextView) findViewById(R.id.tv_fendian);
        // The store field starts as MainUi.curCompanyId and is read back into fenDian before each
        // request.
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
                // Retry reads both fields again, so a code edited by hand is used. While the client
                // id and key are not loaded yet, it goes through beginPay, which loads them first.
                fenDian=tv_fendian.getText().toString();
                authCode=et_paycode.getText().toString();
                if (payClientId.equals("")){
                    beginPay();
                }else if (Float.parseFloat(needPayMoney)>0){

                    // For a positive amount, retry asks the server for the order's state through
                    // queryOrder instead of sending the payment again.
                    queryOrder();
                }else {

                    gotoRefund();
                }


            }
        });


    }
    /**
     * Picks the reader by device. On a mobile device a non-negative-one
     * MainUi.newBarcodeScanDeviceVersionCode hands off to MyUtils.beginNewScan and anything else
     * opens the camera capture screen; other devices start the UART scanner.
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
        // The serial callback is cleared while paused so input is not handled by a screen in the
        // background; onResume registers this activity again.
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
        // Results delivered to this activity as a CaptureListener replace the field and go
        // straight to beginPay.
        et_paycode.setText(result);
        beginPay();
    }

    /**
     * 串口数据回调
     */
    @Override
    public void onUartReadFinish(String text) {
        Log.d("lyx", this.getLocalClassName() + "串口数据:" + text);
        // Serial text is taken as the whole code; for a payment, gotoPay refuses it unless it is
        // exactly 18 characters long.
        et_paycode.setText(text);
        beginPay();
    }

    private void beginPay(){
        // An empty payClientId means the key has not been loaded yet. getPayKey loads it and then
        // goes on to gotoPay or gotoRefund, as below.
        if (payClientId.equals("")){
            getPayKey();
        }else if (Float.parseFloat(needPayMoney)>0){

            gotoPay();
        }else{
            gotoRefund();
        }
    }
    private void gotoPay(){
        // Only an 18-character code is sent; a 16-character code, for example, just sets the error
        // status and nothing goes out.
        if (et_paycode.getText().toString().length()!=18){
            tv_status.setText("付款码不对，必须是18位的付款码！");
        }else {
            // Store and code are copied into fields here, so a later queryOrder and the result
            // from delayClose use the values the payment was sent with.
            fenDian=tv_fendian.getText().toString();
            authCode=et_paycode.getText().toString();
            tv_status.setText("正在支付....");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("needmoney", needPayMoney));
            params.add(new BasicNameValuePair("code", authCode));
            params.add(new BasicNameValuePair("payclientid", payClientId));
            params.add(new BasicNameValuePair("billNo", billNo));
            params.add(new BasicNameValuePair("fendian", fenDian));
            params.add(new BasicNameValuePair("billType", billType));
            params.add(new BasicNameValuePair("securitykey", paySecurityKey));
            final int WHAT_HTTP_CONNECT_SUCCESS = 200;

            // The request runs on its own thread, and the reply is posted to mPayHandler, which
            // was created on the UI thread, under the what value 200 given here.
            HttpsPostThread httpThread = new HttpsPostThread(this, mPayHandler, "https://www.paygate.example/cartPayForJyPc", params, WHAT_HTTP_CONNECT_SUCCESS);

            httpThread.start();
        }


    }
    /**
     * Handles replies to both payment and order-query requests. An outer code other than 0 shows
     * allmsg. Otherwise the inner payresult code decides: 0 closes with success, 2 polls again,
     * -301 runs beginPay again, and any other value clears the code field. A body that is not
     * valid JSON or lacks these keys is only logged.
     */
    Handler mPayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            switch (msg.what) {
                // A 404 reply changes the status only when it carries a body.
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
                            // payChannel is saved before the inner code is checked, so it is
                            // already set when a pending payment later succeeds through a query.
                            payChannel=json.getString("paychannel");
                            JSONObject jresult = json.getJSONObject("payresult");
                            tv_status.setText( jresult.getString("msg"));
                            if (jresult.getInt("code") == 0) {
                                //付款成功
                                paySuccess();
                            }else if (jresult.getInt("code") == 2){
                                // Code 2 means the result is not final yet. Each query reply of 2
                                // schedules another query two seconds later, so polling goes on
                                // for as long as the server answers 2.
                                delayQuery();
                            }else if (jresult.getInt("code") == -301){
                                // With the key already loaded and a positive amount, beginPay
                                // leads straight back to gotoPay, so the payment is sent again.
                                beginPay();
                            }else {
                                // Any other inner result clears the code, so the next attempt
                                // needs a new scan or entry.
                                et_paycode.setText("");
                            }
                        }else {
                            tv_status.setText(json.getString("allmsg"));


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }

        }

    };
    /**付款成功*/
    private void paySuccess(){
        tv_status.setText("支付成功  1 秒后自动关闭当前窗口！");
        delayClose();
    }
    /**
     * 查询订单
     */
    private void queryOrder() {
        // Checks the length of the field as it is now, but sends the authCode copied at the last
        // payment or retry; needmoney is not sent.
        if (et_paycode.getText().toString().length() != 18) {
            tv_status.setText("付款码不对，必须是18位的付款码！");
        } else {
            tv_status.setText("正在查询....");
            final int WHAT_HTTP_CONNECT_SUCCESS = 200;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("code", authCode));
            params.add(new BasicNameValuePair("payclientid", payClientId));
            params.add(new BasicNameValuePair("billNo", billNo));
            params.add(new BasicNameValuePair("fendian", fenDian));
            params.add(new BasicNameValuePair("billType", billType));
            params.add(new BasicNameValuePair("securitykey", paySecurityKey));
            HttpsPostThread httpThread = new HttpsPostThread(this, mPayHandler, "https://www.paygate.example/cardpayqueryorder", params, WHAT_HTTP_CONNECT_SUCCESS);
            httpThread.start();
        }
    }

    /**
     * 延时查询
     **/
    private void delayQuery() {
        // Sleeps two seconds on a background thread so the UI thread is not blocked, then runs
        // queryOrder on the UI thread; an interrupt only shortens the wait.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(2000); // 延时
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        queryOrder();
                    }
                });
            }
        }).start();
    }

    /**
     * 延时关闭
     **/
    private void delayClose() {
        // Runs after a successful payment and after a successful refund. It waits one second,
        // matching the status text, then returns result=success with the amount, channel and code
        // as RESULT_OK and finishes.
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
        // The rows arrive in onSqlExcuteFinish, which goes on to gotoPay or gotoRefund by the sign
        // of the amount, so a code scanned before the key was loaded is still used.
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
                        if (Float.parseFloat(needPayMoney)>0){
                            gotoPay();
                        }else{
                            gotoRefund();
                        }
                    }else {
                        // With no settings row nothing is sent and the ids stay empty, so the next
                        // attempt runs the query again.
                        tv_status.setText("没有扫码支付参数请与示例公司客服联系！");
                    }
                } catch (Exception e) {
                    // Any exception here, such as a missing column or a non-numeric amount, is
                    // only logged and the status is left as it was.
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
        // Unlike gotoPay, the code length is not checked here, so an empty field is sent as an
        // empty code. Nothing is sent while an earlier refund request is pending.
        if (refunding){
            return;
        }
        // Set before anything is sent; only a reply handled by mPayRefundHandler clears it.
        refunding=true;
        fenDian=tv_fendian.getText().toString();
        authCode=et_paycode.getText().toString();

        tv_status.setText("正在申请退款....");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("needmoney", needPayMoney));
        params.add(new BasicNameValuePair("code", authCode));
        params.add(new BasicNameValuePair("payclientid", payClientId));
        params.add(new BasicNameValuePair("billNo", billNo));
        params.add(new BasicNameValuePair("fendian", fenDian));
        params.add(new BasicNameValuePair("billType", billType));
        params.add(new BasicNameValuePair("securitykey", paySecurityKey));
        final int WHAT_HTTP_CONNECT_SUCCESS = 200;

        // Refund replies go to mPayRefundHandler rather than mPayHandler, so they never cause
        // polling or a repeated request.
        HttpsPostThread httpThread = new HttpsPostThread(this, mPayRefundHandler, "https://www.paygate.example/cardpayrefund", params, WHAT_HTTP_CONNECT_SUCCESS);

        httpThread.start();


    }
    /**
     * Shows the server's msg. On code 0 the screen then returns its result and closes, as after a
     * payment.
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
                            tv_status.setText(json.getString("msg"));
                            // Success closes the screen after one second with the same result
                            // extras as a payment.
                            delayClose();
                        }else {
                            tv_status.setText(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }

        }

    };



}
