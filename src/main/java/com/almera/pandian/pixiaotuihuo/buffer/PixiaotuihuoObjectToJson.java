/*
 * Turns a single row, a list of rows or a map of rows into JSON text, using a new Gson instance
 * for each call.
 */
package com.almera.pandian.pixiaotuihuo.buffer;

import com.google.gson.Gson;
import com.almera.pandian.pixiaotuihuo.PixiaotuihuoRowData;

import java.util.List;
import java.util.Map;

public class PixiaotuihuoObjectToJson {

	/**
	 * Null fields are left out of the output, and a null row gives "null".
	 */
	public static String javabeanToJson(PixiaotuihuoRowData rowData) {
		String json = null;
		Gson gson = new Gson();
		json = gson.toJson(rowData);
		return json;
	}

	public static String listToJson(List<PixiaotuihuoRowData> list) {
		String json = null;
		Gson gson = new Gson();
		json = gson.toJson(list);
		return json;
	}

	public static String mapToJson(Map<String, PixiaotuihuoRowData> map) {
		String json = null;
		Gson gson = new Gson();
		json = gson.toJson(map);
		return json;
	}
}
