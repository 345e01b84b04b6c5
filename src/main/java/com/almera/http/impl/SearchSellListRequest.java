/*
 * Builds a "searchselllist" request whose data holds only the mobile number whose sales are
 * listed.
 */
package com.almera.http.impl;

import com.almera.http.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSellListRequest extends Request {
	private String mobile;

	public SearchSellListRequest(String userName, String pwd, String mobile) {
		setUsername(userName);
		setUserpassword(pwd);
		setCommand("searchselllist");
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
