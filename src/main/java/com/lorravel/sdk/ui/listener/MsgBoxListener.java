/*
 * Callbacks for the yes and no buttons of a message box.
 */
package com.lorravel.sdk.ui.listener;

/**
 * 消息框的对话框回调接口类
 *
 */
public interface MsgBoxListener {
	public void onYesButtonClick();
	public void onNoButtonClick();

}
