/*
 * Register window callbacks: submit user name and password, go to mobile, go back.
 */
package com.lorravel.sdk.ui.listener;

public abstract interface UiRegisterListener
{
	public abstract void onRegButtonClick(String userName, String pwd);
	
	
	public abstract void onGoMobileButtonClick();

	public abstract void onGoBackButtonClick();
}
