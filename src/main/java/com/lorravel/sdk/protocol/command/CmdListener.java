/*
 * Callback for a command's outcome: an error code and message, or a result and message.
 */
package com.lorravel.sdk.protocol.command;

import org.json.JSONObject;

public interface CmdListener {
    public void onError(int errorCode, String errorMsg);

    public void onSuccess(JSONObject data, String msg);
}
