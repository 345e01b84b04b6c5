/*
 * Builds the "editclientinfo" request with the same credential and client fields as the add
 * request, differing only in the command.
 */
package com.almera.http.impl;

import com.almera.dataobj.ClientInfo;
import com.almera.http.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class EditClientInfoRequest extends Request {
	private ClientInfo clientInfo;

	public EditClientInfoRequest(String userName, String pwd, ClientInfo aClientInfo) {
		setUsername(userName);
		setUserpassword(pwd);
		setCommand("editclientinfo");
		// Assigned before iniData, which reads it.
		clientInfo = aClientInfo;
		iniData();
	}

	private void iniData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobile", clientInfo.getMobile());
			jo.put("clientname", clientInfo.getClientname());
			jo.put("company", clientInfo.getCompanyname());
			jo.put("address", clientInfo.getAddress());
			jo.put("memo", clientInfo.getMemo());
			setData(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
