package com.lorravel.sdk.pay.listener;

/**
 * 支付监听
 */
public interface SkyOnPayListener {

	/**
	 * 返回支付结果
	 * @param result 结果码：0 -成功;1-失败;2-取消
	 */
	public abstract void OnPayComplete(int result);

}
