package com.braverix.uart;

import android.os.Build;

public class SystemUtil {

	/**
	 * False only on the quad-core vendor tablet (智元平板) whose scanner sits on the serial port;
	 * every other device scans with the camera.
	 */
	public static boolean isMobile() {
		return !getSystemModel().toUpperCase().contains("QUAD");
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}
}
