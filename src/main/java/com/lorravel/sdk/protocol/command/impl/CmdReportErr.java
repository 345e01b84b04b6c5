/*
 * Reports crash text to the server as the oncrash command, under the "errorinfo" key. It is its
 * own listener, so the outcome, including a failed initialize beforehand, is only logged.
 */
package com.lorravel.sdk.protocol.command.impl;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.protocol.command.CmdListener;
import com.lorravel.sdk.protocol.command.Command;
import com.lorravel.sdk.util.GLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdReportErr extends CommandBase implements CmdListener {

    public CmdReportErr() {
        super(SkyGameSDK.mServerUrl);
        setCommandName(Command.ONCRASH);
        setCommandListener(this);
    }

    public void doReportErr(String errInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorinfo", errInfo);
            setParJSONObject(json);
            // Passes true as SkyRequest's first argument; the flag is also kept for a send that
            // has to wait on initialize.
            doCommand(true);
        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }
    }

    @Override
    void preprocessInfo(JSONObject result) {

    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        GLog.d("上报Crash失败");
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        GLog.d("上报Crash成功");
    }
}
