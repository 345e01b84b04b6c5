/*
 * Sends one SDK command as soon as the object is built, wrapping the caller's parameters in an
 * envelope with the command and the JSON of five info singletons. With no network, on an
 * exception, or on an empty reply, the envelope text can be stored in DBStore for later resend,
 * depending on isFailedNeedToSave. Results are relayed to the caller's listener, and every
 * completed call then invokes SkyResend.send to push one stored request. SkyGameSDK.context must
 * be set before construction.
 */
package com.lorravel.sdk.protocol.base;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.db.DBStore;
import com.lorravel.sdk.http.HttpCallBackListener;
import com.lorravel.sdk.http.HttpDataRequest;
import com.lorravel.sdk.protocol.base.info.AccountInfo;
import com.lorravel.sdk.protocol.base.info.DeviceInfo;
import com.lorravel.sdk.protocol.base.info.GameInfo;
import com.lorravel.sdk.protocol.base.info.SdkInfo;
import com.lorravel.sdk.protocol.base.info.ServiceInfo;
import com.lorravel.sdk.util.GLog;
import com.lorravel.sdk.util.SdkLanguage;
import com.lorravel.sdk.util.SkyUiUtils;
import com.lorravel.sdk.util.StringValues;

import org.json.JSONException;
import org.json.JSONObject;

public class SkyRequest {

    String url;
    String command;
    JSONObject parameterJson;

    HttpCallBackListener mHttpCallBackListener;
    JSONObject requestJson;
    HttpDataRequest httpDataRequest;

    boolean isFailedNeedToSave;

    // RC4加密的密钥
    public static String RC4_KEY = "RC4_KEY_PLACEHOLDER";

    /**
     * All work happens here: the envelope is built before the network check so the same text is
     * both sent and, if needed, saved. With no connection, the caller's onException runs
     * synchronously inside the constructor, before the new object is returned.
     */
    public SkyRequest(boolean isFailedNeedToSave, String url, final String command, JSONObject parameterJson, HttpCallBackListener httpCallBackListener) {

        this.url = url;
        this.command = command;
        this.parameterJson = parameterJson;
        mHttpCallBackListener = httpCallBackListener;

        requestJson = createRequestJson();
        printLogData(requestJson.toString());

        // 没有网络
        if (SkyUiUtils.isNetworkConnected(SkyGameSDK.context) == false) {

            // 保存
            if (isFailedNeedToSave == true) {

                // url and command are stored with the full envelope, so a resend replays the info
                // snapshot taken at construction, not current values.
                DBStore.getInstance(SkyGameSDK.context).addOneData(url, command, requestJson.toString());
            }

            // 回调
            mHttpCallBackListener.onException("(" + StringValues.NETERROR[0] + ")" + StringValues.NETERROR[SdkLanguage.INDEX]);

            // 有网络
        } else {

            // Each callback of this wrapper logs the reply, saves the envelope when allowed, and
            // only then forwards to the caller's listener.
            httpDataRequest = new HttpDataRequest(SkyGameSDK.context, url, requestJson.toString(), new HttpCallBackListener() {
                @Override
                public void onException(String msg) {

                    // 打印返回信息
                    printLogData(msg);

                    // 保存发送失败的命令
                    if (isFailedNeedToSave == true) {

                        // The envelope is queued before the caller hears of the failure.
                        DBStore.getInstance(SkyGameSDK.context).addOneData(url, command, requestJson.toString());
                    }

                    // 返回异常
                    mHttpCallBackListener.onException(msg);
                }

                // SkyResend.send runs after the caller's handler returns, so stored requests are
                // retried only after some live request completes.
                @Override
                public void onCompleted(String data) {

                    // 打印返回信息
                    printLogData(data);

                    // 保存发送失败的命令
                    if (data == null || data.equals("")) {

                        // A null or empty reply counts as failed for saving, yet it is still
                        // passed to the caller through onCompleted, so callers must handle empty
                        // data.
                        if (isFailedNeedToSave == true) {

                            DBStore.getInstance(SkyGameSDK.context).addOneData(url, command, requestJson.toString());
                        }
                    }

                    // 返回数据
                    mHttpCallBackListener.onCompleted(data);

                    // 发送补传
                    SkyResend.send();
                }
            }, RC4_KEY);
        }
    }

    /**
     * 打印返回信息
     * @param data
     */
    private void printLogData(String data) {
        GLog.d(data);
    }

    /**
     * 生成发送数据
     * @return
     */
    private JSONObject createRequestJson() {

        // Keys go in as command, optional parameter, then the five info snapshots read at this
        // moment.
        JSONObject json = new JSONObject();

        try {
            json.put("command", command);

            // A null parameterJson leaves the parameter key out entirely.
            if (parameterJson != null) {
                json.put("parameter", parameterJson);
            }

            json.put("gameinfo", GameInfo.getInstance().toJSON());
            json.put("sdkinfo", SdkInfo.getInstance().toJSON());
            json.put("serviceinfo", ServiceInfo.getInstance().toJSON());
            json.put("accountinfo", AccountInfo.getInstance().toJSON());
            json.put("deviceinfo", DeviceInfo.getInstance().toJSON());

        } catch (JSONException e) {

            // On JSONException the partly filled object is still returned, so the request goes out
            // with whatever keys were added before the failure.
            e.printStackTrace();

            printLogData(e.getMessage());
        }

        return json;
    }
}
