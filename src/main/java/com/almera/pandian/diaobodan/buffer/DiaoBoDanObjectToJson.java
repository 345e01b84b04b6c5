package com.almera.pandian.diaobodan.buffer;

import com.google.gson.Gson;
import com.almera.pandian.diaobodan.DiaoBoDanRowData;

import java.util.List;
import java.util.Map;

/**
 * Output keys are the DiaoBoDanRowData field names. A null argument gives the text "null".
 */
public class DiaoBoDanObjectToJson {

    /**
     * java bean→json
     * @param javabean java对象
     * @return json
     */
    public static String javabeanToJson(DiaoBoDanRowData javabean) {
        Gson gson = new Gson();
        String json = gson.toJson(javabean);
        return json;
    }


    /**
     * list→json
     * @param list 集合
     * @return json
     */
    public static String listToJson(List<DiaoBoDanRowData> list) {
        Gson gson = new Gson();
        // Converting back goes through DiaoBoDanJsonToObject.jsonToList, which expects this same
        // layout.
        String json = gson.toJson(list);
        return json;
    }

    /**
     * map→json
     * @param map map对象
     * @return json
     */
    public static String mapToJson(Map<String, DiaoBoDanRowData> map) {
        Gson gson = new Gson();
        String json = gson.toJson(map);
        return json;
    }
}
