/*
 * Turns LingShowRowData values into JSON text with Gson: a single object, a list, or a
 * string-keyed map written as a JSON object. It mirrors the parsing helpers, so their output reads
 * back with the matching method there. A fresh Gson per call means nothing is shared, and a null
 * argument gives the text "null".
 */
package com.almera.pandian.lingshow.buffer;

import com.google.gson.Gson;
import com.almera.pandian.lingshow.LingShowRowData;

import java.util.List;
import java.util.Map;

public class LingshowObjectToJson {
    /********************************************************************
     * Java对象转化为Json
     */
    public static String javabeanToJson(LingShowRowData object) {
        Gson gson = new Gson();
        String strJson = gson.toJson(object);
        return strJson;
    }

    /********************************************************************
     * List对象转化为Json
     */
    public static String listToJson(List<LingShowRowData> list) {
        Gson gson = new Gson();
        String strJson = gson.toJson(list);
        return strJson;
    }

    /********************************************************************
     * Map对象转化为Json
     */
    public static String mapToJson(Map<String, LingShowRowData> list) {
        Gson gson = new Gson();
        String strJson = gson.toJson(list);
        return strJson;
    }
}
