/*
 * Callbacks from the login window: one for credential login carrying user name, password, an int
 * type and ThirdUserInfo, and one each for the guest, Facebook, Google, register, bind and go-back
 * buttons.
 */
package com.lorravel.sdk.ui.listener;

import com.lorravel.sdk.protocol.base.info.AccountHistoryInfo;
import com.lorravel.sdk.thirdlogin.ThirdUserInfo;

/**
 * 登录窗口的监听器
 */
public abstract interface UiLoginListener
{
	/**
	 * 
	 * @param userName 用户名 手机号码
	 * @param pwd 密码
	 */
	public abstract void onLoginButtonClick(String userName, String pwd,int type, ThirdUserInfo thirdUserInfo);
	
	public abstract void onGuestLoginButtonClick();
	
	public abstract void onFacebookLoginButtonClick();
	
	public abstract void onGoogleLoginButtonClick();
	
	public abstract void onRegButtonClick();
	
	public abstract void onBoundButtonClick(AccountHistoryInfo bindUseInfo);
	
	public abstract void onGoBackButtonClick();
}
