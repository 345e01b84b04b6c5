/*
 * Builds the "changepassword" request, authenticated with the current password, with the new one
 * sent in the data under "newpassword".
 */
package com.almera.http.impl;

import com.almera.http.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends Request {

	private String newpassword;

	public ChangePasswordRequest(String userName, String pwd, String newPwd) {
		setUsername(userName);
		setUserpassword(pwd);
		setCommand("changepassword");
		// Set before iniData, which reads it.
		newpassword = newPwd;

		iniData();
	}

	private void iniData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("newpassword", newpassword);
			setData(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
