/*
 * Copies the output of a logcat child process, with a timestamp on each line, into a new file
 * under the app's external files directory, on a background thread. getInstance keeps the first
 * Context's log directory for the life of the process, and each start call launches another logcat
 * process that writes its own file.
 */
package com.lorravel.sdk;

import android.content.Context;

import com.lorravel.sdk.util.GLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SAVELOG为true时，把本进程的logcat保存到应用外部存储的log目录
 */
public class LogcatHelper {

    private static LogcatHelper instance = null;
    private File logDir;

    private LogcatHelper(Context context) {
        logDir = context.getExternalFilesDir("log");
    }

    public static LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    public void start() {
        new Thread() {
            public void run() {
                try {
                    Process process = Runtime.getRuntime().exec("logcat -v time");
                    InputStream is = process.getInputStream();
                    FileOutputStream fos = new FileOutputStream(new File(logDir, "logcat_" + System.currentTimeMillis() + ".log"));
                    byte[] buf = new byte[1024];
                    int len;
                    // Without -d, logcat keeps streaming, so read returns -1 only when the logcat
                    // process ends; flushing after each chunk keeps the file current until then.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        fos.flush();
                    }
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    GLog.d(e.getMessage());
                }
            }
        }.start();
    }
}
