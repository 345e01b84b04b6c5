/*
 * Serializes PixiaoRowData values to JSON text with Gson as one object, a list or a string-keyed
 * map; each call makes its own Gson instance, and the output matches what PixiaoJsonToObject
 * parses.
 */
package com.almera.pandian.pixiao.buffer;

import com.google.gson.Gson;
import com.almera.pandian.pixiao.PixiaoRowData;

import java.util.List;
import java.util.Map;

public class PixiaoObjectToJson {
	
	
	/**
	 * 方法作用:JavaBean转JSON
	 * @param rowData JavaBean
	 */
	public static String javabeanToJson(PixiaoRowData rowData){
		Gson gson = new Gson();
		String json = gson.toJson(rowData);
		return json;
	}
	
	/**
	 * 方法作用:List转JSON
	 */
	public static String listToJson(List<PixiaoRowData> list){
		Gson gson = new Gson();
		String json = gson.toJson(list);
		return json;
	}

	/**
	 * 方法作用:Map类转JSON
	 */
	public static String mapToJson(Map<String, PixiaoRowData> map){
		Gson gson = new Gson();
		String json = gson.toJson(map);
		return json;
	}
	
	
	
}
