/*
 * Callback receiving either an integer error code or an order record string.
 */
package com.lorravel.sdk.pay.listener;

public interface SkyOnPayOrderRecordListener {
	public abstract void SkyOnError(int errorCode);
	public abstract void SkyOnComplete(String orderRecord);
}
