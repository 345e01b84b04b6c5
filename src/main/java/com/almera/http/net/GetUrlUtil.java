package com.almera.http.net;

import android.content.Context;

import com.lorravel.sdk.http.Util;

import java.net.Proxy;

public class GetUrlUtil {

	/**
	 * The carrier APN proxy, or null to connect directly.
	 */
	public static Proxy getApnProxy(Context context) {
		return Util.getApnProxy(context);
	}
}
