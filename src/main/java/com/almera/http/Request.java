/*
 * Collects the credentials, command and payload for one call. toString puts them into a fresh JSON
 * object under four keys. data starts as an empty object, so a request with no payload still
 * serializes data as {}.
 */
package com.almera.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the account-server requests; toString gives the JSON text that HttpConnection posts.
 */
public class Request {
	private String username;
	private String userpassword;
	private String command;
	private JSONObject data = new JSONObject();

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserpassword(String userpassword) {
		this.userpassword = userpassword;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so an unset username, password or
			// command is left out rather than sent as null.
			jo.put("username", username);
			jo.put("userpassword", userpassword);
			jo.put("command", command);
			jo.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
}
