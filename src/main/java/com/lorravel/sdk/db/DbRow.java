/*
 * Plain holder for one decrypted gamedata row, with fields in the same order as DBStore's SELECT
 * and COMMANDDATA already turned back into text.
 */
package com.lorravel.sdk.db;

/**
 * 自封装数据库记录集
 */

public class DbRow {
	private long ID;
	private long CREATETIME ;
	private String URL;
	private String COMMAND;
	private String COMMANDDATA ;
	private int RETRAYTIMES;
	public long getID() {
		return ID;
	}
	public void setID(long iD) {
		ID = iD;
	}
	public long getCREATETIME() {
		return CREATETIME;
	}
	public void setCREATETIME(long cREATETIME) {
		CREATETIME = cREATETIME;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getCOMMAND() {
		return COMMAND;
	}
	public void setCOMMAND(String cOMMAND) {
		COMMAND = cOMMAND;
	}
	public String getCOMMANDDATA() {
		return COMMANDDATA;
	}
	public void setCOMMANDDATA(String cOMMANDDATA) {
		COMMANDDATA = cOMMANDDATA;
	}
	public int getRETRAYTIMES() {
		return RETRAYTIMES;
	}
	public void setRETRAYTIMES(int rETRAYTIMES) {
		RETRAYTIMES = rETRAYTIMES;
	}
	@Override
	public String toString() {
		// Joins the six fields with commas in that order, e.g.
		// 5,<createtime>,<url>,<command>,<data>,0; null strings print as null.
		return ID+","+CREATETIME+","+URL+","+COMMAND+","+ COMMANDDATA+","+RETRAYTIMES;
	}
	
}
