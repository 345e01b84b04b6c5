/*
 * Builds a "searchclient" request whose data holds only the mobile number to look up.
 */
package com.almera.http.impl;

import com.almera.http.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchClientRequest extends Request {
	private String mobile;

	public SearchClientRequest(String userName, String pwd, String mobile) {
		setUsername(userName);
		setUserpassword(pwd);
		setCommand("searchclient");
		// Set before iniData, which reads it.
		this.mobile = mobile;
		iniData();
	}

	private void iniData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobile", mobile);
			setData(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
