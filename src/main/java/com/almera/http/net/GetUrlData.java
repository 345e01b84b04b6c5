/*
 * Performs one HTTP request on its own thread as soon as it is constructed, and reports the result
 * through a GetUrlDataListener. transaction runs on the worker thread, follows redirects, retries
 * on 503, other statuses or I/O errors, then posts the body bytes or an exception to a Handler.
 * That Handler calls the listener on the thread that built the object. mRespondCode is written
 * before the completion message is sent, so the listener reads the matching status.
 */
package com.almera.http.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class GetUrlData {

	static final int BUFFER_SIZE = 1024;
	static final int CONNECT_TIMEOUT = 30000;
	static final int READ_TIMEOUT = 30000;
	/**
	 * Retries and redirects are counted separately, so each limit adds at most one attempt. A
	 * redirect followed by a 503 can therefore make three requests.
	 */
	protected final int MAX_RETRY_CNT = 1;
	protected final int MAX_REDIRECT_CNT = 1;

	protected String mUrl;
	protected byte[] aRequestData;
	protected Context mContext;
	protected HttpURLConnection httpurlconnection;

	private GetUrlDataListener mHttpCallback;
	final int HANDLER_onException = 1001;
	final int HANDLER_onCompleted = 1002;
	int mRespondCode;

	/**
	 * getBytes uses the platform default charset. The worker starts before the constructor
	 * returns, so every field must be assigned above this.
	 */
	public GetUrlData(Context aContext, String httpUrl, String aPostString, GetUrlDataListener aHttpCallback) {
		mHttpCallback = aHttpCallback;
		mContext = aContext;
		aRequestData = aPostString.getBytes();
		mUrl = httpUrl;

		new myThread().start();
	}

	private void transaction() {
		Exception _exce = null;
		boolean retry = true;
		int retryCnt = 0,
				httpStatusCode,
				redirectCnt=0,
				bytesRead;
		
		URL url;
		byte[] data = new byte[BUFFER_SIZE];
		String cType;
		InputStream indataStream;
		ByteArrayOutputStream baos;
		
		String headerContentLocation = null;

		// Example: a first 503 raises retryCnt to 1 and tries again. A second 503 fails the check,
		// falls to the final branch, raises retryCnt to 2 and ends the loop with the generic
		// "unknown" exception, since no IOException was stored.
		do {
			// create httpurlconnection
			try {
				// After a redirect the Location header is used. If that header was absent the
				// value is null, so the original URL is requested again.
				if (headerContentLocation == null)
					url = new URL(mUrl);
				else
					url = new URL(headerContentLocation);
			} catch (MalformedURLException e) {
				_exce = e;
				break;
			}

			Proxy _proxyHere = GetUrlUtil.getApnProxy(mContext);

			try {
				if (_proxyHere == null) {
					httpurlconnection = (HttpURLConnection) url
							.openConnection();
					httpurlconnection.setConnectTimeout(CONNECT_TIMEOUT);
					httpurlconnection.setReadTimeout(READ_TIMEOUT);
				} else {
					httpurlconnection = (HttpURLConnection) url
							.openConnection(_proxyHere);
					httpurlconnection.setConnectTimeout(CONNECT_TIMEOUT);
					httpurlconnection.setReadTimeout(READ_TIMEOUT);
				}

				if (aRequestData != null) {
					httpurlconnection.setRequestMethod("POST");
					// Content-Length is the byte count of the encoded body.
					httpurlconnection.setRequestProperty("Content-Length", ""
							+ Integer.toString(aRequestData.length));
					httpurlconnection.setDoOutput(true);
				} else {
					httpurlconnection.setRequestMethod("GET");
				}

				httpurlconnection.getRequestProperties();

				httpurlconnection.setDoInput(true); // DoInput defaults true
				if (aRequestData != null) {
					httpurlconnection.setUseCaches(false);
					httpurlconnection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					DataOutputStream dos = new DataOutputStream(
							httpurlconnection.getOutputStream());
					dos.write(aRequestData);
					dos.flush();
					dos.close();
				}

				httpurlconnection.connect();
				httpStatusCode = httpurlconnection.getResponseCode();
				httpurlconnection.getHeaderFields();

				if (httpStatusCode == 503 && this.MAX_RETRY_CNT > 0
						&& retryCnt < MAX_RETRY_CNT) {
					retryCnt++;
					httpurlconnection.disconnect();
					continue;
				}

				// The target is recorded and counted. One follow-up passes the loop condition, but
				// a second redirect makes redirectCnt 2 and ends the loop.
				if (httpStatusCode == 301 || httpStatusCode == 302
						|| httpStatusCode == 303 || httpStatusCode == 307) {
					headerContentLocation = httpurlconnection
							.getHeaderField("Location");
					redirectCnt++;
					httpurlconnection.disconnect();
				} else if (httpStatusCode == 200) {

					cType = httpurlconnection.getContentType();
					// A WML content type is treated as a redirect to the same address: it is
					// counted and requested again.
					if (cType != null && cType.contains("wml")
							&& httpStatusCode == 200 && redirectCnt <= MAX_REDIRECT_CNT) {
						redirectCnt++;
						httpurlconnection.disconnect();
						continue;
					}

					indataStream = httpurlconnection.getInputStream();

					baos = new ByteArrayOutputStream();
					// The body is read in BUFFER_SIZE chunks until read returns -1.
					bytesRead = indataStream.read(data, 0, data.length);
					while (-1 != bytesRead) {
						baos.write(data, 0, bytesRead);
						bytesRead = indataStream.read(data, 0, data.length);
						redirectCnt = 0;
						retryCnt = 0;
					}
					byte[] resultBytes = baos.toByteArray();
					baos.close();
					
					httpurlconnection.disconnect();
					if (httpStatusCode != 200) {
						sendHandler(HANDLER_onException, new Exception("server error"));
						return;
					}
					
					mRespondCode = httpStatusCode;
					sendHandler(HANDLER_onCompleted, resultBytes);
					return;
				} else {
					httpurlconnection.disconnect();
					retryCnt++;
					continue;
				}

			} catch (IOException _e) {
				// The I/O error is stored, counted as a retry, and followed by a two-second pause.
				// A second error passes the limit and becomes the reported exception.
				_exce = _e;
				retry = true;
				retryCnt++;

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
		} while (retry && redirectCnt <= MAX_REDIRECT_CNT && retryCnt <= MAX_RETRY_CNT);

		if (_exce != null) {
			sendHandler(HANDLER_onException, _exce);
		} else {
			sendHandler(HANDLER_onException, new Exception("unknown"));
		}

	}

	// end of transaction

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the constructing thread, whose Looper the Handler took during field
			// initialisation. what picks the listener method, and obj carries the exception or
			// body bytes.
			switch (msg.what) {
			case HANDLER_onException:
				mHttpCallback.onException((Exception) msg.obj);
				break;
			case HANDLER_onCompleted:
				mHttpCallback.onCompleted(mRespondCode, (byte[]) msg.obj);
				break;
			}
		}
	};

	private void sendHandler(int mWhat, Object tips) {
		// Takes a pooled message and queues it, so the listener never runs on the worker thread.
		Message msg = mHandler.obtainMessage();
		msg.what = mWhat;
		msg.obj = tips;
		mHandler.sendMessage(msg);
	}

	// thread
	class myThread extends Thread {
		public myThread() {
		}

		@Override
		public void run() {
			// Runs the whole request on this worker thread.
			transaction();
		}
	}

}// end of class
