package com.lorravel.sdk.protocol.command.impl;

import com.lorravel.sdk.protocol.command.CmdListener;
import com.lorravel.sdk.protocol.command.Command;

import org.json.JSONObject;

/**
 * Sender for statistics events; callers set the parameters before each doCommand.
 */
public class CmdStatisticsBase extends CommandBase {
    public CmdStatisticsBase(String url, CmdListener l) {
        super(url);
        setCommandName(Command.STATISTICS_EVENT);
        setCommandListener(l);
    }

    @Override
    void preprocessInfo(JSONObject result) {

    }
}
