/*
 * Builds a "login" request from the user name, password and command, setting no data of its own.
 */
package com.almera.http.impl;

import com.almera.http.Request;

public class LoginRequest extends Request {

	public LoginRequest(String userName, String pwd) {
		setUsername(userName);
		setUserpassword(pwd);
		setCommand("login");
	}
}
