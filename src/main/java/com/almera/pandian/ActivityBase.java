/*
 * Base activity that keeps the screen on, logs screen on, off and unlock events, turns the back
 * key into a two-press exit prompt, and reports resume and pause events. onStop and onResume work
 * together through isActive: onStop clears it when the app's process no longer has foreground
 * importance, and the next onResume reports an onBackToFront event and sets it again. Subclasses
 * that override these lifecycle methods must call super to keep this bookkeeping, and to keep the
 * listener release in onDestroy.
 */
package com.almera.pandian;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.almera.application.ScreenListener;
import com.almera.util.EventLogReport;
import com.braverix.uart.BraverixBarcode;

import java.util.List;

public class ActivityBase extends Activity {
    ScreenListener mScreenListener;
    /**
     * Instance field, not shared between activities. It stays true until onStop finds the app out
     * of the foreground, and only onResume sets it back.
     */
    boolean isActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        // The listener created here is released in onDestroy. Each callback only writes a log
        // line.
        mScreenListener = new ScreenListener(this);
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {
                Log.d("lyx", "onUserPresent");
            }

            @Override
            public void onScreenOn() {
                Log.d("lyx", "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                Log.d("lyx", "onScreenOff");
            }
        });
    }

    // 上次按后退键的时间
    private long clickBackTime = 0;

    /**
     * Only the back key is consumed (returns true); any other key returns false without calling
     * super, leaving it to default handling. A clickBackTime of zero means there was no earlier
     * press. Example: a press at 10000 ms shows the toast and stores 10000. A press at 12000 ms is
     * 2000 ms later, so it opens the quit dialog. A press at 14000 ms instead would be 4000 ms
     * later, so the toast shows again and the stored time resets.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean decoded = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: // 后退
            // 3秒内再按一次后退键才弹出退出确认
            if (clickBackTime == 0
                    || System.currentTimeMillis() - clickBackTime > 3000) {
                displayToast("再按一次后退键退出程序");
                clickBackTime = System.currentTimeMillis();
            } else {
                openQiutDialog();
            }
            break;

        default:
            decoded = false;
            break;
        }
        return decoded;
    }

    public void displayToast(String test) {
        Toast.makeText(this, test, Toast.LENGTH_SHORT).show();
    }

    private void openQiutDialog() {
        new AlertDialog.Builder(this)

                .setTitle(R.string.app_name)
                // 停止本系统?
                .setMessage(R.string.quit)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The scanner's exit hook runs first because System.exit ends the
                                // process at once.
                                BraverixBarcode.getInstance().onExit();
                                System.exit(0); // 关闭系统退出程序
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is cleared only when no process of this package reports foreground importance
        // at the moment this activity stops.
        if (!isAppOnForeground()) {
            // app 进入后台
            Log.d("lyx", "记录当前已经进入后台");
            // 全局变量 isActive 设置为 false ，记录当前已经进入后台
            isActive = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("lyx", "onPause_base");
        // 统计启动界面
        EventLogReport.onEvent(this, "onPause", getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计启动界面
        EventLogReport.onEvent(this, "onResume", getClass().getName());
        // A false flag means onStop saw the app in the background. This resume is therefore
        // reported once as a return to the front before the flag is reset.
        if (!isActive) {
            // app 从后台唤醒，进入前台
            Log.d("lyx", "app 从后台唤醒，进入前台");
            EventLogReport.onEvent(this, "onBackToFront",
                    getClass().getName() + " app 从后台唤醒，进入前台");
            isActive = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("lyx", "onDestroy");
        // Undoes the registration made by begin in onCreate, so the listener does not outlive the
        // activity.
        mScreenListener.unregisterListener();
    }

    /**
     * Returns true only if a running process whose name equals the app package has
     * IMPORTANCE_FOREGROUND. A null process list yields false.
     */
    public boolean isAppOnForeground() {
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return isForeground;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

}
