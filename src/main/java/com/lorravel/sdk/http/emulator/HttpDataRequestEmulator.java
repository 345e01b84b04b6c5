/*
 * Answers SDK requests locally with canned JSON and makes no network call, reporting to the same
 * HttpCallBackListener a real request would use. requestEmulator parses the posted text, reads its
 * command field and hands it to routeCommand. routeCommand builds a response holding code, msg and
 * result, then passes its text to onCompleted. Each path ends in exactly one callback, onCompleted
 * or onException, called synchronously on the caller's thread. Unparseable input, a missing
 * command and an unknown command all go to onException.
 */
package com.lorravel.sdk.http.emulator;

import com.lorravel.sdk.http.HttpCallBackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataRequestEmulator {

    /**
     * 模拟请求
     * @param postData java.lang.String
     * @param mHttpCallback com.lorravel.sdk.http.HttpCallBackListener
     */
    public static void requestEmulator(String postData, HttpCallBackListener mHttpCallback) {

        try {

            // Text that is not a JSON object throws JSONException, which the catch below turns
            // into an onException message carrying the parser's text.
            JSONObject requestJson = new JSONObject(postData);
            // has() is checked first because getString throws on a missing key, so absence gets
            // its own message rather than the generic parse error.
            if (requestJson.has("command")) {

                String command = requestJson.getString("command");
                routeCommand(command, requestJson, mHttpCallback);

            } else {

                mHttpCallback.onException("request中没找到command字段");
            }

        } catch (JSONException e) {

            e.printStackTrace();
            mHttpCallback.onException("解析request出错：" + e.getMessage());
        }
    }

    /**
     * Matches the exact, case-sensitive command text, so "Initialize" falls through to the final
     * else; responseJson and resultJson are new on each call, so nothing carries over between
     * requests.
     */
    private static void routeCommand(String command, JSONObject requestJson, HttpCallBackListener mHttpCallback) {

        JSONObject responseJson = new JSONObject();
        JSONObject resultJson = new JSONObject();

        if (command.equals("initialize")) {

            try {

                resultJson.put("dvk", "100001");
                resultJson.put("uid", "800001");
                // activetime is the current epoch milliseconds as a string and changes on every
                // call, while dvk and uid are fixed.
                resultJson.put("activetime", "" + System.currentTimeMillis());

                // code is the string "0", not a number, so readers of this response compare it as
                // text.
                responseJson.put("code", "0");
                responseJson.put("msg", "初始化成功");
                responseJson.put("result", resultJson);
                mHttpCallback.onCompleted(responseJson.toString());

            } catch (JSONException e) {

                e.printStackTrace();
                mHttpCallback.onException("生成返回信息时出错！");
            }

        } else if (command.equals("guestlogin")) {

            try {

                // guestlogin and skylogin build identical results; only timestamp changes between
                // calls, set from the clock, while lastlogintime is a fixed value.
                resultJson.put("dvk", "99640e77-e2c4-53b0-8cd6-46c9a4c0ea5e");
                resultJson.put("bounduid", "100032");
                resultJson.put("accountid", "10001");
                resultJson.put("accountname", "demouser");
                resultJson.put("accounttype", "1");
                resultJson.put("boundemail", "demouser@mail.example");
                resultJson.put("boundmobile", "");
                resultJson.put("timestamp", "" + System.currentTimeMillis());
                resultJson.put("sign", "");
                resultJson.put("stauts", "0");
                resultJson.put("lastlogintime", "1437617054");

                responseJson.put("code", "0");
                responseJson.put("msg", "登录成功");
                responseJson.put("result", resultJson);
                mHttpCallback.onCompleted(responseJson.toString());

            } catch (JSONException e) {

                e.printStackTrace();
                mHttpCallback.onException("生成返回信息时出错！");
            }

        } else if (command.equals("skylogin")) {

            try {

                resultJson.put("dvk", "99640e77-e2c4-53b0-8cd6-46c9a4c0ea5e");
                resultJson.put("bounduid", "100032");
                resultJson.put("accountid", "10001");
                resultJson.put("accountname", "demouser");
                resultJson.put("accounttype", "1");
                resultJson.put("boundemail", "demouser@mail.example");
                resultJson.put("boundmobile", "");
                resultJson.put("timestamp", "" + System.currentTimeMillis());
                resultJson.put("sign", "");
                resultJson.put("stauts", "0");
                resultJson.put("lastlogintime", "1437617054");

                responseJson.put("code", "0");
                responseJson.put("msg", "登录成功");
                responseJson.put("result", resultJson);
                mHttpCallback.onCompleted(responseJson.toString());

            } catch (JSONException e) {

                e.printStackTrace();
                mHttpCallback.onException("生成返回信息时出错！");
            }

        } else if (command.equals("statisticsevent")) {
            // statisticsevent reports success with an empty result object.
            try {

                responseJson.put("code", "0");
                responseJson.put("msg", "成功");
                responseJson.put("result", new JSONObject());
                mHttpCallback.onCompleted(responseJson.toString());
            } catch (JSONException e) {

                e.printStackTrace();
                mHttpCallback.onException("生成返回信息时出错！");
            }

        } else {

            // Any command without a branch above reaches here, and the message names that command.
            mHttpCallback.onException("没找到 " + command + " 的处理程序");
        }



    }

}
