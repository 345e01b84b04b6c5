/*
 * Saves the stack trace of any uncaught exception to SharedPreferences under CrashLog's file and
 * key, then hands the exception on to the default handler that was installed before. init must run
 * first, because it supplies the Context used for the write and installs the singleton as the
 * thread default handler.
 */
package com.lorravel.sdk;

import android.content.Context;

import com.lorravel.sdk.protocol.base.info.CrashLog;
import com.lorravel.sdk.util.GLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：保存崩溃信息（下次initialize时由CrashLog读出上报），再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    static final String TAG = "CrashHandler";

    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // 重复init（如测试中每次新建Application）时不能把自己当作原处理器，否则无限递归
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        String log = sw.toString();
        GLog.d(TAG, log);
        // commit writes synchronously, so the text is on disk before the previous handler ends the
        // process; each crash overwrites the last saved one.
        mContext.getSharedPreferences(CrashLog.FILENAME, 0).edit().putString(CrashLog.KEY, log).commit();
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
