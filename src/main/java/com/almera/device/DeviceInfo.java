/*
 * Collects device identifiers and display properties once into a single process-wide instance,
 * then serves them through getters or as one JSON object. The constructor runs initData, which
 * fills in the Wi-Fi MAC, IMEI/IMSI, model, device id, OS version and screen size. Country and
 * language are read from the default locale while the fields are being initialised. Any value that
 * cannot be read keeps its default, an empty string or zero.
 */
package com.almera.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	/**
	 * The single shared instance. It is built on the first getInstance call with the Context
	 * passed then, and later Contexts are ignored.
	 */
	private static DeviceInfo instance = null;
	String macAddr = "";
	String pbStatus = "";
	String imei = "";
	String model = "";
	String devToken = "";
	String imsi = "";
	String dvid = "";
	int width = 0;
	int height = 0;
	/**
	 * Lower-cased region of the default locale, e.g. "CN" becomes "cn". It must stay declared
	 * above language, because field initialisers run in textual order and language() reads it.
	 */
	String countryCode = Locale.getDefault().getCountry().toLowerCase();
	String language = language();
	String idfa = "";
	String osName = "android";
	String osVersion = "";
	String dtn = "";

	Context context;

	private DeviceInfo(Context context) {
		this.context = context;
		initData();
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot both build an
	 * instance.
	 */
	public static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null)
			instance = new DeviceInfo(context);

		return instance;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public String getPbStatus() {
		return pbStatus;
	}

	public String getImei() {
		return imei;
	}

	public String getModel() {
		return model;
	}

	public String getDevToken() {
		return devToken;
	}

	public String getImsi() {
		return imsi;
	}

	public String getDvid() {
		return dvid;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getLanguage() {
		return language;
	}

	public String getIdfa() {
		return idfa;
	}

	public String getOsName() {
		return osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getDtn() {
		return dtn;
	}

	/**
	 * Width and height are written as decimal strings, e.g. 1080 becomes "1080". A JSONException
	 * is only printed, so the returned object may be partly filled.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("macaddr", macAddr);
			json.put("pbstatus", pbStatus);
			json.put("imei", imei);
			json.put("model", model);
			json.put("devtoken", devToken);
			json.put("imsi", imsi);
			json.put("dvid", dvid);
			json.put("width", "" + width);
			json.put("height", "" + height);
			json.put("countrycode", countryCode);
			json.put("language", language);
			json.put("idfa", idfa);
			json.put("osname", osName);
			json.put("osversion", osVersion);
			json.put("dtn", dtn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Returns the MAC of the current Wi-Fi connection. It gives an empty string when there is no
	 * connection info, no address, or any exception.
	 */
	public String getWifiMac(Context context) {
		String s = "";
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			s = wifiInfo == null ? "" : wifiInfo.getMacAddress() == null ? ""
					: wifiInfo.getMacAddress();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Reads IMEI and IMSI from the telephony service and turns null into an empty string. A
	 * SecurityException is not caught here and reaches the caller; in initData this leaves both
	 * fields empty.
	 */
	public void iniIMEI() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = mTelephonyMgr.getDeviceId();
		imei = imei == null ? "" : imei;
		imsi = mTelephonyMgr.getSubscriberId();
		imsi = imsi == null ? "" : imsi;

	}

	/**
	 * Returns the default language code, splitting Chinese by the country code already set: "zh"
	 * with "cn" gives "zh-hans", and "zh" with any other country gives "zh-hant".
	 */
	private String language() {
		String retValue = Locale.getDefault().getLanguage();
		// 转换中文简体与繁体显示
		if (retValue.equals("zh")) {
			if (countryCode.equals("cn")) {
				retValue = "zh-hans";
			} else {
				retValue = "zh-hant";
			}
		}
		return retValue;
	}

	/**
	 * Each permission-guarded telephony read has its own SecurityException handler, so a denial
	 * skips only that value. Any other exception ends the method and leaves the remaining fields
	 * at their defaults.
	 */
	private void initData() {
		try {
			macAddr = this.getWifiMac(context);
			try {
				this.iniIMEI();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			dtn = android.os.Build.MODEL == null ? "" : android.os.Build.MODEL;
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				dvid = "" + tm.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			osVersion = android.os.Build.VERSION.RELEASE;
			osVersion = osVersion == null ? "" : osVersion;

			DisplayMetrics dm = new DisplayMetrics();
			dm = context.getApplicationContext().getResources()
					.getDisplayMetrics();
			// Taken once, at construction, so a later screen rotation does not update width or
			// height.
			width = dm.widthPixels;
			height = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
