/*
 * Receives a query's rows as a JSONArray, or an error message string.
 */
package com.almera.db.utils;

import org.json.JSONArray;

public  interface OnSqlExcuteListener{
		public void onSqlExcuteFinish(JSONArray jsonArray);
		public  void onSqlExecuteError(String errMsg);
	}
