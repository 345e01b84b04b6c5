/*
 * Tests for the network tools (ping, traceroute and URL loading), opened from their buttons on the
 * settings screen and run against 127.0.0.1. Each tool shows a progress dialog while it works;
 * done() waits for that dialog to close, and pingEnded() waits for ping's final line so that no
 * reply reaches a later test.
 */
package com.almera.pandian;

import static com.almera.pandian.Session.click;
import static com.almera.pandian.Session.text;
import static com.almera.pandian.Session.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lorsalio.netTools.PingActivity;
import com.lorsalio.netTools.TracerouteActivity;
import com.lorsalio.netTools.UrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The network tools, each opened from its button on the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class NetToolsTest {

    /** Opens a tool from its button on the settings screen. */
    private static Activity tool(int button, Class<? extends Activity> type) throws InterruptedException {
        // A fresh settings screen is built on each call, and Session.open returns the tool
        // activity that the click started.
        ActivitySettingDbParms settings = Robolectric.buildActivity(ActivitySettingDbParms.class).setup().get();
        click(settings, button);
        return Session.open(settings, type);
    }

    /** Waits until the tool's progress dialog is closed. */
    private static void done() throws InterruptedException {
        // Relies on the latest dialog being the tool's progress dialog.
        Session.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits for ping's last line, so that no reply reaches a later test. */
    private static void pingEnded(Activity ping) throws InterruptedException {
        // (?s) lets the dot match newlines, so the output matches once its last line holds ping's
        // "mdev = " summary or the 失败 failure text.
        Session.idleUntil(() -> text(ping, R.id.ping_result).matches("(?s).*(mdev = |失败).*"));
    }

    @Test
    public void pingFromTheSettingsShowsTheReplies() throws Exception {
        ActivitySettingDbParms settings = Robolectric.buildActivity(ActivitySettingDbParms.class).setup().get();
        // The IP typed on the settings screen is passed on to the ping screen, as the next
        // assertion shows.
        type(settings, R.id.text_ip, "127.0.0.1");
        click(settings, R.id.button_ping);
        PingActivity ping = Session.open(settings, PingActivity.class);
        assertEquals("127.0.0.1", text(ping, R.id.ping_ip));
        // Advances the main looper clock by 50 ms so the delayed work of the ping can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        pingEnded(ping);
        assertTrue(text(ping, R.id.ping_result), text(ping, R.id.ping_result).contains("bytes from 127.0.0.1"));
    }

    @Test
    public void pingDialogIsClosedWhenTheScreenIsDestroyed() throws Exception {
        // Built directly with an "ip" extra instead of being opened from the settings screen.
        PingActivity ping = Robolectric.buildActivity(PingActivity.class, new Intent().putExtra("ip", "127.0.0.1")).setup().get();
        ping.findViewById(R.id.ping_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // destroyed before the first reply is shown
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(ping);
        // Destroying the screen before the first reply closes the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Even after destroy, the ping runs to its end before the test finishes.
        pingEnded(ping);
    }

    @Test
    public void tracerouteShowsTheHopsOrTheFailure() throws Exception {
        Activity trace = tool(R.id.button_traceroute, TracerouteActivity.class);
        type(trace, R.id.traceroute_ip, "127.0.0.1");
        click(trace, R.id.traceroute_btn);
        done();
        String hops = text(trace, R.id.traceroute_result);
        assertTrue(hops, hops.startsWith("traceroute to 127.0.0.1") && hops.matches("(?s).*\n 1 .*127\\.0\\.0\\.1.*"));

        type(trace, R.id.traceroute_ip, "");
        click(trace, R.id.traceroute_btn);
        done();
        // An empty target ends in a failure line closed by "\r\n".
        assertTrue(text(trace, R.id.traceroute_result).endsWith("traceroute 失败\r\n"));
    }

    @Test
    public void urlIsLoadedOrRefusedWhenEmpty() throws Exception {
        Activity url = tool(R.id.button_url, UrlActivity.class);
        type(url, R.id.url_ip, "www.server.example:8000/route.aspx");
        click(url, R.id.url_btn);
        done();
        assertEquals("http://www.server.example:8000/route.aspx",
                shadowOf((WebView) url.findViewById(R.id.url_show)).getLastLoadedUrl());

        type(url, R.id.url_ip, "");
        click(url, R.id.url_btn);
        done();
        // An empty URL is refused with a toast.
        assertEquals("URL不能为空!", ShadowToast.getTextOfLatestToast());
    }
}
