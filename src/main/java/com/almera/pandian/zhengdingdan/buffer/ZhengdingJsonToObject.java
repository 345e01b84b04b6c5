/*
 * Parses JSON text with Gson into ZhengdingRowData objects: a single row, a list of rows, or rows
 * keyed by string. Each call makes a fresh Gson and keeps no state.
 */
package com.almera.pandian.zhengdingdan.buffer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almera.pandian.zhengdingdan.ZhengdingRowData;

import java.util.List;
import java.util.Map;

public class ZhengdingJsonToObject {

  public static ZhengdingRowData jsonToJavaBean(String json){
    Gson gson = new Gson();
    ZhengdingRowData rowData = gson.fromJson(json,ZhengdingRowData.class);
    return rowData;
  }

  public static List<ZhengdingRowData> jsonToList(String json){
    Gson gson = new Gson();
    // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
    // ZhengdingRowData elements rather than plain maps.
    List<ZhengdingRowData> rowDatas = gson.fromJson(json, new TypeToken<List<ZhengdingRowData>>(){}.getType());
    return rowDatas;
  }

  public static Map<String,ZhengdingRowData> jsonToMap(String json){
    Gson gson = new Gson();
    Map<String,ZhengdingRowData> maps = gson.fromJson(json,new TypeToken<Map<String,ZhengdingRowData>>(){}.getType());
    return maps;
  }


}
