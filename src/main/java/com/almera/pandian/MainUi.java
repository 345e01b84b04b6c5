/*
 * Hosts the five-tab main screen and loads the server-side configuration that other screens read.
 * onCreate sets up the window, stores screen scale factors, network details and a device type in
 * static fields, starts the SDK against SERVERURL and builds the tabs. When the SDK reports
 * success through onSuccess, the dbinfo object fills the public static SQL templates and printer
 * settings. The installed version code is then compared with the server's, which either offers an
 * update or opens the login screen. Most state lives in public static fields, so other activities
 * can read it without a reference to this one.
 */
package com.almera.pandian;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.almera.application.RSBTBroadcastReceiver;
import com.almera.appupdate.UpdateApp;
import com.almera.pandian.diaobodan.ActivityDiaoBoDan;
import com.almera.util.MyUtils;
import com.almera.util.WlanUtil;
import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.protocol.base.info.GameInfo;
import com.lorravel.sdk.protocol.command.CmdListener;
import com.lorravel.sdk.util.GLog;
import com.braverix.uart.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends TabActivity, so each tab's content is a separate activity started from an Intent; the
 * annotation silences the deprecation warnings this brings.
 */
@SuppressWarnings("deprecation")
public class MainUi extends TabActivity implements TabHost.OnTabChangeListener,
        CmdListener {

    private TabHost mTabHost;
    private LayoutInflater mLayoutInflater;
    /**
     * Index of the tab last selected, written by onTabChanged.
     */
    private int mToTab;
    public static final String TAB_ITEM_1 = "tabItem1";
    public static final String TAB_ITEM_2 = "tabItem2";
    public static final String TAB_ITEM_3 = "tabItem3";
    public static final String TAB_ITEM_4 = "tabItem4";
    public static final String TAB_ITEM_5 = "tabItem5";

    /**
     * Device type set in onCreate: the newer scanner's version code when one is found, otherwise 0
     * when SystemUtil reports a mobile device and 1 when it does not.
     */
    public static int DEVICTYPE = 0;

    /**
     * Current company and user details, starting empty; goToLogin treats an empty curUserId as not
     * logged in.
     */
    public static String curCompanyId = "";
    public static String curCompanyPrintName = "";
    public static String curCompanyAddress = "";
    public static String curCompanyTel = "";
    public static String curUserId = "";
    public static String curUserName = "";

    /**
     * Scale factors copied from LyxPublicFunction in onCreate, before any tab is created.
     */
    public static float scaleX;
    public static float scaleY;


    /**
     * Device IP and connected Wi-Fi name, read through WlanUtil in onCreate.
     */
    public static String mobileIp = "";
    public static String wifiSsid = "";


    /**
     * String fields from here down to diaobodan_showbookdetailsql start empty, and all but
     * remoteSettingFendian are filled in onSuccess from the server's dbinfo object.
     * SelectBookActivity replaces __mCompanyId__ and __isbn__ in the four selectbook templates.
     */
    public static String public_getcompanyidsql = "";


    public static String piandian_updatesql = "";
    public static String piandian_queryBooksql = "";
    public static String piandian_queryPdBillNoisactivitysql = "";
    public static String piandian_queryPdBillNoishavebillsql = "";


    public static String searchbook_getPricesql = "";
    public static String searchbook_queryBooksql = "";

    public static String check_kc_sql = "";

    public static String lingshow_queryBookDetails = "";

    public static String pixiaotuihuo_querybooksql = "";
    public static String pixiaotuihuo_querybookdetailsql = "";
    public static String pixiaotuihuo_queryclientInfosql = "";
    public static String pixiaotuihuo_savesql = "";
    public static String pixiaotuihuo_delallsql = "";
    public static String pixiaotuihuo_readolddatasql = "";

    public static String selectbooksql = "";
    public static String selectbooksql_haveall = "";
    public static String selectbookforinputsql = "";
    public static String selectbookforinputsql_haveall = "";


    public static String caigoutuihuo_queryproviderInfosql = "";

    public static String diaobodan_queryfendanInfosql = "";

    public static String localdbsettings = "";
    public static String remotedbsettings = "";
    public static String remoteSettingFendian = "";


    public static boolean noFendian = true;


    public static String printers = "";
    public static String printercode = "";

    public static String lingshow_queryAllBookDetails = "";
    public static String lingshow_searchvipsql = "";

    public static String remote_send_sql = "";
    public static String pxth_historydiscountsql = "";

    public static String caigou_showbookdetailsql = "";

    public static String caigou_selectbooksql = "";
    public static String caigou_selectbooksql_haveall = "";
    public static String caigou_selectbookforinputsql = "";
    public static String caigou_selectbookforinputsql_haveall = "";


    public static String caigoutuihuo_showbookdetailsql = "";

    public static String diaobodan_showbookdetailsql = "";

    /**
     * Server endpoint passed to the SDK's initialize call in onCreate.
     */
    public static String SERVERURL = "http://mobile.bookstore.example:8080/pandianweb/dosdk";

    /**
     * -1 means MyUtils found no newer barcode scanner; any other value is copied into DEVICTYPE.
     */
    public static int newBarcodeScanDeviceVersionCode = -1;

    /**
     * Update dialog helper used by doUpdate.
     */
    UpdateApp updateApp;

    /**
     * SDK instance bound to this activity, created in onCreate and resumed in onResume.
     */
    SkyGameSDK skyGameSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, so that call comes first;
        // the flag keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);


        // Scale factors are stored here, before setUpView creates the tabs.
        LyxPublicFunction publicFunction = new LyxPublicFunction(this);
        scaleX = publicFunction.getScaleX();
        scaleY = publicFunction.getScaleY();


        updateApp = new UpdateApp();

        // The SDK receives both the context and this activity, which implements CmdListener
        // through onSuccess and onError below.
        skyGameSDK = SkyGameSDK.getInstance(this);
        skyGameSDK.initialize(this, SERVERURL);
        mLayoutInflater = LayoutInflater.from(this);


        mobileIp = WlanUtil.getIp(this);
        wifiSsid = WlanUtil.getConnectWifiSsid(this);

        // A newer scanner's version code takes priority, and only that case sets up
        // RSBTBroadcastReceiver; otherwise SystemUtil.isMobile chooses between 0 and 1.
        newBarcodeScanDeviceVersionCode = MyUtils.hasNewBarcodeScanDevice(this);
        if (newBarcodeScanDeviceVersionCode != -1) {
            DEVICTYPE = newBarcodeScanDeviceVersionCode;
            RSBTBroadcastReceiver.setDeviceParms(this);
        } else {
            if (SystemUtil.isMobile()) {
                DEVICTYPE = 0;
            } else {
                DEVICTYPE = 1;
            }
        }
        // Tabs are built last, after the static values above are in place.
        setUpView();
    }

    /**
     * Tab indexes 0 to 4 follow the addTab order: ActivitySearchBooks, ActivityPiliangPanDian,
     * ActivityJinxiaocun, ActivityDiaoBoDan, ActivitySettingDbParms.
     */
    protected void setUpView() {
        mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(this);

        TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec(TAB_ITEM_1);
        TabHost.TabSpec tabSpec2 = mTabHost.newTabSpec(TAB_ITEM_2);
        TabHost.TabSpec tabSpec3 = mTabHost.newTabSpec(TAB_ITEM_3);
        TabHost.TabSpec tabSpec4 = mTabHost.newTabSpec(TAB_ITEM_4);
        TabHost.TabSpec tabSpec5 = mTabHost.newTabSpec(TAB_ITEM_5);

        tabSpec1.setIndicator(getTabSpecView(R.drawable.home_icon_home,
                R.string.menu_searchbook))
                .setContent(new Intent(this, ActivitySearchBooks.class));

        tabSpec2.setIndicator(getTabSpecView(R.drawable.home_icon_route,
                R.string.menu_pandian))
                .setContent(new Intent(this, ActivityPiliangPanDian.class));

        tabSpec3.setIndicator(getTabSpecView(R.drawable.home_icon_route,
                R.string.menu_jinyanxiao))
                .setContent(new Intent(this, ActivityJinxiaocun.class));

        tabSpec4.setIndicator(getTabSpecView(R.drawable.home_icon_route,
                R.string.diaobodan))
                .setContent(new Intent(this, ActivityDiaoBoDan.class));

        tabSpec5.setIndicator(
                getTabSpecView(R.drawable.home_icon_persional,
                        R.string.menu_setting)).setContent(
                new Intent(this, ActivitySettingDbParms.class));


        mTabHost.addTab(tabSpec1);
        mTabHost.addTab(tabSpec2);
        mTabHost.addTab(tabSpec3);
        mTabHost.addTab(tabSpec4);
        mTabHost.addTab(tabSpec5);
    }

    /**
     * Builds one tab header from tab_indicator, a fifth of the screen wide so five tabs fill the
     * row. For example, 720 px gives 144 px per tab, and integer division drops remainders, so
     * 1082 px gives 216. The view is inflated without a parent, so its layout params are set here
     * explicitly.
     */
    private View getTabSpecView(int aDraRes, int aTextRes) {
        View aView = mLayoutInflater.inflate(R.layout.tab_indicator, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        aView.setLayoutParams(new LinearLayout.LayoutParams(screenW / 5,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ImageView aImageView = (ImageView) aView.findViewById(R.id.icon);
        aImageView.setImageResource(aDraRes);
        TextView aTextView = (TextView) aView.findViewById(R.id.title);
        aTextView.setText(aTextRes);
        return aView;
    }

    @Override
    public void onTabChanged(String tabId) {
        mToTab = mTabHost.getCurrentTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards each return to the foreground to the SDK.
        skyGameSDK.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process after this activity is destroyed, which also discards every
        // static field above, so the next launch starts from the initial values.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onError(int code, String msg) {
        // Only shows the code and message; neither the update check nor the login screen runs on
        // this path.
        Toast.makeText(this, code + " " + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * appversion and dbinfo must both be objects, or getJSONObject throws before any field is set.
     * Each dbinfo key is read with optString, so a missing key leaves its field as an empty string
     * instead of failing.
     */
    @Override
    public void onSuccess(JSONObject result, String message) {
        try {
            JSONObject versionJson = result.getJSONObject("appversion");
            Log.d("lyx", "versionJson=" + versionJson.toString());
            JSONObject json = result.getJSONObject("dbinfo");
            public_getcompanyidsql = json.optString("public_getcompanyidsql");


            piandian_updatesql = json.optString("piandian_updatesql");
            piandian_queryBooksql = json.optString("piandian_queryBooksql");
            piandian_queryPdBillNoisactivitysql = json.optString(
                    "piandian_queryPdBillNoisactivitysql");
            piandian_queryPdBillNoishavebillsql = json.optString(
                    "piandian_queryPdBillNoishavebillsql");


            searchbook_getPricesql = json.optString("searchbook_getPricesql");
            searchbook_queryBooksql = json.optString("searchbook_queryBooksql");


            pixiaotuihuo_querybooksql = json.optString("pixiaotuihuo_querybooksql");
            pixiaotuihuo_querybookdetailsql = json.optString(
                    "pixiaotuihuo_querybookdetailsql");
            pixiaotuihuo_queryclientInfosql = json.optString(
                    "pixiaotuihuo_queryclientInfosql");
            pixiaotuihuo_savesql = json.optString("pixiaotuihuo_savesql");
            pixiaotuihuo_delallsql = json.optString("pixiaotuihuo_delallsql");
            pixiaotuihuo_readolddatasql = json.optString(
                    "pixiaotuihuo_readolddatasql");

            selectbooksql = json.optString("selectbooksql");
            selectbooksql_haveall = json.optString("selectbooksql_haveall");
            selectbookforinputsql = json.optString("selectbookforinputsql");
            selectbookforinputsql_haveall = json.optString(
                    "selectbookforinputsql_haveall");


            caigoutuihuo_queryproviderInfosql = json.optString(
                    "caigoutuihuo_queryproviderInfosql");
            diaobodan_queryfendanInfosql = json.optString(
                    "diaobodan_queryfendanInfosql");


            lingshow_queryBookDetails = json.optString("lingshow_queryBookDetails");
            lingshow_queryAllBookDetails = json.optString("lingshow_queryAllBookDetails");
            lingshow_searchvipsql = json.optString("lingshow_searchvipsql");

            check_kc_sql = json.optString("check_kc_sql");
            remote_send_sql = json.optString("remote_send_sql");
            localdbsettings = json.optString("localdbsettings");
            remotedbsettings = json.optString("remotedbsettings");

            printers = json.optString("printers");
            printercode = json.optString("printercode");

            pxth_historydiscountsql = json.optString("pxth_historydiscountsql");

            caigou_showbookdetailsql = json.optString("caigou_showbookdetailsql");

            diaobodan_showbookdetailsql = json.optString("diaobodan_showbookdetailsql");

            caigou_selectbooksql = json.optString("caigou_selectbooksql");
            caigou_selectbooksql_haveall = json.optString("caigou_selectbooksql_haveall");
            caigou_selectbookforinputsql = json.optString("caigou_selectbookforinputsql");
            caigou_selectbookforinputsql_haveall = json.optString(
                    "caigou_selectbookforinputsql_haveall");


            caigoutuihuo_showbookdetailsql = json.optString("caigoutuihuo_showbookdetailsql");

            // Every template is stored before this check, so they are filled whether or not an
            // update is offered. Example: installed code 12 against server code 13 opens the
            // update dialog, while 13 against 13 goes to login. A missing versionCode throws into
            // the catch below.
            if (GameInfo.getInstance().getGameVersionCode() < versionJson.getInt("versionCode")) {
                doUpdate(versionJson);
            } else {
                goToLogin();
            }
        } catch (JSONException e) {
            GLog.d(e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Offers the update with the server's updateContent text and url. A missing key, or any
     * exception from ShowDialog, is caught and shown as a toast.
     */
    private void doUpdate(JSONObject versionJson) {
        try {
            updateApp.ShowDialog(this, versionJson.getString("updateContent"),
                    versionJson.getString("url"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens ActivityLogin only while curUserId is empty; otherwise does nothing.
     */
    private void goToLogin() {
        if (curUserId.equals("")) {
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
        }
    }
}
