/*
 * Serializes a ZhengdingRowData, a list of them, or a string-keyed map of them to JSON with Gson,
 * the reverse of ZhengdingJsonToObject. Each call uses a fresh Gson and keeps no state.
 */
package com.almera.pandian.zhengdingdan.buffer;

import com.google.gson.Gson;
import com.almera.pandian.zhengdingdan.ZhengdingRowData;

import java.util.List;
import java.util.Map;

public class ZhengdingObjectToJson {

  public static String javabeanToJson(ZhengdingRowData rowData){
    Gson gson = new Gson();
    String json = gson.toJson(rowData);
    return json;
  }

  public static String listToJson(List<ZhengdingRowData> list){
    Gson gson = new Gson();
    String json = gson.toJson(list);
    return json;
  }

  public static String mapToJson(Map<String,ZhengdingRowData> map){
    Gson gson = new Gson();
    String json = gson.toJson(map);
    return json;
  }

}
