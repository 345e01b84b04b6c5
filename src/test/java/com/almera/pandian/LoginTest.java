/*
 * Tests for ActivityLogin against the store database: each test opens the app, points it at the
 * local database with Session.saveDbSettings and logs in through the screen. A refusal leaves the
 * screen open and no user set, and success finishes the screen and sets MainUi.curUserId and
 * curUserName. The remote settings are cleared and the session restarted after each test, so that
 * a shop chosen by one test does not reach the next.
 */
package com.almera.pandian;

import static com.almera.pandian.Session.click;
import static com.almera.pandian.Session.login;
import static com.almera.pandian.Session.message;
import static com.almera.pandian.Session.text;
import static com.almera.pandian.Session.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ActivityLogin, opened by MainUi, checks the user against the store's database. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void openApp() throws Exception {
        Session.openApp();
    }

    @After
    public void forgetShop() throws Exception {
        MainUi.remotedbsettings = "";
        MainUi.remoteSettingFendian = "";
        Session.restart();
    }

    @Test
    public void rightPasswordLogsInAndIsRemembered() throws Exception {
        Session.saveDbSettings("127.0.0.1");
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(screen, R.id.text_user, "admin");
        type(screen, R.id.text_password, "123");
        // Ticking checksave makes the next login screen come up filled in, as checked below.
        click(screen, R.id.checksave);
        click(screen, R.id.button_login);
        Session.idleUntil(screen::isFinishing);
        assertEquals("admin", MainUi.curUserId);
        assertEquals("管理员", MainUi.curUserName);

        ActivityLogin next = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals("admin", text(next, R.id.text_user));
        assertEquals("123", text(next, R.id.text_password));
        assertTrue(((CheckBox) next.findViewById(R.id.checksave)).isChecked());
    }

    @Test
    public void wrongPasswordUnknownUserAndMissingShopAreRefused() throws Exception {
        // the back end's remote settings (used while no IP is set) name shop 99, which the database does not have
        MainUi.remotedbsettings = "127.0.0.1;ydpmsdb_dj_book;YOUR_DB_PASSWORD;99";
        // Shop 99 is missing from the database, so even the right password is refused.
        assertRefused(login("admin", "123"), "分店 99 不存在！");
        // Clears the shop-99 settings before the database IP is set for the next checks.
        forgetShop();

        Session.saveDbSettings("127.0.0.1");
        assertRefused(login("admin", "124"), "密码错误！");
        assertRefused(login("nobody", "123"), "用户不存在，请重新输入！");
    }

    @Test
    public void loginAfterTheServerDroppedTheConnectionConnectsAgainOnOk() throws Exception {
        Session.saveDbSettings("127.0.0.1");
        // A first login opens the app's connection, so the server has a session to end.
        Session.idleUntil(login("admin", "123")::isFinishing);
        // Resets the user, so the check at the end proves the second login set it again.
        MainUi.curUserId = "";
        // the server ends the app's session, as a restart of SQL Server does
        for (Object[] row : Session.rows("select SESSION_ID from INFORMATION_SCHEMA.SESSIONS where SESSION_ID <> session_id()"
                + " and SERVER is not null")) {
            Session.sql("call abort_session(?)", row[0]);
        }
        ActivityLogin screen = login("admin", "123");
        // The first try after the drop reports code −2; once that alert is answered, the login
        // goes through on a new connection.
        assertEquals("code=-2 连接中断，请检查网络后重试！", Session.alert());
        Session.idleUntil(screen::isFinishing);
        assertEquals("admin", MainUi.curUserId);
    }

    /**
     * A refused login shows its message, keeps the screen open and leaves curUserId empty.
     */
    private static void assertRefused(ActivityLogin screen, String why) throws Exception {
        assertEquals(why, message());
        assertFalse(screen.isFinishing());
        assertEquals("", MainUi.curUserId);
    }
}
