/*
 * Holds the five customer fields. They are set once by the constructor, stored as given with no
 * checks, and read back through getters, so any of them may be null.
 */
package com.almera.dataobj;

/**
 * A customer record as sent by AddClientInfoRequest and EditClientInfoRequest.
 */
public class ClientInfo {
	private String mobile;
	private String clientname;
	private String companyname;
	private String address;
	private String memo;

	/**
	 * All five parameters are Strings, so swapping two of them still compiles.
	 */
	public ClientInfo(String mobile, String clientname, String companyname, String address, String memo) {
		this.mobile = mobile;
		this.clientname = clientname;
		this.companyname = companyname;
		this.address = address;
		this.memo = memo;
	}

	public String getMobile() {
		return mobile;
	}

	public String getClientname() {
		return clientname;
	}

	public String getCompanyname() {
		return companyname;
	}

	public String getAddress() {
		return address;
	}

	public String getMemo() {
		return memo;
	}
}
