/*
 * Sends one request per instance on a background thread. The constructor compresses the post text,
 * RC4-encrypts it with the given key and at once starts a worker that runs transaction.
 * transaction opens a connection, through the APN proxy when Util returns one, and posts the
 * bytes. It follows redirect responses and retries 503s, other non-200 codes and I/O errors until
 * either counter reaches three, then decrypts and decompresses a 200 body. The outcome reaches the
 * listener only through the Handler built in the constructor, so callbacks run on the constructing
 * thread's looper, not on the worker.
 */
package com.lorravel.sdk.http;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorravel.sdk.rc4.RC4;
import com.lorravel.sdk.util.GLogL;
import com.lorravel.sdk.zip.Zip;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.DataFormatException;

public class HttpDataRequest{
	/**
	 * Size of the reusable chunk buffer for reading the response body; it limits each read, not
	 * the total body size.
	 */
	final static int BUFFER_SIZE = 1024;
	/**
	 * The connect timeout (3 s) and the read timeout (30 s) are applied to every connection the
	 * loop opens, including redirect targets and retries.
	 */
	final static int CONNECT_TIMEOUT = 3 * 1000;
	final static int READ_TIMEOUT = 30 * 1000;
    final boolean isLocalTest=false;

    protected Context mContext;
    protected String mUrl;
    /**
     * Holds the compressed, then RC4-encrypted post body; when it is non-null the request is a
     * POST with exactly these bytes, otherwise a GET.
     */
    protected byte[] aRequestData;
    /**
     * Reassigned on each loop iteration; only the worker thread uses it.
     */
    protected HttpURLConnection httpurlconnection;

    /**
     * The transaction loop checks both limits before each attempt and exits as soon as either
     * counter reaches 3.
     */
    protected final int MAX_RETRY_CNT=3;             // 网络连接尝试次数
    protected final int MAX_REDIRECT_CNT=3;          // 跟服务器被重定向的次数

    private HttpCallBackListener mHttpCallback;
    private Handler mHandler;
    /**
     * The same key encrypts the request body and decrypts the response body.
     */
    String RC4_key;

    /**
     * Message codes the worker posts to mHandler; the handler switches on them to choose which
     * listener method to call.
     */
    final int HANDLER_onException=0x03E9;
    final int HANDLER_onCompleted=0x03EA;


    public HttpDataRequest(Context context, String uri, String postContent, HttpCallBackListener httpCallBackListener,String RC4_key) {
        // new Handler() with no Looper binds to the calling thread's Looper, so this constructor
        // must run on a thread that has one, and listener callbacks are delivered there rather
        // than on the worker.
        mHandler =new Handler() {
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case HANDLER_onException:
                        // Error messages carry the Exception itself, but only its message text
                        // reaches the listener, so an exception with a null message yields
                        // onException(null).
                        Exception e =(Exception)msg.obj;
                        mHttpCallback.onException(e.getMessage());
                        GLogL.d( "http error "+e.getMessage());
                        break;
                    case HANDLER_onCompleted:
                        mHttpCallback.onCompleted((String)msg.obj);
                        GLogL.d("http return "+msg.obj);
                        break;
                }
            }
        };
        this.mHttpCallback = httpCallBackListener;
        this.mContext=context;
        this.RC4_key=RC4_key;
        GLogL.d(uri);

        // getBytes() uses the platform default charset, while the response is later decoded as
        // UTF-8; compression comes before encryption, and the response is undone in the reverse
        // order.
        aRequestData = RC4.encry_RC4_byte(Zip.compressData(postContent.getBytes()), RC4_key);
        mUrl = uri;
        // The request starts as soon as the object is built; the fields set above are visible to
        // the worker because Thread.start happens-before everything the new thread runs.
        myThread mThread=new myThread();
        mThread.start();
    }



    /**
     * Runs on the worker thread, and each loop iteration makes one attempt against either mUrl or
     * the last redirect target. Every path that leaves the method normally posts one message to
     * mHandler.
     */
    private void transaction() {
        // Keeps the most recent malformed-URL or I/O error; later attempts never clear it, so the
        // final report carries that exception even if later attempts failed another way.
        Exception _exce = null;

        int httpStatusCode = 0;

        int _retrycnt=0;
        int redirectCnt=0;
        String headerContentLocation = null;
        byte[] data = new byte[BUFFER_SIZE];
        // Example: three 503 responses leave _retrycnt at 3 and _exce null, so the generic failure
        // message is sent; three redirect responses end the same way with redirectCnt at 3.
        while(redirectCnt<MAX_REDIRECT_CNT&&_retrycnt<MAX_RETRY_CNT) {

            URL _url = null;
            try {
                // A redirect without a Location header sets headerContentLocation back to null, so
                // the next attempt goes to mUrl again.
                if (headerContentLocation == null)
                    _url = new URL(mUrl);
                else _url = new URL(headerContentLocation);
            } catch (MalformedURLException exception) {
                _exce = exception;
                break;
            }
            // The proxy is queried anew on each attempt; null means a direct connection.
            Proxy _proxyHere = Util.getApnProxy(mContext);
            try {
                if(_proxyHere==null) {
                    httpurlconnection = (HttpURLConnection) _url.openConnection();
                    httpurlconnection.setConnectTimeout(CONNECT_TIMEOUT);
                    httpurlconnection.setReadTimeout(READ_TIMEOUT);
                }
                else {
                    httpurlconnection = (HttpURLConnection) _url.openConnection(_proxyHere);
                    httpurlconnection.setConnectTimeout(CONNECT_TIMEOUT);
                    httpurlconnection.setReadTimeout(READ_TIMEOUT);
                }

                // Method, Content-Length and doOutput must be set before getOutputStream below,
                // because that call opens the connection and they cannot be changed afterwards.
                if(aRequestData!=null){  //发送POST
                    httpurlconnection.setRequestMethod("POST");
                    httpurlconnection.setRequestProperty("Content-Length",""+ Integer.toString(aRequestData.length));
                    httpurlconnection.setDoOutput(true);
                }else  //发送GET
                    httpurlconnection.setRequestMethod("GET");

                httpurlconnection.getRequestProperties();
                httpurlconnection.setDoInput(true);
                if(aRequestData!=null){
                    httpurlconnection.setUseCaches(false);
                    httpurlconnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    // Writing the body here already sends the request; the later connect() call
                    // has no effect on a connection that is already open.
                    DataOutputStream dos = new DataOutputStream(httpurlconnection.getOutputStream());
                    dos.write(aRequestData);
                    dos.flush();
                    dos.close();
                }

                httpurlconnection.connect();
                httpStatusCode = httpurlconnection.getResponseCode();
                httpurlconnection.getHeaderFields();
                // A 503 counts as a failed attempt and is retried at once, without the 2 s pause
                // used for I/O errors.
                if (httpStatusCode == 503 && _retrycnt < MAX_RETRY_CNT) {
                    _retrycnt++;
                    httpurlconnection.disconnect();
                    continue;
                }
                if (httpStatusCode == 301 ||
                        httpStatusCode == 302 ||
                        httpStatusCode == 303 ||
                        httpStatusCode == 307) {
                    // On the next iteration the same encrypted POST body is sent to the Location
                    // target, including after a 303.
                    headerContentLocation = httpurlconnection.getHeaderField("Location"); //get redirect url
                    redirectCnt++;
                    httpurlconnection.disconnect();
                    continue;
                } else if (httpStatusCode == 200) {
                    String cType = httpurlconnection.getContentType();
                    if (cType != null) {
                        // A 200 whose content type contains wml is not accepted: it counts as a
                        // redirect and the same target is requested again.
                        if (cType.contains("wml") && httpStatusCode == 200 && redirectCnt <= MAX_REDIRECT_CNT) {
                            redirectCnt++;
                            httpurlconnection.disconnect();
                            continue;
                        }
                    }

                    InputStream indataStream = httpurlconnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Reads to end of stream in chunks of at most BUFFER_SIZE bytes and holds the
                    // whole body in memory.
                    int bytesRead = indataStream.read(data);
                    while (-1 != bytesRead) {
                        baos.write(data, 0, bytesRead);
                        bytesRead = indataStream.read(data);
                        redirectCnt = 0;
                        _retrycnt = 0;
                    }
                    byte[] resultBytes = baos.toByteArray();
                    baos.close();
                    httpurlconnection.disconnect();

                    if(httpStatusCode!=200){
                        saveErrorToFile(resultBytes, httpStatusCode+"");
                        sendHandler(HANDLER_onException, new Exception("server error"));
                        return;
                    }


                    String decompressData = null;
                    try {
                        // An empty decoded result is saved to a file but is still delivered as a
                        // success.
                        decompressData = new String(Zip.decompressData(RC4.decry_RC4(resultBytes,RC4_key)),"utf-8");
                        if(decompressData==null||decompressData.equals("")) saveErrorToFile(resultBytes, "解密出来的内容是空的");
                        sendHandler(HANDLER_onCompleted, decompressData);
                        return;
                    } catch (DataFormatException e) {
                        saveErrorToFile(resultBytes, "解密错误");
                        sendHandler(HANDLER_onException, new Exception("decompressData error"));
                        return;
                    }

                }
                else {
                    // Any other status, such as 404 or 500, counts as a failed attempt and is
                    // retried without waiting.
                    httpurlconnection.disconnect();
                    _retrycnt++;
                }

            } catch (IOException e) {
                // I/O errors, timeouts included, count toward the retry limit and pause 2 s before
                // the next attempt; an interrupt only cuts the pause short.
                _exce = e;
                _retrycnt++;               //重试，等待2s

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {}
            }
        }

        // Reached only when the loop ends without returning; a non-null _exce means a malformed
        // URL or an I/O error occurred at some point.
        if (_exce != null) {
            saveErrorToFile("".getBytes(), "重试多次无法连接服务器");
            sendHandler(HANDLER_onException, _exce);
        }
        else{
            saveErrorToFile("".getBytes(), "无法连接服务器");
            sendHandler(HANDLER_onException, new Exception("无法连接服务器"));
        }
    }

    //发送消息
    private void sendHandler(int mWhat, Object tips) {
        // obtainMessage takes a pooled Message tied to mHandler, and sending it from the worker
        // queues delivery on the handler's thread.
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        msg.obj = tips;
        mHandler.sendMessage(msg);
    }


    //保存错误信息到文件中
    private void saveErrorToFile(byte[] errData, String typename){
        // Writes errData to a new file named path, package name, _http_, typename, current millis
        // and .log, for example /sdcard/SKYLineHttpError/a.b_http_503<millis>.log for package a.b
        // and typename 503. Nothing is written unless external storage is mounted, and any failure
        // is only logged.
        String packageName = mContext.getPackageName();
        String TAG ="CrashHandler";

        String path = "/sdcard/SKYLineHttpError/";
        String fileName = "_http_"+typename;

        try{
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + packageName + fileName + System.currentTimeMillis() + ".log");
                fos.write(errData);
                fos.close();
            }


        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }

    }

    class myThread extends Thread{
        public myThread(){
        }

        /**
         * Calls transaction on this worker thread; unchecked exceptions are not caught here.
         */
        public void run() {
            transaction();
        }
    }
}
