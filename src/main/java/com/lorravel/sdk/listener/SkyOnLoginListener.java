package com.lorravel.sdk.listener;

/**
 * 登录监听
 */
public interface SkyOnLoginListener {

	/**
	 * 登录成功,需要将获得的参数传递给服务器做验证
	 * @param dvk 设备识别码
	 * @param uid	用户ID
	 * @param signStr	序列号
	 */
	void onLoginSuccess(String dvk, String uid, String signStr, boolean isSave);

	void onLoginError(int errorCode, String msg);

}
