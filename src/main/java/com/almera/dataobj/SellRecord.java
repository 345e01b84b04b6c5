/*
 * Holds the six sale fields. They are set once by the constructor and read by getters. price stays
 * text and is never parsed, and nothing is checked.
 */
package com.almera.dataobj;

/**
 * A sale as sent by AddSellRecordRequest.
 */
public class SellRecord {
	private String mobile;
	private String clientName;
	private String company;
	private String versiontype;
	private String pcno;
	private String price;

	/**
	 * All six parameters are Strings, so passing them in the wrong order still compiles and
	 * silently mislabels the record.
	 */
	public SellRecord(String mobile, String clientName, String company, String versiontype, String pcno,
			String price) {
		this.mobile = mobile;
		this.clientName = clientName;
		this.company = company;
		this.versiontype = versiontype;
		this.pcno = pcno;
		this.price = price;
	}

	public String getMobile() {
		return mobile;
	}

	public String getClientName() {
		return clientName;
	}

	public String getCompany() {
		return company;
	}

	public String getVersiontype() {
		return versiontype;
	}

	public String getPcno() {
		return pcno;
	}

	public String getPrice() {
		return price;
	}
}
