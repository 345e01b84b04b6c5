/*
 * Callback pair that receives either the decoded response text or an error message.
 */
package com.lorravel.sdk.http;

/**
 * @ClassName HttpCallBackListener
 * @Description http请求请求回调
 */
public interface HttpCallBackListener {
	public void onCompleted(String result);
	public void onException(String error);
}
