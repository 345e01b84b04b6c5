/*
 * Runs the same request cycle as the plain HTTP sender, but over HTTPS with a trust store built
 * from a single bundled certificate. The constructor encodes the post text (compress, then RC4)
 * and starts a worker thread. transaction first calls initSSL to build an SSLContext, then runs
 * the retry and redirect loop, and gives every HttpsURLConnection that context's socket factory.
 * Results and errors reach the listener only through mHandler, on the thread that built the
 * object. Errors from the SSL setup leave transaction and are reported by the worker's run method,
 * while any non-I/O exception inside the loop ends the request at once.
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
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.zip.DataFormatException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpsDataRequest{
	final static int BUFFER_SIZE = 1024;
	final static int CONNECT_TIMEOUT = 3 * 1000;
	final static int READ_TIMEOUT = 30 * 1000;
    final boolean isLocalTest=false;

    protected Context mContext;
    protected String mUrl;
    protected byte[] aRequestData;
    /**
     * Holds the connection for the current attempt and is replaced on each loop iteration.
     */
    protected HttpsURLConnection httspurlconnection;

    protected final int MAX_RETRY_CNT=3;             // 网络连接尝试次数
    protected final int MAX_REDIRECT_CNT=3;          // 跟服务器被重定向的次数

    private HttpCallBackListener mHttpCallback;
    private Handler mHandler;
    private String postData;
    /**
     * Built by initSSL; transaction uses its socket factory, so initSSL must run before any
     * connection is opened.
     */
    private SSLContext context;
    String RC4_key;

    /**
     * Codes the worker posts to mHandler; the handler's switch maps each code to a listener call.
     */
    final int HANDLER_onException=0x3e9;
    final int HANDLER_onCompleted=0x3ea;
    final int HANDLER_gotoHttp=0x3eb;

    public HttpsDataRequest(Context context, String uri, String postContent, HttpCallBackListener httpCallBackListener, String RC4_key) {
        // The Handler binds to the constructing thread's Looper, so the object must be built on a
        // looper thread, and the listener runs on that thread.
        mHandler =new Handler() {
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case HANDLER_onException:
                        Exception e =(Exception)msg.obj;
                        // Only the exception's message reaches the listener, which may be null.
                        mHttpCallback.onException(e.getMessage());
                        GLogL.d( "http error "+e.getMessage());
                        break;
                    case HANDLER_onCompleted:
                        mHttpCallback.onCompleted((String)msg.obj);
                        GLogL.d("http return "+msg.obj);
                        break;
                    case HANDLER_gotoHttp:
                        gotoHttp();
                        break;
                }
            }
        };
        this.mHttpCallback = httpCallBackListener;
        this.mContext=context;
        this.postData = postContent;
        this.RC4_key=RC4_key;
        GLogL.d(uri);
        // The body is compressed first and then RC4-encrypted; the response is decrypted first and
        // then decompressed.
        aRequestData = RC4.encry_RC4_byte(Zip.compressData(postContent.getBytes()), RC4_key);
        mUrl = uri;
        // The request starts immediately; the fields above are set before start(), which makes
        // them visible to the worker.
        myThread mThread=new myThread();
        mThread.start();
    }

    /**
     * 初始化ＳＳＬ证书
     * @throws CertificateException
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    public void initSSL() throws CertificateException, IOException,
            KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // The trust store holds only this one certificate under the alias ca, so the
        // TrustManagerFactory accepts only servers whose chain leads to it, not the system CAs.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The certificate is read from the app's assets; a missing file throws IOException, which
        // leaves transaction before any connection is made.
        InputStream in = mContext.getAssets().open("skylinepub/load-der.crt");
        Certificate ca = cf.generateCertificate(in);
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty in-memory keystore so the certificate entry can be
        // added.
        keystore.load(null, null);
        keystore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keystore);
        context = SSLContext.getInstance("TLS");
        // No key managers are passed (the first null), so no client certificate is offered; the
        // null SecureRandom selects the default source.
        context.init(null, tmf.getTrustManagers(), null);
    }

    /**
     * Runs on the worker. initSSL is called once per request before the loop, and its failures are
     * not retried. Every normal exit from this method posts one message to mHandler.
     */
    private void transaction() throws KeyManagementException,
            CertificateException, KeyStoreException,
            NoSuchAlgorithmException, IOException {
        // Keeps the last malformed-URL or I/O error; later attempts don't clear it, so the final
        // report may carry an earlier failure.
        Exception _exce = null;
        int httpStatusCode = 0;
        int _retrycnt = 0;
        int redirectCnt = 0;
        String headerContentLocation = null;
        byte[] data = new byte[BUFFER_SIZE];
        initSSL();
        // Exits once three redirect responses or three failed attempts have been counted; for
        // example 302, 302, 302 ends with redirectCnt at 3 and the generic failure message.
        while (redirectCnt < MAX_REDIRECT_CNT&& _retrycnt < MAX_RETRY_CNT) {
            URL _url = null;
            try {
                // If a redirect has no Location header, headerContentLocation is null and the next
                // attempt targets mUrl again.
                if (headerContentLocation == null)
                    _url = new URL(mUrl);
                else _url = new URL(headerContentLocation);
            } catch (MalformedURLException exception) {
                _exce = exception;
                break;
            }
            Proxy _proxyHere = Util.getApnProxy(mContext);
            try {
                if(_proxyHere==null) {
                    // The cast needs an https URL: an http mUrl or redirect target makes
                    // openConnection return a plain HttpURLConnection, and the resulting
                    // ClassCastException is handled by the final catch below.
                    httspurlconnection = (HttpsURLConnection) _url.openConnection();
                    httspurlconnection.setConnectTimeout(CONNECT_TIMEOUT);
                    httspurlconnection.setReadTimeout(READ_TIMEOUT);
                    // Every connection, including redirect and retry attempts, uses the SSLContext
                    // from initSSL instead of the default socket factory.
                    httspurlconnection.setSSLSocketFactory(context.getSocketFactory());
                } else {
                    httspurlconnection = (HttpsURLConnection) _url.openConnection(_proxyHere);
                    httspurlconnection.setConnectTimeout(CONNECT_TIMEOUT);
                    httspurlconnection.setReadTimeout(READ_TIMEOUT);
                    httspurlconnection.setSSLSocketFactory(context.getSocketFactory());
               }

                // Method, length and doOutput must be set before getOutputStream, which opens the
                // connection and sends the request.
                if(aRequestData!=null){  //发送POST
                    httspurlconnection.setRequestMethod("POST");
                    httspurlconnection.setRequestProperty("Content-Length",""+ Integer.toString(aRequestData.length));
                    httspurlconnection.setDoOutput(true);
                }else  //发送GET
                    httspurlconnection.setRequestMethod("GET");

                httspurlconnection.getRequestProperties();
                httspurlconnection.setDoInput(true);
                if(aRequestData!=null){
                    httspurlconnection.setUseCaches(false);
                    httspurlconnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    DataOutputStream dos = new DataOutputStream(httspurlconnection.getOutputStream());
                    dos.write(aRequestData);
                    dos.flush();
                    dos.close();
                }

                httspurlconnection.connect();
                httpStatusCode = httspurlconnection.getResponseCode();
                httspurlconnection.getHeaderFields();
                // A 503 counts as a failed attempt and is retried at once, with no pause.
                if (httpStatusCode == 503 && _retrycnt < MAX_RETRY_CNT) {
                    _retrycnt++;
                    httspurlconnection.disconnect();
                    continue;
                }
                if (httpStatusCode == 301 ||
                        httpStatusCode == 302 ||
                        httpStatusCode == 303 ||
                        httpStatusCode == 307) {
                    // The next iteration re-sends the same encrypted POST body to the Location
                    // target, including after a 303.
                    headerContentLocation = httspurlconnection.getHeaderField("Location"); //get redirect url
                    redirectCnt++;
                    httspurlconnection.disconnect();
                    continue;
                } else if (httpStatusCode == 200) {
                    Log.d("dev","https成功");
                    String cType = httspurlconnection.getContentType();
                    if (cType != null) {
                        // A 200 whose content type contains wml counts as a redirect, and the same
                        // target is requested again.
                        if (cType.contains("wml") && httpStatusCode == 200 && redirectCnt <= MAX_REDIRECT_CNT) {
                            redirectCnt++;
                            httspurlconnection.disconnect();
                            continue;
                        }
                    }

                    // The whole body is collected in memory, in chunks of at most BUFFER_SIZE
                    // bytes.
                    InputStream indataStream = httspurlconnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int bytesRead = indataStream.read(data);
                    while (-1 != bytesRead) {
                        baos.write(data, 0, bytesRead);
                        bytesRead = indataStream.read(data);
                        redirectCnt = 0;
                        _retrycnt = 0;
                    }
                    byte[] resultBytes = baos.toByteArray();
                    baos.close();
                    httspurlconnection.disconnect();

                    if(httpStatusCode!=200){
                        saveErrorToFile(resultBytes, httpStatusCode+"");
                        sendHandler(HANDLER_onException, new Exception("server error"));
                        return;
                    }

                    String decompressData = null;
                    try {
                        // Decrypts, decompresses and decodes as UTF-8; an empty result is saved to
                        // a file but is still reported as a success.
                        decompressData = new String(Zip.decompressData(RC4.decry_RC4(resultBytes,RC4_key)),"utf-8");
                        if(decompressData==null||decompressData.equals("")) saveErrorToFile(resultBytes, "解密出来的内容是空的");
                        sendHandler(HANDLER_onCompleted, decompressData);
                        return;
                    } catch (DataFormatException e) {
                        saveErrorToFile(resultBytes, "解密错误");
                        sendHandler(HANDLER_onException, new Exception("decompressData error"));
                        return;
                    }

                }else {
                    // Other status codes count as failed attempts and are retried without waiting.
                    httspurlconnection.disconnect();
                    _retrycnt++;
                }

            } catch (IOException e) {
                // Network errors such as timeouts or TLS handshake failures are IOExceptions, so
                // they count toward the retry limit, with a 2 s pause before the next attempt.
                _exce = e;
                _retrycnt++;               //重试，等待2s

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {}
            }catch (Exception e){
                // https not usable here; the request fails rather than going out over http
                sendHandler(HANDLER_onException, e);
                // Unlike I/O errors, these end the loop at once, and nothing is saved to a file.
                return;
            }
        }

        // Reached after the loop runs out of attempts or hits a malformed URL; both branches save
        // an empty file as a marker before reporting.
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
        // The message comes from mHandler's pool, and sending it queues delivery on the handler's
        // thread.
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        msg.obj = tips;
        mHandler.sendMessage(msg);
    }


    //保存错误信息到文件中
    private void saveErrorToFile(byte[] errData, String typename){
        // Writes errData to /sdcard/SKYLineHttpError/ as package name, _http_, typename, millis
        // and .log, for example a.b_http_503<millis>.log. The write is skipped unless external
        // storage is mounted, and failures are only logged.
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

    private void gotoHttp(){
        Log.d("dev", "不支持https转向http");
        new HttpDataRequest(mContext, mUrl, postData, mHttpCallback, RC4_key);
    }

    class myThread extends Thread{
        public myThread(){
        }
        public void run() {
            // Checked exceptions from initSSL or transaction are reported here through the
            // handler, so the listener gets onException even when SSL setup fails.
            try {
                transaction();
            } catch (KeyManagementException e) {
                e.printStackTrace();
                sendHandler(HANDLER_onException, e);
            } catch (CertificateException e) {
                e.printStackTrace();
                sendHandler(HANDLER_onException, e);
            } catch (KeyStoreException e) {
                e.printStackTrace();
                sendHandler(HANDLER_onException, e);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                sendHandler(HANDLER_onException, e);
            } catch (IOException e) {
                e.printStackTrace();
                sendHandler(HANDLER_onException, e);
            }
        }
    }
}
