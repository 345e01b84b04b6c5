/*
 * Sends one form POST on its own thread and reports through the handler. run URL-encodes each pair
 * as UTF-8, joins the pairs with '&' and opens the connection through the APN proxy when there is
 * one. It then writes the body and reads the whole reply into memory. Any exception, including a
 * non-200 status, is caught and sent as the error message instead.
 */
package com.almera.https;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.almera.http.net.GetUrlUtil;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts the params as a UTF-8 form. The handler gets what=successWhat with the reply body, or
 * what=404 with the error text.
 */
public class HttpsPostThread extends Thread {
	private Context mContext;
	private Handler mHandler;
	private String mUrl;
	private List<NameValuePair> mParams;
	private int mSuccessWhat;

	public HttpsPostThread(Context context, Handler handler, String url, List<NameValuePair> params,
			int successWhat) {
		mContext = context;
		mHandler = handler;
		mUrl = url;
		mParams = params;
		mSuccessWhat = successWhat;
	}

	@Override
	public void run() {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair p : mParams) {
				// The separator goes before every pair but the first: [a=1, b="x y"] gives
				// a=1&b=x+y.
				if (form.length() > 0) {
					form.append('&');
				}
				// A pair with a null name or value makes URLEncoder throw, which also ends in the
				// error message.
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			URL url = new URL(mUrl);
			Proxy proxy = GetUrlUtil.getApnProxy(mContext);
			HttpURLConnection conn = (HttpURLConnection) (proxy == null ? url.openConnection()
					: url.openConnection(proxy));
			// Each timeout is 30 s; when one expires, it surfaces as an exception and is reported
			// with what=404.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			// Only 200 counts as success. For example, 204 is reported through the error path with
			// the text "HTTP 204".
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			is.close();
			conn.disconnect();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			mHandler.sendMessage(mHandler.obtainMessage(mSuccessWhat, body.toString("UTF-8")));
		} catch (Exception e) {
			Log.d("lyx", "HttpsPostThread " + mUrl + " " + e);
			// The error message carries e.toString(), that is, the exception class plus its
			// message.
			mHandler.sendMessage(mHandler.obtainMessage(404, e.toString()));
		}
	}
}
