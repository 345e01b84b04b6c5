package com.almera.pandian;

import static com.almera.pandian.Session.click;
import static com.almera.pandian.Session.message;
import static com.almera.pandian.Session.text;
import static com.almera.pandian.Session.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.protocol.base.info.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.sqlserver.SqlServerStandIn;

/** The 设置 tab: the database settings typed, fetched from the back end or scanned, and what the device shows. */
@RunWith(RobolectricTestRunner.class)
public class SettingDbParmsTest {

    @Before
    public void openApp() throws Exception {
        Session.openApp();
    }

    @After
    public void restart() throws Exception {
        Session.restart();
    }

    private static ActivitySettingDbParms settings() {
        // Each call builds and sets up a new activity, so its fields hold what it loads when
        // created, not what an earlier screen showed.
        return Robolectric.buildActivity(ActivitySettingDbParms.class).setup().get();
    }

    /**
     * The expected values come first, as assertEquals wants, so a failure reports them against
     * what the field shows.
     */
    private static void assertFields(ActivitySettingDbParms screen, String ip, String db, String pwd) {
        assertEquals(ip, text(screen, R.id.text_ip));
        assertEquals(db, text(screen, R.id.text_dbname));
        assertEquals(pwd, text(screen, R.id.text_password));
    }

    @Test
    public void savedSettingsAreWhatTheNextQueryUses() throws Exception {
        ActivitySettingDbParms screen = settings();
        type(screen, R.id.text_ip, "127.0.0.1:1433");
        type(screen, R.id.text_dbname, "ydpmsdb_dj_book");
        // A wrong password is still saved with the success message; the failure only shows at the
        // login below.
        type(screen, R.id.text_password, "wrong");
        click(screen, R.id.button_save);
        assertEquals("参数设置成功,请重启APP", message());
        Session.login("admin", "123");
        String error = message();
        // The message is passed as the assertion text, so a failure shows what actually came back.
        assertTrue(error, error.startsWith("code=-3 ") && error.contains("Login failed for user 'sa'"));

        Session.restart();
        // Only the password is retyped: ip and dbname stay in this screen's fields and are saved
        // again with it, and the final check expects them unchanged.
        type(screen, R.id.text_password, SqlServerStandIn.PASSWORD);
        click(screen, R.id.button_save);
        // The save confirmation is read here and not checked.
        message();
        ActivityLogin login = Session.login("admin", "123");
        Session.idleUntil(login::isFinishing);
        assertFields(settings(), "127.0.0.1:1433", "ydpmsdb_dj_book", SqlServerStandIn.PASSWORD);
    }

    @Test
    public void getAndScanFillTheFieldsAndSaveThem() throws Exception {
        ActivitySettingDbParms screen = settings();
        type(screen, R.id.edMobile, "13800000001");
        click(screen, R.id.buttonGetDbSetting);
        assertEquals("参数设置成功,请重启APP", message());
        assertFields(screen, "127.0.0.1", "ydpmsdb_dj_book", SqlServerStandIn.PASSWORD);
        assertFields(settings(), "127.0.0.1", "ydpmsdb_dj_book", SqlServerStandIn.PASSWORD);

        click(screen, R.id.button_scan);
        Session.scan(screen, Base64.getEncoder().encodeToString(
                "192.168.1.20:1433;ydpmsdb_yc_book;sa;pw9".getBytes(StandardCharsets.UTF_8)));
        assertEquals("参数设置成功,请重启APP", message());
        assertFields(settings(), "192.168.1.20:1433", "ydpmsdb_yc_book", "pw9");

        click(screen, R.id.button_scan);
        // A plain book barcode, which is not in that format, is refused, and the settings from the
        // previous scan stay as saved.
        Session.scan(screen, "9787000080011");
        assertEquals("不是数据库参数的二维码！", message());
        assertFields(settings(), "192.168.1.20:1433", "ydpmsdb_yc_book", "pw9");
    }

    @Test
    public void unknownOrMissingMobileAndPingWithoutIp() throws Exception {
        ActivitySettingDbParms screen = settings();
        type(screen, R.id.edMobile, "13900000009");
        click(screen, R.id.buttonGetDbSetting);
        assertEquals("手机号 13900000009 没有登记转移参数", message());
        assertEquals("", text(screen, R.id.text_ip));
        type(screen, R.id.edMobile, "");
        click(screen, R.id.buttonGetDbSetting);
        // An empty mobile gets its own prompt, which differs from the server's reply.
        assertEquals("请输入电脑上用于转移参数的手机号", message());
        click(screen, R.id.button_ping);
        assertEquals("请先设置IP", message());
        // With no ip set, ping only shows the prompt and starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void showsTheDeviceAndItsWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted so the device id set below can be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("00:11:22:33:44:66");
        shadowOf(info).setSSID("shop-wifi");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        // An RSSI of -40 is expected to show as the label 较强.
        shadowOf(info).setRssi(-40);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // The fakes are set up first, then the cached instances are cleared, then MainUi runs, and
        // only then is the screen built, so that it shows the values just faked.
        newProcess();
        Robolectric.buildActivity(MainUi.class).setup();
        ActivitySettingDbParms screen = settings();
        assertEquals("00:11:22:33:44:66", text(screen, R.id.text_mac));
        // The IMEI and the Android id appear in one field, separated by a newline.
        assertEquals("860000000000001\na1b2c3d4e5f60708", text(screen, R.id.text_imei));
        assertEquals("192.168.1.23", text(screen, R.id.text_mobileip));
        assertEquals("网络  shop-wifi  信号强度 较强", text(screen, R.id.tvwifissid));
        assertEquals("APP版本：1.0(1)", text(screen, R.id.tvappversion));
    }

    /** The app reads the device once per process, through the context MainUi gives the SDK: a new process does so again. */
    private static void newProcess() throws Exception {
        // getDeclaredField throws if a class has no field named instance, which fails the test.
        for (Class<?> type : new Class<?>[]{DeviceInfo.class, SkyGameSDK.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // For a static field the first argument of set is ignored, so this clears the cached
            // instance.
            instance.set(null, null);
        }
    }
}
