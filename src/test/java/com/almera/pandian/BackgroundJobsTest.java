/*
 * Robolectric tests of the SDK's background work as seen in ConfigServer's log. They cover
 * lifecycle and login events, events kept in DBStore while offline and resent later, the retry
 * limit on failed resends, and a crash saved in one run and reported at the next start. Each test
 * records the log's length first and reads only what was appended after it, so lines from earlier
 * tests cannot satisfy a check. Reflection resets the DBStore and SkyGameSDK singletons where a
 * test needs them made again, and the polls go through Session.idleUntil.
 */
package com.almera.pandian;

import static com.almera.pandian.Session.click;
import static com.almera.pandian.Session.idleUntil;
import static com.almera.pandian.Session.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.db.DBStore;
import com.lorravel.sdk.protocol.base.SkyResend;
import com.lorravel.sdk.protocol.base.info.CrashLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.config.ConfigServer;
import standin.sqlserver.SqlServerStandIn;

/**
 * The jobs that run behind the screens: usage events, the offline queue with its resend, and the crash report, each
 * reaching the config stand-in, which logs statisticsevent and oncrash.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private static final String LOGIN = ActivityLogin.class.getName();

    private long mark;

    @Before
    public void startStandIns() throws Exception {
        SqlServerStandIn.start();
        ConfigServer.start();
        // Byte length at the start of the test; a missing file gives 0.
        mark = new File(ConfigServer.logPath).length();
    }

    /** What the config stand-in logged since the test began. */
    private String logged() {
        try {
            File log = new File(ConfigServer.logPath);
            byte[] all = log.exists() ? Files.readAllBytes(log.toPath()) : new byte[0];
            // mark is a byte offset, so decoding starts exactly where the earlier content ended.
            return new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String event(String name, String msg) {
        // Matches the event as it appears in the log, e.g. event("onPause", LOGIN) gives
        // "eventName":"onPause","msg":"com.almera.pandian.ActivityLogin".
        return "\"eventName\":\"" + name + "\",\"msg\":\"" + msg + "\"";
    }

    /** Starts the app through MainUi and returns the login screen it asks for, not yet built. */
    private static Intent start() throws Exception {
        MainUi.curUserId = "";
        MainUi main = Robolectric.buildActivity(MainUi.class).setup().get();
        return Session.nextStarted(main);
    }

    @Test
    public void screenAndLoginEventsReachTheBackEnd() throws Exception {
        Session.loginAsAdmin();
        ActivityController<ActivityLogin> again = Robolectric.buildActivity(ActivityLogin.class).setup();
        type(again.get(), R.id.text_user, "admin");
        // This is the wrong password for admin, so the login is expected to log the 密码错误！ message.
        type(again.get(), R.id.text_password, "321");
        click(again.get(), R.id.button_login);
        idleUntil(() -> logged().contains(event("onLogin", "密码错误！")));
        again.pause();
        idleUntil(() -> logged().contains(event("onPause", LOGIN)));

        String log = logged();
        assertTrue(log, log.contains("statisticsevent {\"event\":\"onresume\",\"data\":{}}"));
        assertTrue(log, log.contains(event("onResume", LOGIN)));
        // These events come from the first, successful login made in loginAsAdmin.
        assertTrue(log, log.contains(event("onLogin", "start")));
        assertTrue(log, log.contains(event("onLogin", "success")));
    }

    @Test
    public void eventKeptOfflineIsResentAfterTheNextRequest() throws Exception {
        Intent login = start();
        DBStore store = DBStore.getInstance(SkyGameSDK.context);
        // kept is the baseline, so the test tolerates rows left by earlier tests.
        long kept = store.getRecordCound();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the login screen's onResume event is stored in DBStore instead
        // of being sent.
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityController<ActivityLogin> screen = Robolectric.buildActivity(ActivityLogin.class, login).setup();
        idleUntil(() -> store.getRecordCound() == kept + 1);
        assertFalse(logged().contains(event("onResume", LOGIN)));

        shadowOf(cm).setActiveNetworkInfo(network);
        screen.pause();
        // Back online, the pause event is sent and the kept onResume row follows it, so the count
        // returns to kept and onResume appears after onPause in the log.
        idleUntil(() -> store.getRecordCound() == kept);
        String log = logged();
        int paused = log.indexOf(event("onPause", LOGIN));
        assertTrue(log, paused >= 0 && log.indexOf(event("onResume", LOGIN), paused) > paused);
    }

    @Test
    public void eventsKeptOfflineStayInTheAppsOwnFolderWithTheCardIn() throws Exception {
        Intent login = start();
        // the resend keeps the store it was made with; it is made before the swap below
        Class.forName(SkyResend.class.getName());
        Field made = DBStore.class.getDeclaredField("instance");
        made.setAccessible(true);
        DBStore was = DBStore.getInstance(SkyGameSDK.context);
        // the store is made anew, as at a start with the storage card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the singleton makes the next getInstance build a new store under the
        // mounted-card state.
        made.set(null, null);
        try {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            Robolectric.buildActivity(ActivityLogin.class, login).setup();
            idleUntil(() -> DBStore.getInstance(SkyGameSDK.context).getRecordCound() > 0);
            // The kept row must not land in a skyline_cache folder at the root of external
            // storage.
            assertFalse(new File(Environment.getExternalStorageDirectory(), "skyline_cache").exists());
        } finally {
            // Restores the old store so that later tests and SkyResend share it again.
            made.set(null, was);
        }
    }

    @Test
    public void failedResendsAreCountedAndTheRowDroppedPastTheLimit() throws Exception {
        Intent login = start();
        DBStore store = DBStore.getInstance(SkyGameSDK.context);
        long kept = store.getRecordCound();
        // the back end no longer answers at the address the event is sent to: it is kept and its resend fails
        SkyGameSDK.mServerUrl = MainUi.SERVERURL.replace("dosdk", "moved");
        ActivityController<ActivityLogin> screen = Robolectric.buildActivity(ActivityLogin.class, login).setup();
        SkyGameSDK.mServerUrl = MainUi.SERVERURL;
        // RETRAYTIMES counts the failed resends of the oldest row; each pause or resume below is
        // expected to raise it by one.
        idleUntil(() -> store.getRecordCound() == kept + 1 && store.getNextData().getRETRAYTIMES() == 1);
        long id = store.getNextData().getID();

        screen.pause();
        idleUntil(() -> store.getNextData().getRETRAYTIMES() == 2);
        screen.resume();
        idleUntil(() -> store.getNextData().getRETRAYTIMES() == 3);
        // The same row stays first in getNextData across retries.
        assertEquals(id, store.getNextData().getID());
        // the fourth failure is past the limit of three retries
        screen.pause();
        idleUntil(() -> store.getRecordCound() == kept);
    }

    @Test
    public void crashTextIsReportedAtTheNextStartAndCleared() throws Exception {
        // nanoTime makes the text unique, so a report from another run cannot match it.
        String text = "盘点崩溃 " + System.nanoTime();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(text);
        });
        // The exception reaches the default uncaught handler, which is expected to save it under
        // CrashLog's file and key.
        worker.start();
        worker.join();
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences(CrashLog.FILENAME, 0);
        assertTrue(saved.getString(CrashLog.KEY, "").contains(text));

        // the next start is a new process, where the SDK is made again with the new MainUi
        Field sdk = SkyGameSDK.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        // With instance set to null, start builds the SDK again, which reads the saved crash and
        // sends it as oncrash.
        sdk.set(null, null);
        start();
        // The report starts with the first line of the stack trace, which holds the exception
        // class and message.
        idleUntil(() -> logged().contains("oncrash {\"errorinfo\":\"java.lang.IllegalStateException: " + text));
        assertEquals("", CrashLog.getLog());
        assertEquals("", saved.getString(CrashLog.KEY, ""));
    }
}
