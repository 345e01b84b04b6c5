/*
 * Static helpers that serialize one CaigouRowData, a list of them, or a string-keyed map of them
 * to JSON with a fresh Gson instance per call.
 */
package com.almera.pandian.caigou.buffer;

import com.google.gson.Gson;
import com.almera.pandian.caigou.CaigouRowData;

import java.util.List;
import java.util.Map;

public class CaigouObjectToJson {

	public CaigouObjectToJson(){}
	
	/**
	 * 将Bean对象转换成json格式，使用了Google的Gson
	 */
	public static String javabeanToJson(CaigouRowData rowData){
		Gson gson = new Gson();
		String s = gson.toJson((rowData));
		return s;
	}
	
	public static String listToJson(List<CaigouRowData> list){
		Gson gson = new Gson();
		// The list becomes a JSON array in the list's order.
		String s = gson.toJson(list);
		return s;
	}
	
	/**
	 * 将Map对象转换成json格式，使用了Google的Gson
	 */
	public static String mapToJson(Map<String, CaigouRowData> map){
		Gson gson = new Gson();
		// The map becomes a JSON object whose property names are the map keys.
		String s = gson.toJson(map);
		return s;
	}
}
