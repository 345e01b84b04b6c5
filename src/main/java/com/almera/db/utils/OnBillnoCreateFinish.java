/*
 * Receives a generated bill or book number, or a bare failure signal.
 */
package com.almera.db.utils;

public interface OnBillnoCreateFinish {

	public void onCreateFinish(String billno);
	public void onCreateError();
}
