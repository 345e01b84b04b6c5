/*
 * Callbacks a payment dialog uses to report payment, QR-code request or cancel.
 */
package com.almera.pandian;

public interface PayDlgListener {

    void onPayFinish(String amount,String memberId,int payType);

	void goToQcodePay();

	void onPayCancel();

}
