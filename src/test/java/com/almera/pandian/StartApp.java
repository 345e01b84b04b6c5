/*
 * One test that runs the app as a launcher would and prints what shows, for reading and not for
 * asserting. It polls the main looper until MainUi starts another activity or a dialog appears. It
 * then builds that activity, or keeps MainUi if none was started, and prints the visible text of
 * its window and of any showing dialog.
 */
package com.almera.pandian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.account.AccountServer;
import standin.config.ConfigServer;
import standin.paygate.PayGate;
import standin.sqlserver.SqlServerStandIn;

/**
 * The start: it starts the SQL Server, config back-end, account server and pay gateway stand-ins on loopback, and
 * Robolectric hosts the app: it launches MainUi as the launcher would, starts the activity the app asks for, and
 * prints the screen that shows and what it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SqlServerStandIn.start();
        ConfigServer.start();
        AccountServer.start();
        PayGate.start();
        Activity screen = Robolectric.buildActivity(MainUi.class).setup().get();
        Intent next = null;
        // The loop waits at most 200 × 50 ms, about 10 s, and stops early on a started intent or
        // on any dialog.
        for (int i = 0; i < 200 && next == null && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            // The sleep gives background threads time, and idle then runs what they posted to the
            // main thread.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        if (next != null) {
            // Only the first started activity is followed. It is built from the started intent so
            // its extras reach it, and asSubclass throws if the class is not an Activity.
            screen = (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        System.out.println("== Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return one already dismissed, and isShowing leaves that one out.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Views that are not VISIBLE are skipped with their whole subtree. Buttons and EditTexts are
     * printed too, as TextView subclasses, with any hint in parentheses, and the indent stays the
     * same at every depth.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            System.out.println(indent + v.getClass().getSimpleName() + ": "
                    + t.getText() + (t.getHint() != null ? " (" + t.getHint() + ")" : ""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent);
            }
        }
    }
}
