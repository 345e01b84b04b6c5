/*
 * Turns JSON text into CaigouTuihuoRowData values with Gson: one object, a list, or a map keyed by
 * string. Each call builds its own Gson. The list and map methods pass an anonymous TypeToken
 * subclass, so Gson knows the element type that erasure would otherwise hide.
 */
package com.almera.pandian.caigoutuihuo.buffer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almera.pandian.caigoutuihuo.CaigouTuihuoRowData;

import java.util.List;
import java.util.Map;

public class CaigouTuihuoJsonToObject {
	public static CaigouTuihuoRowData jsonToJavaBean(String json) {
		Gson gson = new Gson();
		CaigouTuihuoRowData rowData = gson.fromJson(json,CaigouTuihuoRowData.class);
		return rowData;
	}

	public static List<CaigouTuihuoRowData> jsonToList(String json) {
		Gson gson = new Gson();
		// The TypeToken carries List<CaigouTuihuoRowData>, so each array element becomes a row
		// object.
		List<CaigouTuihuoRowData> rowDatas = gson.fromJson(json,
				new TypeToken<List<CaigouTuihuoRowData>>() {
				}.getType());
		return rowDatas;
	}

	public static Map<String, CaigouTuihuoRowData> jsonToMap(String json) {
		Gson gson = new Gson();
		// JSON object keys become the map keys, and each value is parsed as one row.
		Map<String, CaigouTuihuoRowData> maps = gson.fromJson(json,
				new TypeToken<Map<String, CaigouTuihuoRowData>>() {
				}.getType());
		return maps;
	}
}
