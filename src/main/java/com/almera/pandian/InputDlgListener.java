/*
 * A one-method callback that passes the finished input string to whoever implements it.
 */
package com.almera.pandian;

public interface InputDlgListener {
	public void onInputFinish(String str);
}
