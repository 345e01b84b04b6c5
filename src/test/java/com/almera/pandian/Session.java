package com.almera.pandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almera.db.utils.DbConnection;
import com.jinyanmobile.Zxing.scan.CaptureActivity;
import com.lvrenyang.io.PosEx;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.config.ConfigServer;
import standin.sqlserver.SqlServerStandIn;

/**
 * What the job tests share: the app started through MainUi against the stand-ins, the database set in the settings
 * screen and the user logged in, as a user does it; and the steps a user takes on a screen.
 */
final class Session {
    static final String DB_URL = "jdbc:microsoft:sqlserver://127.0.0.1:1433;DatabaseName=ydpmsdb_dj_book";

    private Session() {
    }

    /** Starts the stand-ins, opens MainUi, sets the database IP in the settings screen and logs in as admin. */
    static MainUi loginAsAdmin() throws Exception {
        SqlServerStandIn.start();
        ConfigServer.start();
        MainUi.curUserId = "";
        MainUi main = Robolectric.buildActivity(MainUi.class).setup().get();
        Intent login = nextStarted(main);
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        saveDbSettings("127.0.0.1");
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class, login).setup().get();
        type(screen, R.id.text_user, "admin");
        type(screen, R.id.text_password, "123");
        click(screen, R.id.button_login);
        idleUntil(() -> screen.isFinishing());
        assertEquals("admin", MainUi.curUserId);
        return main;
    }

    /** A fresh start of the app: the stand-ins, MainUi, and the login it asks for left unopened. */
    static void openApp() throws Exception {
        SqlServerStandIn.start();
        ConfigServer.start();
        restart();
        nextStarted(Robolectric.buildActivity(MainUi.class).setup().get());
    }

    /** Types the user id and password into a new login screen and presses 登录; the screen is handed back. */
    static ActivityLogin login(String user, String password) {
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(screen, R.id.text_user, user);
        type(screen, R.id.text_password, password);
        click(screen, R.id.button_login);
        return screen;
    }

    /** Types an IP into the settings screen and saves it; the restart dialog is dismissed, not confirmed. */
    static void saveDbSettings(String ip) {
        ActivitySettingDbParms settings = Robolectric.buildActivity(ActivitySettingDbParms.class).setup().get();
        type(settings, R.id.text_ip, ip);
        click(settings, R.id.button_save);
        idle();
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * What a restart of the app clears: DbConnection's open connection (the next query connects with the saved
     * settings and looks up its shop again) and the logged-in user.
     */
    static void restart() throws Exception {
        Field con = DbConnection.class.getDeclaredField("con");
        con.setAccessible(true);
        if (con.get(null) != null) {
            ((Connection) con.get(null)).close();
        }
        MainUi.curCompanyId = "";
        MainUi.noFendian = true;
        MainUi.curUserId = "";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the worker threads and the main looper run until the condition holds (at most 10 s). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next activity the screen starts, waited for. */
    static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the next activity the screen starts. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens a screen from the sales menu (销售管理), with the printer already saved so prints go straight to it. */
    static <T extends Activity> T fromSalesMenu(int button, Class<T> type) throws InterruptedException {
        ActivityXiaoshouGuanli menu = Robolectric.buildActivity(ActivityXiaoshouGuanli.class).setup().get();
        click(menu, button);
        T screen = open(menu, type);
        new com.almera.printer.SavePrinter(screen).saveBtPrinter("00:11:22:33:44:55");
        return screen;
    }

    /** Opens a screen from the purchase menu (进销存 → 采购管理). */
    static <T extends Activity> T fromPurchaseMenu(int button, Class<T> type) throws InterruptedException {
        ActivityJinxiaocun menu = Robolectric.buildActivity(ActivityJinxiaocun.class).setup().get();
        click(menu, R.id.bt_caigouguanli);
        ActivityCaigouGuanli purchase = open(menu, ActivityCaigouGuanli.class);
        click(purchase, button);
        return open(purchase, type);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The camera stand-in opened by the screen reads this code. */
    static void scan(Activity from, String code) throws InterruptedException {
        CaptureActivity camera = open(from, CaptureActivity.class);
        ViewGroup content = camera.findViewById(android.R.id.content);
        LinearLayout root = (LinearLayout) content.getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(code);
        root.getChildAt(1).performClick();
        idle();
    }

    /** The text of the message box (AlertDialog) showing, waited for; it is then closed. */
    static String message() throws InterruptedException {
        Dialog box = dialog();
        box.dismiss();
        return shadowOf((android.app.AlertDialog) box).getMessage().toString();
    }

    /** The last dialog shown that is still showing, waited for. */
    static Dialog dialog() throws InterruptedException {
        Dialog[] shown = new Dialog[1];
        idleUntil(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (dialogs.get(i).isShowing() && !(dialogs.get(i) instanceof android.app.ProgressDialog)) {
                    shown[0] = dialogs.get(i);
                    return true;
                }
            }
            return false;
        });
        return shown[0];
    }

    /** The message of the alert that is showing, waited for; then its first button is pressed. */
    static String alert() throws InterruptedException {
        android.app.AlertDialog box = (android.app.AlertDialog) dialog();
        String message = shadowOf(box).getMessage().toString();
        box.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /** Answers the input box (MyDialog) that is showing. */
    static void answer(String text) throws InterruptedException {
        Dialog box = dialog();
        ((EditText) box.findViewById(R.id.edit_dialog_input)).setText(text);
        box.findViewById(R.id.edit_dialog_username_ok).performClick();
        idle();
    }

    /** What the printer stand-in printed, waited for, in the printer charset. */
    static String printed() throws InterruptedException {
        StringBuilder out = new StringBuilder();
        idleUntil(() -> out.append(new String(PosEx.takePrinted(), Charset.forName(MainUi.printercode))).length() > 0);
        return out.toString();
    }

    /** Runs a statement on the stand-in database, with parameters, as the store's staff would put data in. */
    static void sql(String sql, Object... params) throws Exception {
        try (Connection con = connect();
             PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            st.execute();
        }
    }

    private static Connection connect() throws Exception {
        Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
        return DriverManager.getConnection(DB_URL, "sa", "YOUR_DB_PASSWORD");
    }

    /** Rows of a query on the stand-in database, each as its column values. */
    static List<Object[]> rows(String sql, Object... params) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        try (Connection con = connect();
             PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    Object[] row = new Object[rs.getMetaData().getColumnCount()];
                    for (int c = 0; c < row.length; c++) {
                        row[c] = rs.getObject(c + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
