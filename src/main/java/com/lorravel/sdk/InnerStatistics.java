/*
 * Sends two fixed-name internal statistics events through CmdStatisticsEx: a payment-finished
 * record and a screen stay-time record. Each method builds a fresh JSONObject, stores numeric
 * values as strings and only logs a JSONException, so callers never see a failure.
 */
package com.lorravel.sdk;

import com.lorravel.sdk.protocol.command.impl.CmdStatisticsEx;
import com.lorravel.sdk.util.GLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计命令类
 */
public class InnerStatistics {

    public static void onPayFinish(String channel, long timelen, int result) {
        JSONObject dataJson = new JSONObject();
        String formname_event = "inner_payfinish";
        try {
            // Appending "" turns every value into a string, so a null channel becomes the text
            // "null" and a result of 0 becomes "0".
            dataJson.put("channel", channel + "");
            dataJson.put("timelen", timelen + "");
            dataJson.put("result", result + "");
            new CmdStatisticsEx().doEvent(formname_event, dataJson);

        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }
    }

    public static void onUiStayTime(String formname, long timelen) {
        JSONObject dataJson = new JSONObject();
        String formname_event = "inner_uistaytime";
        try {
            dataJson.put("formname", formname);
            dataJson.put("timelen", timelen + "");
            new CmdStatisticsEx().doEvent(formname_event, dataJson);

        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }
    }

}
