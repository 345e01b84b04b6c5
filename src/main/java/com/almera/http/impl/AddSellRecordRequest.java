/*
 * Builds the "addsellrecord" request: credentials and command, plus the sale's mobile, client
 * name, company, version type, pcno and price as the request data.
 */
package com.almera.http.impl;

import com.almera.dataobj.SellRecord;
import com.almera.http.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSellRecordRequest extends Request {

	private SellRecord sellRecord;

	public AddSellRecordRequest(String userName, String pwd, SellRecord aSellRecord) {
		setUsername(userName);
		setUserpassword(pwd);
		setCommand("addsellrecord");
		// Assigned before iniData, which reads it.
		sellRecord = aSellRecord;
		iniData();
	}

	private void iniData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobile", sellRecord.getMobile());
			jo.put("clientname", sellRecord.getClientName());
			jo.put("company", sellRecord.getCompany());
			jo.put("versiontype", sellRecord.getVersiontype());
			jo.put("pcno", sellRecord.getPcno());
			jo.put("price", sellRecord.getPrice());
			setData(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
