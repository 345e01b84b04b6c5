/*
 * Helpers for the SDK's drawn UI: screen scaling against a 720-wide design, asset images, rounded
 * background shapes, color constants and a connectivity check.
 */
package com.lorravel.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class SkyUiUtils {

    // assets下的图标目录
    public static final String SkyIconPath = "skylinepub/icon/";

    public static final String SharedPreferences_skyline_accountlist = "skyline_accountlist";

    public static final int Color_black = 0xFF000000;
    public static final int Color_white = 0xFFFFFFFF;
    public static final int Color_blue = 0xFF1E88E5;
    /**
     * The value is ARGB: alpha 0x80 is 128 of 255, so this is black at about half opacity.
     */
    public static final int Color_HalfTransparent = 0x80000000;

    /**
     * 按720x1280设计图的缩放比例（取屏幕短边），1080宽的屏幕为1.5
     */
    public static float getScale(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the shorter side, so orientation does not matter: 720x1280 gives 1.0 and 480x800
        // gives about 0.667.
        return Math.min(dm.widthPixels, dm.heightPixels) / 720f;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 从assets读取图片，失败返回null
     */
    public static Drawable getMyDrable(Context context, String path) {
        Drawable drawable = null;
        try {
            InputStream is = context.getAssets().open(path);
            // The result is also null if the bytes are not a decodable image.
            drawable = Drawable.createFromStream(is, null);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }
        return drawable;
    }

    public static Drawable createRoundedWhiteBackBround(int width, int height) {
        return createRoundedWhiteBackBround(width, height, Color_white);
    }

    public static Drawable createRoundedWhiteBackBround(int width, int height, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is a tenth of the shorter side, e.g. 300x100 gives 10 px; the color argument
        // overrides the white default.
        drawable.setCornerRadius(Math.min(width, height) / 10f);
        drawable.setSize(width, height);
        return drawable;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, and also when one exists but is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
