/*
 * Parses JSON text into PixiaoRowData as one object, a list, or a string-keyed map, using a fresh
 * Gson instance per call, so no state is shared.
 */
package com.almera.pandian.pixiao.buffer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almera.pandian.pixiao.PixiaoRowData;

import java.util.List;
import java.util.Map;

public class PixiaoJsonToObject {
 
	/**
	 *json字符串转JavaBean
	 */
	public static PixiaoRowData jsonToJavaBean(String json){
		
		Gson gson = new Gson();
		PixiaoRowData rowData = gson.fromJson(json, PixiaoRowData.class);
		
		return rowData;
		
	}
	
	/**
	 * json字符串转ArrayList
	 */
	public static List<PixiaoRowData> jsonToList(String json){
		
		Gson gson = new Gson();
		// TypeToken keeps the generic element type, so Gson builds PixiaoRowData elements instead
		// of plain maps.
		List<PixiaoRowData> rowDatas = gson.fromJson(json, new TypeToken<List<PixiaoRowData>>(){}.getType());
		return rowDatas;
		
	}
	

	/**
	 * json字符串转HashMap
	 */
	public static Map<String,PixiaoRowData> jsonToMap(String json){
		Gson gson = new Gson();
		Map<String,PixiaoRowData> maps=gson.fromJson(json , new TypeToken<Map<String,PixiaoRowData>>(){}.getType());
		return maps;
		
	}
	
	
	
	
}
