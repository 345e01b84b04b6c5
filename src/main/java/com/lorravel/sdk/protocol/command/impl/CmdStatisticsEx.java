/*
 * Sends one statistics event per doEvent call as {"event": name, "data": details} through a fresh
 * CmdStatisticsBase, which runs initialize first if needed. Replies are ignored, because both
 * listener methods do nothing.
 */
package com.lorravel.sdk.protocol.command.impl;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.protocol.command.CmdListener;
import com.lorravel.sdk.util.GLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计事件
 */

public class CmdStatisticsEx implements CmdListener {
    /**
     * Each doEvent call makes its own sender, so an event waiting for initialize keeps its parameters.
     */
    CmdStatisticsBase cmdStatisticsBase;

    public void doEvent(String event, JSONObject eventDetailRecord) {
        cmdStatisticsBase = new CmdStatisticsBase(SkyGameSDK.mServerUrl, this);
        JSONObject params = new JSONObject();
        try {
            params.put("event", event);
            // A null detail record becomes an empty object, so "data" is always present in the
            // parameters.
            if (eventDetailRecord == null) {
                params.put("data", new JSONObject());
            } else {
                params.put("data", eventDetailRecord);
            }
            cmdStatisticsBase.setParJSONObject(params);
            // true is the flag CommandBase forwards to SkyRequest as its first argument.
            cmdStatisticsBase.doCommand(true);
        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {

    }

    @Override
    public void onSuccess(JSONObject data, String msg) {

    }
}
