package com.lorravel.sdk.ui.listener;

/**
 * 一个按钮被点击的回调接口
 *
 */
public interface ButtonClickListener {
	/**
	 * 
	 * @param buttonName 按钮的名称
	 */
	public void onButtonClick(String buttonName);

}
