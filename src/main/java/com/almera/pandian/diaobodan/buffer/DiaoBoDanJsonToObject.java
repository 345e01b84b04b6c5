/*
 * Turns JSON text into DiaoBoDanRowData values, as one object, a list, or a map keyed by string,
 * using a new default Gson for each call. It is the reverse of DiaoBoDanObjectToJson.
 */
package com.almera.pandian.diaobodan.buffer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almera.pandian.diaobodan.DiaoBoDanRowData;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class DiaoBoDanJsonToObject {

    /**
     * json→java bean
     * @param json json字符串
     * @return java对象
     */
    public static DiaoBoDanRowData jsonToJavaBean(String json) {
        Gson gson = new Gson();
        // JSON keys with no matching field are ignored, and malformed text makes Gson throw.
        DiaoBoDanRowData rowData = gson.fromJson(json, DiaoBoDanRowData.class);
        return rowData;
    }


    /**
     * json→list
     * @param json json字符串
     * @return list
     */
    public static List<DiaoBoDanRowData> jsonToList(String json) {
        Gson gson = new Gson();
        //要转换的类型token
        Type type = new TypeToken<List<DiaoBoDanRowData>>(){}.getType();
        // The TypeToken keeps the element type, so entries come back as DiaoBoDanRowData rather
        // than generic maps.
        List<DiaoBoDanRowData> rowDatas = gson.fromJson(json, type);
        return rowDatas;
    }

    /**
     * json→map
     */
    public static Map<String, DiaoBoDanRowData> jsonToMap(String json) {
        Gson gson = new Gson();
        //要转换的类型token
        Type type = new TypeToken<Map<String, DiaoBoDanRowData>>(){}.getType();
        Map<String, DiaoBoDanRowData> maps = gson.fromJson(json, type);
        return maps;
    }
}
