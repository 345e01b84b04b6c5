/*
 * Builds a "searchclientlist" request from credentials and command alone, setting no data of its
 * own.
 */
package com.almera.http.impl;

import com.almera.http.Request;

public class SearchClientListRequest extends Request {

	public SearchClientListRequest(String userName, String pwd) {
		setUsername(userName);
		setUserpassword(pwd);
		setCommand("searchclientlist");
	}
}
