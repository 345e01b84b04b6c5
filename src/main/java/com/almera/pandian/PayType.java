/*
 * Integer payment-type codes 0 to 3, CASH through OTHERS.
 */
package com.almera.pandian;

public class PayType {
	public static final int CASH=0;
	public static final int WEIXIN=1;
	public static final int ZFB=2;
	public static final int OTHERS=3;

}
