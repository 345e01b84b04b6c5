/*
 * Sends the initialize command as soon as it is constructed. On a successful reply it copies the
 * server's init data into the ServiceInfo singleton and sets the SDK's third-party-pay flag.
 * Because CommandBase runs preprocessInfo before the listener's onSuccess, a command waiting on
 * initialize is sent only after ServiceInfo has been saved.
 */
package com.lorravel.sdk.protocol.command.impl;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.protocol.base.info.ServiceInfo;
import com.lorravel.sdk.protocol.command.CmdListener;
import com.lorravel.sdk.protocol.command.Command;
import com.lorravel.sdk.util.GLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化服务
 */

public class CmdInitialize extends CommandBase {
    public CmdInitialize(CmdListener commandListener) {
        super(SkyGameSDK.mServerUrl);
        setCommandName(Command.INITIALIZE);
        setCommandListener(commandListener);
        setParJSONObject(null);
        doCommand();
    }

    @Override
    void preprocessInfo(JSONObject result) {
        /**
         * 预处理返回结果
         */
        ServiceInfo serviceInfo = ServiceInfo.getInstance();
        if(result.has("initinfo")){
            try{
                JSONObject subJSON = result.getJSONObject("initinfo");
                // optString gives an empty string for any missing key, so absent fields overwrite
                // the stored values with empty ones.
                serviceInfo.setActiveTime(subJSON.optString("activetime"));
                serviceInfo.setDvk(subJSON.optString("dvk"));
                serviceInfo.setUid(subJSON.optString("uid"));
                serviceInfo.setGamestatus(subJSON.optString("gamestatus"));
                serviceInfo.save();
            }catch (JSONException e){
                e.printStackTrace();
                GLog.d(e.getMessage());
            }

        }

        // Without this key the flag keeps its current value; with it, only the exact string "1"
        // turns third-party pay on.
        if(!result.has("allowthridpay")){
            return;
        }
        try {
            if(result.getString("allowthridpay").equals("1")){
                SkyGameSDK.isAllowthridpay = true;
            }else{
                SkyGameSDK.isAllowthridpay = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
