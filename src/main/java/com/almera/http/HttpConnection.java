/*
 * Sends one Request to a fixed endpoint and turns the JSON reply into a call on an HttpListener.
 * connect encodes the request and hands it to GetUrlData for a background POST. The reply is
 * interpreted in callbacks that GetUrlData delivers on the thread that called connect.
 */
package com.almera.http;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.almera.http.net.GetUrlData;
import com.almera.http.net.GetUrlDataListener;
import com.almera.pandian.PublicConstValues;
import com.almera.util.EncryptUtil;
import com.almera.util.GLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection {
	private Request request;
	private HttpListener httpListener;
	Context mContext;

	public HttpConnection(Request aRequest) {
		request = aRequest;
	}

	public void connect(Context aContext, HttpListener aHttpLister) {
		this.httpListener = aHttpLister;
		this.mContext = aContext;
		String url = "http://www.server.example:8000/route.aspx";
		// Base64 output can contain '+', '/' and '=', so it is URI-encoded to survive as a form
		// value.
		String postData = "data=" + Uri.encode(EncryptUtil.encryptBASE64(request.toString()));
		new GetUrlData(aContext, url, postData, new GetUrlDataListener() {
			@Override
			public void onException(Exception e) {
				Log.d("app", "" + e.getMessage());
				httpListener.onError(PublicConstValues.CONNECTION_ERROR, e.getMessage());
			}

			@Override
			public void onCompleted(int aRespondCode, byte[] aData) {
				// Decoded with the platform default charset. {"code":0,"msg":..,"data":{..}} goes
				// to onResult, and any other code, e.g. 3, goes to onError with that code and msg.
				// Malformed JSON or a missing key, including "data" when code is 0, reports
				// JSON_ERROR.
				String data = new String(aData);
				GLogUtils.d("app", "data=" + data + " aRespondCode=" + aRespondCode);
				try {
					JSONObject jData = new JSONObject(data);
					int code = jData.getInt("code");
					if (code == 0) {
						httpListener.onResult(jData.getString("msg"), jData.getJSONObject("data"));
					} else {
						httpListener.onError(code, jData.getString("msg"));
					}
				} catch (JSONException e) {
					httpListener.onError(PublicConstValues.JSON_ERROR, e.toString());
				}
			}
		});
	}
}
