/*
 * Static helpers that parse JSON text with Gson into one CaigouRowData, a list of them, or a
 * string-keyed map of them. Each call builds its own Gson instance, so nothing is shared between
 * calls.
 */
package com.almera.pandian.caigou.buffer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almera.pandian.caigou.CaigouRowData;

import java.util.List;
import java.util.Map;

public class CaigouJsonToObject {
	
	public CaigouJsonToObject() {}
	
	/**
	 * 将json格式转换成bean对象，使用了Google的Gson
	 */
	public static CaigouRowData jsonToJavaBean(String context){
		Gson gson = new Gson();
		CaigouRowData rowData = gson.fromJson(context, CaigouRowData.class);
		return rowData;
	}
	
	/**
	 * 将json转换成bean对象List集合，使用了Google的Gson
	 * 将gson的TypeToken标记为List<JavaBean>
	 */
	public static List<CaigouRowData> jsonToList(String context){
		Gson gson = new Gson();
		List<CaigouRowData> rowDatas = gson.fromJson(context,
				new TypeToken<List<CaigouRowData>>() {
		}.getType());
		return rowDatas;
	}
	
	/**
	 * 将json格式转换成map对象，使用了Google的Gson
	 */
	public static Map<String, CaigouRowData> jsonToMap(String context){
		Gson gson = new Gson();
		Map<String, CaigouRowData> maps = gson.fromJson(context,
				new TypeToken<Map<String, CaigouRowData>>() {
		}.getType());
		return maps;
	}

}
