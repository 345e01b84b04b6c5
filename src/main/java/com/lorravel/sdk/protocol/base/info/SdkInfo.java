/*
 * Serializes the SDK's product, version and UI type, read from SkyGameSDK's static fields, into
 * JSON.
 */
package com.lorravel.sdk.protocol.base.info;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.util.GLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK信息
 */
public class SdkInfo {

    // SDK产品编号
    public static final int VI = 1;

    private static SdkInfo instance = null;

    public static synchronized SdkInfo getInstance() {
        if (instance == null) {
            instance = new SdkInfo();
        }
        return instance;
    }

    private SdkInfo() {
    }

    /**
     * The class holds no fields of its own, so each call reflects SkyGameSDK's current values;
     * product id and version code go out as strings.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("productid", "" + SkyGameSDK.SDKPRODUCTID);
            json.put("versionname", SkyGameSDK.VersionName);
            json.put("versioncode", "" + SkyGameSDK.VersionCode);
            json.put("uitype", SkyGameSDK.SDKUITYPE);
        } catch (JSONException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }
        return json;
    }
}
