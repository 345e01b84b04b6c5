/*
 * Sends analytics events and error reports as JSON through CmdStatisticsEx, each tagged with
 * MainUi.mobileIp. The public methods hop onto the UI thread of the given activity, and the
 * private ones build and send the payload.
 */
package com.almera.util;

import android.app.Activity;
import android.content.Context;

import com.almera.pandian.MainUi;
import com.lorravel.sdk.protocol.command.impl.CmdStatisticsEx;
import com.lorravel.sdk.util.GLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogReport {
    /**
     * The context must be an Activity, because it is cast to reach runOnUiThread; any other
     * context throws ClassCastException.
     */
    public static void onError(Context context, final String errMsg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOnError(errMsg);
            }
        });
    }

    public static void onEvent(Context context, final String eventName, final String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOnEvent(eventName, msg);
            }
        });
    }

    private static void mOnEvent(String eventName, String msg) {
        // Payload keys are eventName, msg and mobileip, sent under the "onEvent" command. A
        // JSONException is only logged, so that event is dropped.
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("eventName", eventName);
            dataJson.put("msg", msg);
            dataJson.put("mobileip", MainUi.mobileIp);
            CmdStatisticsEx cmdStatisticsEx = new CmdStatisticsEx();
            cmdStatisticsEx.doEvent("onEvent", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }
    }

    private static void mOnError(String msg) {
        JSONObject dataJson = new JSONObject();
        // Error reports carry errmsg and mobileip and go out under the "onerror" command.
        try {
            dataJson.put("errmsg", msg);
            dataJson.put("mobileip", MainUi.mobileIp);
            CmdStatisticsEx cmdStatisticsEx = new CmdStatisticsEx();
            cmdStatisticsEx.doEvent("onerror", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }
    }
}
