/*
 * Base for server commands: a subclass sets the name, listener and parameters, then calls
 * doCommand. Commands other than initialize first check ServiceInfo and, when dvk or uid is empty,
 * run CmdInitialize and send only after it succeeds. Replies come back through onCompleted or
 * onException and become onSuccess or onError on commandListener, with toasts for success and for
 * network or format errors. setCommandName and setCommandListener must be called before doCommand,
 * since mDoCommand reads command and every callback uses commandListener.
 */
package com.lorravel.sdk.protocol.command.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorravel.sdk.http.HttpCallBackListener;
import com.lorravel.sdk.protocol.base.SkyRequest;
import com.lorravel.sdk.protocol.base.info.ServiceInfo;
import com.lorravel.sdk.protocol.command.CmdListener;
import com.lorravel.sdk.protocol.command.Command;
import com.lorravel.sdk.util.SdkLanguage;
import com.lorravel.sdk.util.StringValues;
import com.lorravel.sdk.util.ToastBase;
import com.lorravel.sdk.util.ToastError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommandBase implements HttpCallBackListener {
    String url; //服务器地址
    String command; //命令集的名字
    JSONObject parJSONObject; //命令参数集
    CmdListener commandListener; //命令状态监听器
    boolean isFailedNeedToSave;
    /**
     * Copy set in mDoCommand; doInitialize's callback reads it so that a delayed send keeps the
     * caller's flag.
     */
    boolean mIsFailedNeedToSave;
    long startTime = -1;

    //用来保存错误信息,用来测试
    String commandErrMsg = "";

    //用来发出SkyRequest的对象
    SkyRequest skyRequest;

    public CommandBase(String url) {
        this.url = url;
    }

    public void setCommandName(String command) {
        this.command = command;
    }

    public void doCommand() {
        doCommand(false);
    }

    public void doCommand(boolean isFailedNeedToSave) {
        this.isFailedNeedToSave = isFailedNeedToSave;
        mDoCommand(isFailedNeedToSave);
    }


    private void mDoCommand(boolean isFailedNeedToSave) {
        mIsFailedNeedToSave = isFailedNeedToSave;
        // Initialize skips the check below, so CmdInitialize never starts another initialize of
        // its own.
        if (command.equals(Command.INITIALIZE)) {
            doRequest(mIsFailedNeedToSave);
        } else {
            // Each command that finds dvk or uid empty starts its own CmdInitialize, so two such
            // commands at once send two initialize requests.
            if (ServiceInfo.getInstance().getDvk().equals("") || (ServiceInfo.getInstance().getUid().equals(""))) {
                doInitialize();
            } else {
                doRequest(mIsFailedNeedToSave);
            }
        }
    }
    
    private void doInitialize() {
        new CmdInitialize(new CmdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed initialize is reported as this command's failure, with initialize's
                // code and message, and the command itself is never sent.
                commandListener.onError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(JSONObject data, String msg) {
                // By this point CmdInitialize.preprocessInfo has stored the new values in
                // ServiceInfo, because onCompleted runs it before onSuccess.
                doRequest(mIsFailedNeedToSave);
            }
        });
    }


    private void doRequest(boolean isFailedNeedToSave) {
        startTime = System.currentTimeMillis();
        skyRequest =  new SkyRequest(isFailedNeedToSave, url, command, parJSONObject, this);
    }

    public void setParJSONObject(JSONObject parJSONObject) {
        this.parJSONObject = parJSONObject;
    }

    public void setCommandListener(CmdListener commandListener) {
        this.commandListener = commandListener;
    }

    private void showSuccMsg(JSONObject result, final String msg) {
        ToastBase.getInstance().show(msg);
    }

    private void showErrorMsg(String msg) {
        ToastError.getInstance().show(msg);
    }

    @Override
    public void onException(String s) {
        commandErrMsg = s;
        // NETERROR[0] must parse as an integer code and SdkLanguage.INDEX picks the message entry;
        // the toast and onError get the same pair.
        showErrorMsg("(" + StringValues.NETERROR[0] + ")" + StringValues.NETERROR[SdkLanguage.INDEX]);
        commandListener.onError(Integer.parseInt(StringValues.NETERROR[0]), StringValues.NETERROR[SdkLanguage.INDEX]);
    }

    @Override
    public void onCompleted(String s) {
        commandErrMsg = "";
        String code;
        String msg;
        JSONObject result;
        try {
            JSONObject rootJSON = new JSONObject(s);
            if (rootJSON.has("code")) {
                code = rootJSON.getString("code");
                // A reply with "code" but no "msg" makes getString throw, and the catch below
                // handles it as a malformed reply.
                msg = rootJSON.getString("msg");
                if (rootJSON.has("result")) {
                    result = rootJSON.getJSONObject("result");
                } else {
                    // A missing "result" becomes an empty object, so preprocessInfo and onSuccess
                    // never receive null.
                    result = new JSONObject();
                }
            } else {
                commandErrMsg = "(" + StringValues.RESPONSEJSONERROR[0] + ")" + StringValues.RESPONSEJSONERROR[1];
                showErrorMsg("(" + StringValues.RESPONSEJSONERROR[0] + ")" + StringValues.RESPONSEJSONERROR[SdkLanguage.INDEX]);
                commandListener.onError(Integer.parseInt(StringValues.RESPONSEJSONERROR[0]), StringValues.RESPONSEJSONERROR[SdkLanguage.INDEX]);
                return;
            }

            // Example: {"code":"0","msg":"ok"} takes the success branch with result {}, while
            // {"code":"7","msg":"bad"} calls onError(7, "bad") with no toast, unlike network and
            // format errors.
            int reCode = Integer.parseInt(code);
            /**
             * 返回成功
             */
            if (reCode == 0) {
                preprocessInfo(result);
                showSuccMsg(result, msg);
                Log.i("tj123", result.toString());
                commandListener.onSuccess(result, msg);
            } else {
                commandListener.onError(reCode, msg);
                return;
            }

        } catch (JSONException e) {
            commandErrMsg = "(" + StringValues.RESPONSEJSONERROR[0] + ")" + StringValues.RESPONSEJSONERROR[1];
            showErrorMsg("(" + StringValues.RESPONSEJSONERROR[0] + ")" + StringValues.RESPONSEJSONERROR[SdkLanguage.INDEX]);
            commandListener.onError(Integer.parseInt(StringValues.RESPONSEJSONERROR[0]), StringValues.RESPONSEJSONERROR[SdkLanguage.INDEX]);
            return;
        }
    }

    abstract void preprocessInfo(JSONObject result);

    //创建Handler,用来完成各需要延迟的工作
    protected Handler mHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs the command,
        // so commands must be created on a thread that has a Looper.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 重新发送命令
                case 1001:
                    // Message 1001 resends through mDoCommand with the stored flag, which repeats
                    // the dvk/uid check and may run initialize again.
                    mDoCommand(isFailedNeedToSave);
                    break;
                default:
                    break;
            }
        }
    };
}
