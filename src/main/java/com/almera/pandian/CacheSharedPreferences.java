/*
 * Static helpers that keep bill data as strings in one private preferences file, keyed by a
 * caller-chosen class name. Each class name owns two entries: the raw list under the name itself,
 * and a small JSON object with client id and name under the name plus "_main". Deletes store an
 * empty string instead of removing the key, so getters report "" both for never saved and for
 * deleted entries. Every write uses commit and so finishes on the calling thread before returning.
 */
package com.almera.pandian;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorravel.sdk.util.GLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheSharedPreferences {

    private static SharedPreferences getShareUserPreferences(Context context) {
        // The file name is the package name plus a fixed suffix, so every caller shares one file
        // and entries are kept apart only by key.
        return context.getSharedPreferences(context.getPackageName() + "_billchche", Context.MODE_PRIVATE);
    }

    public static void saveBillList(Context context, String classname, String data) {
        SharedPreferences sharedPreferences = getShareUserPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(classname, data);
        editor.commit();
        GLog.d("saveBillList " + data);
    }

    public static String getBillList(Context context, String classname) {
        SharedPreferences sharedPreferences = getShareUserPreferences(context);
        // Returns "" when the key is absent or was cleared by deleteBillList.
        return sharedPreferences.getString(classname, "");
    }

    public static void deleteBillList(Context context, String classname) {
        SharedPreferences sharedPreferences = getShareUserPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes "" rather than removing the key, which getBillList cannot tell apart from a key
        // that was never saved.
        editor.putString(classname, "");
        editor.commit();
    }

    public static void saveBillClient(Context context, String classname, String id, String name) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            GLog.d("saveBillClient\n" + json.toString());
            SharedPreferences sharedPreferences = getShareUserPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Replaces any earlier client for this class name; if a put above throws, nothing is
            // written and the old entry stays.
            editor.putString(classname + "_main", json.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void deleteBillClient(Context context, String classname) {
        SharedPreferences sharedPreferences = getShareUserPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(classname + "_main", "");
        editor.commit();
    }

    public static String getClientId(Context context, String classname) {
        SharedPreferences sharedPreferences = getShareUserPreferences(context);
        String jStr = sharedPreferences.getString(classname + "_main", "");
        GLog.d("getClientId\n" + jStr);
        // An empty entry skips parsing, so the result is "" when no client was saved or it was
        // deleted.
        if (!jStr.equals("")) {
            try {
                JSONObject json = new JSONObject(jStr);
                // With a stored {"id":"7","name":"A"} this returns "7"; malformed text or a
                // missing "id" throws JSONException and falls through to "".
                return json.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getClientName(Context context, String classname) {
        SharedPreferences sharedPreferences = getShareUserPreferences(context);
        String jStr = sharedPreferences.getString(classname + "_main", "");
        // Same empty check and fallback as getClientId, but reading the "name" field of the stored
        // object.
        if (!jStr.equals("")) {
            try {
                JSONObject json = new JSONObject(jStr);
                return json.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
