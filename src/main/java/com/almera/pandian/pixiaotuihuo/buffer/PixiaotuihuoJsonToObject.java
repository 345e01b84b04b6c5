/*
 * Turns JSON text into a single row, a list of rows or a map from string keys to rows. Each method
 * builds its own Gson instance and returns whatever Gson produces.
 */
package com.almera.pandian.pixiaotuihuo.buffer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almera.pandian.pixiaotuihuo.PixiaotuihuoRowData;

import java.util.List;
import java.util.Map;

public class PixiaotuihuoJsonToObject {

	/**
	 * Null or empty input yields null, while malformed JSON makes Gson throw.
	 */
	public static PixiaotuihuoRowData jsonToJavaBean(String json) {
		PixiaotuihuoRowData rowData = null;
		Gson gson = new Gson();
		rowData = gson.fromJson(json, PixiaotuihuoRowData.class);
		return rowData;
	}

	public static List<PixiaotuihuoRowData> jsonToList(String json) {
		List<PixiaotuihuoRowData> rowDatas = null;
		Gson gson = new Gson();
		rowDatas = gson.fromJson(json,
				new TypeToken<List<PixiaotuihuoRowData>>() {}.getType());
		return rowDatas;
	}

	/**
	 * The keys are the names from the top-level JSON object.
	 */
	public static Map<String, PixiaotuihuoRowData>jsonToMap(String json) {
		Map<String, PixiaotuihuoRowData> maps = null;
		Gson gson = new Gson();
		maps = gson.fromJson(json,
				new TypeToken<Map<String, PixiaotuihuoRowData>>() {}.getType());
		return maps;
	}
 
}
