/*
 * Thin wrappers over android.util.Base64 with NO_WRAP, so the output has no line breaks.
 */
package com.lorravel.sdk.base64;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class SkyBase64 {

	// 对字符串进行Base64编码
	public static String encode(String data) {
		// Text is read as platform-default bytes and the encoded result is built as UTF-8; null is
		// returned only if UTF-8 were unsupported.
		String eData = null;
		try {
			eData = new String(Base64.encode(data.getBytes(), Base64.NO_WRAP),
					"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return eData;
	}

	// 对字节数组进行Base64编码
	public static byte[] encode(byte[] data) {

		return Base64.encode(data, Base64.NO_WRAP);
	}

	// 把String类型的字符串 进行Base64解码
	public static String decode(String data) {
		String dData = null;
		try {
			// android.util.Base64.decode throws IllegalArgumentException on malformed input, and
			// that exception is not caught here.
			dData = new String(Base64.decode(data.getBytes(), Base64.NO_WRAP),
					"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return dData;
	}

	// 对字节数组进行Base64解码
	public static byte[] decode(byte[] data) {

		return Base64.decode(data, Base64.NO_WRAP);
	}
}
