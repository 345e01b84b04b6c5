package com.almera.http;

import org.json.JSONObject;

/**
 * Receives the outcome of one HttpConnection: the reply's msg and data object, or an error code
 * and text.
 */
public interface HttpListener {
	void onResult(String msg, JSONObject jData);

	void onError(int aReturnCode, String errorInfo);
}
