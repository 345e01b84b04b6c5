/*
 * Parses JSON text into LingShowRowData values with Gson, as a single object, a list or a map
 * keyed by string. Each method builds its own Gson instance, so calls share no state and need no
 * set-up order. Gson returns null for null or empty input, so callers get null rather than an
 * empty list or map.
 */
package com.almera.pandian.lingshow.buffer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almera.pandian.lingshow.LingShowRowData;

import java.util.List;
import java.util.Map;

public class LingshowJsonToObject {
    /*****************************************************
     * Json转化为Java对象
     */
    public static LingShowRowData jsonToJavaBean(String strJson) {
        Gson gson = new Gson();
        LingShowRowData rowData = gson.fromJson(strJson, LingShowRowData.class);
        return rowData;
    }

    /*****************************************************
     * Json转化为List
     */
    public static List<LingShowRowData> jsonToList(String strJson) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type at run time, so Gson
        // builds LingShowRowData elements instead of generic maps.
        List<LingShowRowData> rowDatas = gson.fromJson(strJson, new TypeToken<List<LingShowRowData>>() {
        }.getType());
        return rowDatas;
    }

    /*****************************************************
     * Json转化为Map
     */
    public static Map<String, LingShowRowData> jsonToMap(String strJson) {
        Gson gson = new Gson();

        // JSON object property names become the map keys, and each property value is parsed as one
        // LingShowRowData.
        Map<String, LingShowRowData> maps = gson.fromJson(strJson, new TypeToken<Map<String, LingShowRowData>>() {
        }.getType());
        return maps;
    }
}
