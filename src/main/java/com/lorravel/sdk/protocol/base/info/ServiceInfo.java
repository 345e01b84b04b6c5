/*
 * Keeps four server-assigned values in memory, loaded from a preferences file at first use.
 * Setters change only memory until save writes all four in one commit. toJSON sends the in-memory
 * values, so unsaved changes are included.
 */
package com.lorravel.sdk.protocol.base.info;

import android.content.SharedPreferences;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.util.GLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器分配的信息（initialize返回的initinfo），保存在SharedPreferences中
 */
public class ServiceInfo {

    static final String FILENAME = "skyline_serviceinfo";

    private static ServiceInfo instance = null;

    String activeTime;
    String dvk;
    String uid;
    String gamestatus;

    public static synchronized ServiceInfo getInstance() {
        if (instance == null) {
            instance = new ServiceInfo();
        }
        return instance;
    }

    /**
     * 构造时读取上次保存的值，没有时为""
     */
    private ServiceInfo() {
        SharedPreferences sp = SkyGameSDK.context.getSharedPreferences(FILENAME, 0);
        activeTime = sp.getString("activetime", "");
        dvk = sp.getString("dvk", "");
        uid = sp.getString("uid", "");
        gamestatus = sp.getString("gamestatus", "");
    }

    /**
     * Writes every field, not only the changed ones; a field set to null has its key removed, so
     * the next load reads it back as "".
     */
    public void save() {
        SharedPreferences.Editor editor = SkyGameSDK.context.getSharedPreferences(FILENAME, 0).edit();
        editor.putString("activetime", activeTime);
        editor.putString("dvk", dvk);
        editor.putString("uid", uid);
        editor.putString("gamestatus", gamestatus);
        editor.commit();
        // Logged only when SkyGameSDK.DEBUGMODE is true, because GLog checks that flag.
        GLog.d("保存ServiceInfo dvk=" + dvk + " uid=" + uid);
    }

    public String getDvk() {
        return dvk;
    }

    public String getUid() {
        return uid;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public void setDvk(String dvk) {
        this.dvk = dvk;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGamestatus(String gamestatus) {
        this.gamestatus = gamestatus;
    }

    /**
     * A null field, possible after a setter call with null, leaves its key out, since
     * JSONObject.put with null removes the mapping.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("dvk", dvk);
            json.put("uid", uid);
            json.put("activetime", activeTime);
            json.put("gamestatus", gamestatus);
        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }
        return json;
    }
}
