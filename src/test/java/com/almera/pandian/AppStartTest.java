/*
 * Robolectric tests of how MainUi starts against ConfigServer and SqlServerStandIn. On the normal
 * path, start opens ActivityLogin and fills MainUi's static SQL and printer settings; a higher
 * versionCode on ConfigServer shows an update dialog instead. Both tests poll, sleeping and idling
 * the main looper, because the config reply does not arrive within setup(). Static fields outlive
 * a test, so setup and teardown reset the ones these tests change.
 */
package com.almera.pandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import standin.config.ConfigServer;
import standin.sqlserver.SqlServerStandIn;

/**
 * MainUi asks the config back end (the stand-in) for its settings at start, keeps the SQL templates and opens the login
 * screen, or offers the update when the back end has a newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startStandIns() throws Exception {
        SqlServerStandIn.start();
        ConfigServer.start();
        // Cleared so that a value left by another test cannot change how MainUi starts.
        MainUi.curUserId = "";
    }

    @After
    public void resetVersion() {
        // versionCode is static, so the 2 set by the update test would otherwise carry into later
        // tests.
        ConfigServer.versionCode = 1;
    }

    @Test
    public void startKeepsTheTemplatesAndOpensLogin() throws Exception {
        // Emptied first, so finding __where__ later proves that the start filled it.
        MainUi.check_kc_sql = "";
        MainUi main = Robolectric.buildActivity(MainUi.class).setup().get();
        Intent next = null;
        // Polls up to 200 rounds of 50 ms, about 10 s in all; idle runs whatever has been posted
        // to the paused main looper.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("no screen opened after the config reply", next);
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Properties dbinfo = new Properties();
        dbinfo.load(new InputStreamReader(
                ConfigServer.class.getResourceAsStream("dbinfo.properties"), StandardCharsets.UTF_8));
        // Each key in dbinfo.properties names a public static field of MainUi, read by reflection
        // with a null receiver; a missing field throws NoSuchFieldException and fails the test.
        for (String key : dbinfo.stringPropertyNames()) {
            assertEquals(key, dbinfo.getProperty(key), MainUi.class.getField(key).get(null));
        }
        assertTrue(MainUi.check_kc_sql.contains("__where__"));
        assertEquals("GBK", MainUi.printercode);
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        ConfigServer.versionCode = 2;
        MainUi main = Robolectric.buildActivity(MainUi.class).setup().get();
        AlertDialog dialog = updateDialog(null);
        assertTrue(dialog.isShowing());
        assertEquals(ConfigServer.updateContent, shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // 取消 closes the dialog and the app, and nothing is downloaded
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // at the next start 立即更新 hands the download address to the system
        main = Robolectric.buildActivity(MainUi.class).setup().get();
        // The old dialog is passed so the wait skips it, since getLatestAlertDialog keeps
        // returning it until a new one appears.
        dialog = updateDialog(dialog);
        Button update = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("立即更新", update.getText().toString());
        update.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(ConfigServer.updateUrl, download.getDataString());
    }

    /** The update dialog that follows the config reply, a new one after the dialog given. */
    private static AlertDialog updateDialog(AlertDialog before) throws InterruptedException {
        AlertDialog dialog = null;
        // Loops while nothing, or only the given dialog, has been shown, for at most 200 rounds of
        // 50 ms.
        for (int i = 0; i < 200 && (dialog == null || dialog == before); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("no update dialog after the config reply", dialog);
        assertTrue(dialog != before);
        return dialog;
    }
}
