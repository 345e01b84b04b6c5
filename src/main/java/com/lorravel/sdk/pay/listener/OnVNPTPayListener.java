/*
 * Callback reporting either an error code or a completed payment's provider and raw data.
 */
package com.lorravel.sdk.pay.listener;

public interface OnVNPTPayListener {

	public abstract void SkyOnError(int errorCode);

	public abstract void SkyOnComplete(String piProvider, String srRawData);

}
