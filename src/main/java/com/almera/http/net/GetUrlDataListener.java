/*
 * Callback for GetUrlData: the status code with the body bytes, or the exception that ended the
 * request.
 */
package com.almera.http.net;

public interface GetUrlDataListener {

	void onCompleted(int respondCode, byte[] data);

	void onException(Exception e);
}
