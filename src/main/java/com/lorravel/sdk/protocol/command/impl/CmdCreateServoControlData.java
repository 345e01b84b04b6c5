/*
 * Sends the getservocontroldata command to SkyGameSDK.mServerUrl. The constructor only sets the
 * name and listener, so nothing is sent until doSendCommand supplies parameters, and each call
 * replaces the previous ones.
 */
package com.lorravel.sdk.protocol.command.impl;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.protocol.command.CmdListener;
import com.lorravel.sdk.protocol.command.Command;

import org.json.JSONObject;

public class CmdCreateServoControlData extends CommandBase {
    public CmdCreateServoControlData(CmdListener commandListener) {
        super(SkyGameSDK.mServerUrl);
        setCommandName(Command.GETSERVOCONTROLDATA);
        setCommandListener(commandListener);
    }
    public void doSendCommand(JSONObject parJSONObject){
        setParJSONObject(parJSONObject);
        doCommand();
    }

    @Override
    void preprocessInfo(JSONObject result) {

    }
}
