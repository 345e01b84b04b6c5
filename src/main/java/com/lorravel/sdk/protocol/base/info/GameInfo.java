/*
 * Reads the host app's package name and version from PackageManager once, in a lazily created
 * singleton, and exposes them through getters and toJSON.
 */
package com.lorravel.sdk.protocol.base.info;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.util.GLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用信息：包名与版本，取自SkyGameSDK.context的PackageInfo
 */
public class GameInfo {

    private static GameInfo instance = null;

    String packageName = "";
    int gameVersionCode = 0;
    String gameVersionName = "";

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized GameInfo getInstance() {
        if (instance == null) {
            instance = new GameInfo();
        }
        return instance;
    }

    private GameInfo() {
        packageName = SkyGameSDK.context.getPackageName();
        try {
            // Flags 0 asks for no extra data; if the package lookup fails, versionCode stays 0 and
            // versionName stays "".
            PackageInfo pi = SkyGameSDK.context.getPackageManager().getPackageInfo(packageName, 0);
            gameVersionCode = pi.versionCode;
            gameVersionName = pi.versionName == null ? "" : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }
    }

    public int getGameVersionCode() {
        return gameVersionCode;
    }

    public String getGameVersionName() {
        return gameVersionName;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("packagename", packageName);
            // versionCode is sent as a string, e.g. 12 becomes "12".
            json.put("versioncode", "" + gameVersionCode);
            json.put("versionname", gameVersionName);
        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }
        return json;
    }
}
