/*
 * Single entry point the game calls into: it holds global settings and shared static state (server
 * URL, context, timing marks, uid/timestamp/sign) and turns lifecycle and account calls into
 * protocol commands. initialize records the process start time, starts CmdInitialize and then
 * uploads any saved crash log. onResume and onPause bracket one foreground period, and onExit
 * measures the time since initialize. Most calls end in a CmdStatisticsEx event whose JSON body
 * carries numbers as strings.
 */
package com.lorravel.sdk;

import android.content.Context;

import com.lorravel.sdk.listener.SkyOnLoginListener;
import com.lorravel.sdk.protocol.base.info.AccountInfo;
import com.lorravel.sdk.protocol.base.info.CrashLog;
import com.lorravel.sdk.protocol.base.info.SdkInfo;
import com.lorravel.sdk.protocol.command.CmdListener;
import com.lorravel.sdk.protocol.command.impl.CmdCreateServoControlData;
import com.lorravel.sdk.protocol.command.impl.CmdInitialize;
import com.lorravel.sdk.protocol.command.impl.CmdReportErr;
import com.lorravel.sdk.protocol.command.impl.CmdStatisticsEx;
import com.lorravel.sdk.protocol.command.impl.CmdTransDbSettings;
import com.lorravel.sdk.util.GLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SkyGameSDK {
    public static String mServerUrl = "";
    public static final boolean PRINTREQUESTJSON = true;

    public static int SDKPRODUCTID = SdkInfo.VI;

    public static boolean DEBUGMODE = true;

    // =========================================================================================//
    // !!!如需获取调试日志，请把SAVELOG设为true!!!
    // =========================================================================================//
    public static boolean SAVELOG = false;
    public static String VersionName = "1.1.0";
    public static int VersionCode = 5;
    public static String SDKUITYPE = "TW";

    //采用单例模式，隐藏构造方法
    private static SkyGameSDK instance = null;
    /**
     * Static, so it is shared by every caller; it is assigned only when the first instance is
     * created.
     */
    public static Context context;

    private SkyOnLoginListener mSkyOnLoginListener = null;

    public static boolean isAllowthridpay = false;

    /**
     * Millisecond marks set by initialize and onResume; they stay 0 until those run, so onExit or
     * onPause called before them measure from the epoch.
     */
    private static long lifeStartTime = 0;
    private static long activityStartTime = 0;

    public static String uid = "";
    public static String timestamp = "";
    public static String sign = "";

    private SkyGameSDK(Context con) {
        context = con;
    }

    /**
     * Synchronized lazy singleton: the Context from the first call is kept and later arguments are
     * ignored.
     */
    public static synchronized SkyGameSDK getInstance(Context con) {
        if (instance == null) {
            instance = new SkyGameSDK(con);
        }
        return instance;

    }

    /**
     * SDK初始化，并上报已保存的崩溃日志
     */
    public void initialize(CmdListener getit, String serverurl) {
        // The URL is stored before the command is constructed, so it is already in the static
        // field when CmdInitialize starts.
        mServerUrl = serverurl;
        lifeStartTime = System.currentTimeMillis();
        new CmdInitialize(getit);
        checkCashLog();

    }

    /**
     * 加载配置参数
     */
    public void transDbSettings(CmdListener getit, String serverurl, String mobile) {
        mServerUrl = serverurl;
        new CmdTransDbSettings(getit, mobile);
    }

    public void createServoControlData(CmdListener getit, JSONObject parJson) {
        new CmdCreateServoControlData(getit).doSendCommand(parJson);
    }

    private void checkCashLog() {
        String retValue = CrashLog.getLog();
        // CrashLog.getLog must return a non-null string here; an empty string means no crash was
        // saved.
        if (retValue.isEmpty()) {
            GLog.d("没有崩溃日志");
        } else {
            // The log is reported first and cleared after, so it is removed only once the report
            // command has been issued.
            new CmdReportErr().doReportErr(retValue);
            CrashLog.clear();
            GLog.d(retValue);
        }

    }

    public void onResume() {
        // Marks the start of the foreground period that onPause measures.
        activityStartTime = System.currentTimeMillis();

        String formname_event = "onresume";

        new CmdStatisticsEx().doEvent(formname_event, null);
    }

    public void onPause() {
        // Integer division truncates to whole seconds: resumed at 10,000 ms and paused at 75,500
        // ms gives 65.
        long timelen = (System.currentTimeMillis() - activityStartTime) / 1000;

        JSONObject dataJson = new JSONObject();
        String formname_event = "onpause";
        try {
            dataJson.put("timelen", timelen + "");
            new CmdStatisticsEx().doEvent(formname_event, dataJson);

        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }

    }

    public void onExit() {
        // Seconds since initialize, truncated the same way as in onPause.
        long timelen = (System.currentTimeMillis() - lifeStartTime) / 1000;

        JSONObject dataJson = new JSONObject();
        String formname_event = "onexit";
        try {
            dataJson.put("timelen", timelen + "");
            new CmdStatisticsEx().doEvent(formname_event, dataJson);

        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }

    }

    public void setSkyOnLoginListener(SkyOnLoginListener skyOnLoginListener) {
        mSkyOnLoginListener = skyOnLoginListener;
    }

    public void setUserInfo(String gameserverid, String gamelevel, String gameroleid, String gamerolename) {
        // The four values are kept in the shared AccountInfo singleton before the same values are
        // sent as a setuserinfo event, so they are stored even if building the JSON fails.
        AccountInfo ai = AccountInfo.getInstance();
        ai.setGameServerID(gameserverid);
        ai.setGameLevel(gamelevel);
        ai.setGameRoleID(gameroleid);
        ai.setGameRoleName(gamerolename);
        JSONObject dataJson = new JSONObject();
        String formname_event = "setuserinfo";
        try {
            dataJson.put("gameserverid", gameserverid);
            dataJson.put("gamelevel", gamelevel);
            dataJson.put("gameroleid", gameroleid);
            dataJson.put("gamerolename", gamerolename);
            new CmdStatisticsEx().doEvent(formname_event, dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }

    }
}
