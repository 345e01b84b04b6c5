/*
 * Turns a CaigouTuihuoRowData, a list of them, or a string-keyed map of them into JSON text, using
 * a fresh Gson on each call. Text made by listToJson or mapToJson can be read back by jsonToList
 * or jsonToMap in CaigouTuihuoJsonToObject.
 */
package com.almera.pandian.caigoutuihuo.buffer;

import com.google.gson.Gson;
import com.almera.pandian.caigoutuihuo.CaigouTuihuoRowData;

import java.util.List;
import java.util.Map;

public class CaigouTuihuoObjectToJson {
	public static String javabeanToJson(CaigouTuihuoRowData rowData) {
		String json;
		Gson gson = new Gson();
		json = gson.toJson(rowData);
		return json;
	}

	public static String listToJson(List<CaigouTuihuoRowData> list) {
		String json;
		Gson gson = new Gson();
		json = gson.toJson(list);
		return json;
	}

	public static String mapToJson(Map<String, CaigouTuihuoRowData> map) {
		String json;
		Gson gson = new Gson();
		json = gson.toJson(map);
		return json;
	}

}
