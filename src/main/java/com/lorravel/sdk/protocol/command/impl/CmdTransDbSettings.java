/*
 * Sends the clienttransdbsettings command with a "mobile" parameter as soon as it is constructed,
 * and reports the outcome to the given listener.
 */
package com.lorravel.sdk.protocol.command.impl;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.protocol.command.CmdListener;
import com.lorravel.sdk.protocol.command.Command;

import org.json.JSONObject;

public class CmdTransDbSettings extends CommandBase {
    public CmdTransDbSettings(CmdListener commandListener, String mobile) {
        super(SkyGameSDK.mServerUrl);
        JSONObject parJSONObject = new JSONObject();
        try {
            // With a null mobile, JSONObject.put removes the key, so the command is sent with an
            // empty parameter object.
            parJSONObject.put("mobile",mobile);
        }catch (Exception e){
            e.printStackTrace();
        }
        setCommandName(Command.CLIENTTRANSDBSETTINGS);
        setCommandListener(commandListener);
        setParJSONObject(parJSONObject);
        doCommand();
    }

    @Override
    void preprocessInfo(JSONObject result) {

    }
}
