/*
 * Holds integer pay result codes: 0 succeeded, 1 failed, 2 canceled.
 */
package com.lorravel.sdk.pay;

public class PayResult {

	// 成功
	public static final int succeed = 0;
	// 失败
	public static final int failed = 1;
	// 取消
	public static final int canceled = 2;
	
	public PayResult() {
	}
	
}
