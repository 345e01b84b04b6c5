/*
 * Callback that receives the validated discount, selling price and quantity.
 */
package com.almera.pandian.comm;

public interface DiscountNmberDlgListener {

	public void discountNumberInputFinish(float discount,float sellprice,int number);
}
