/*
 * Application subclass that, on process start, begins logcat capture only when SkyGameSDK.SAVELOG
 * is true and then installs CrashHandler with the application context.
 */
package com.lorravel.sdk;

import android.app.Application;

public class SKYApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        if (SkyGameSDK.SAVELOG) {
            LogcatHelper.getInstance(this).start();
        }
        //对所有未捕获的异常进行捕获
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }


}
