/*
 * Static helpers used across the app. They cover date strings in fixed formats, a numeric check
 * and a UI-thread prompt. They also turn a JDBC ResultSet row or result into a map or JSON, reword
 * database errors, and build a remote SQL statement from a template in MainUi. The scanner helpers
 * pair up: hasNewBarcodeScanDevice yields version code 2 or 3, and beginNewScan sends the
 * broadcast action that matches the code held in MainUi.newBarcodeScanDeviceVersionCode.
 */
package com.almera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.almera.pandian.MainUi;
import com.lorravel.sdk.util.GLog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUtils {
    /**
     * At least one integer digit and exactly one fraction digit, so 3.14 gives "3.1"; the next
     * format keeps two, so 2.5 gives "2.50".
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("########0.0");
    public static DecimalFormat twodecimalFormat = new DecimalFormat("########0.00");

    /**
     * Broadcast actions that beginNewScan sends to start a scan: the first for scanner version 2,
     * the second for version 3.
     */
    public final static String GoToScan_ACTION = "com.example.runshan.action.GoToScan";
    public final static String GoToScan_ACTION_V3 = "com.rskj.android.F6_KEY_DOWN";

    // 取得成单日期
    public static String getBillDateStr(Date billDate) {
        // Six digits: two-digit year, month and day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
        String tdate = formatter.format(billDate);
        return tdate;
    }

    // 取得当前日期
    public static String getToDateStr() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String tdate = formatter.format(new Date());
        return tdate;
    }

    /**
     * Parses yyyy-MM-dd, subtracts whole days as milliseconds and formats back. Days=2 subtracts
     * 172,800,000 ms, and a negative count moves forward. Unparseable input returns an empty
     * string. The long literals keep large day counts from overflowing int.
     */
    public static String dateSub(String inDate, int days) {
        String result;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = formatter.parse(inDate);
            Date newD = new Date(d.getTime() - days * 24L * 60L * 60L * 1000L);
            result = formatter.format(newD);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    // 取得明天日期
    public static String getTomorrowDateStr() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Adds 86,400,000 ms, which still fits in an int, to the current time in the default time
        // zone.
        String tdate = formatter.format(new Date(new Date().getTime() + 1000 * 24 * 60 * 60));
        return tdate;
    }

    // 取得当前日期和时间
    public static String getCurrDateTime() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String tdate = sdf.format(d);
        return tdate;
    }

    // 判断是否为数字
    public static boolean isNumeric(String str) {
        // True for anything Float.parseFloat accepts, including surrounding spaces, exponents and
        // "NaN"; null or other text returns false.
        boolean isNumber = false;
        try {
            Float.parseFloat(str);
            isNumber = true;
        } catch (Exception e) {
        }

        return isNumber;
    }

    // 显示提示框
    public static void showPrompt(final Context context, final String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The context must be an Activity. The dialog is built on its UI thread, so
                // callers may be on a worker thread, and its button only closes it.
                new AlertDialog.Builder(context).setTitle("").setMessage(msg).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {

                    }
                }).show();
            }
        });
    }

    // ResultSet 转换为Map
    public static Map<String, String> getResultMap(ResultSet rs) {
        // Reads only the row the cursor is on, keyed by column label, and a repeated label keeps
        // the last value. Any exception is printed, and the map built so far is returned.
        Map<String, String> hm = new HashMap<String, String>();
        try {
            ResultSetMetaData rsmd = rs.getMetaData(); // 得到结果集的结构信息，比如字段数、字段名等
            int count = rsmd.getColumnCount();
            for (int i = 1; i <= count; i++) {
                String key = rsmd.getColumnLabel(i);
                String value = rs.getString(i);
                hm.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hm;
    }

    // ResultSet 转换为JSONArray
    public static JSONArray resultSetToJson(ResultSet rs) throws SQLException, JSONException {
        // json数组
        JSONArray array = new JSONArray();

        // 获取列数
        ResultSetMetaData metaData = rs.getMetaData();
        // Moves the cursor through every remaining row, producing one JSON object per row. Text
        // and date columns map null to "". BIGINT and INTEGER use getInt with null as 0, and
        // decimal or floating types use getDouble with null as 0.0. Columns of any other type are
        // left out.
        int columnCount = metaData.getColumnCount();
        // 遍历ResultSet中的每条数据
        while (rs.next()) {
            JSONObject jsonObj = new JSONObject();
            // 遍历每一列
            for (int i = 1; i <= columnCount; i++) {
                String columnName = metaData.getColumnLabel(i);
                GLog.d(columnName + "=" + metaData.getColumnType(i));
                if (metaData.getColumnType(i) == Types.VARCHAR || metaData.getColumnType(i) == Types.LONGVARCHAR || metaData.getColumnType(i) == Types.TIMESTAMP || metaData.getColumnType(i) == Types.TIME || metaData.getColumnType(i) == Types.NVARCHAR || metaData.getColumnType(i) == Types.DATE) {
                    String value = rs.getString(columnName);
                    jsonObj.put(columnName, value == null ? "" : value);
                } else if (metaData.getColumnType(i) == Types.BIGINT || metaData.getColumnType(i) == Types.INTEGER) {
                    // getString is checked first because getInt also returns 0 for SQL NULL, so
                    // the null case is decided explicitly.
                    if (rs.getString(columnName) == null) {
                        jsonObj.put(columnName, 0);
                    } else {
                        int value = rs.getInt(columnName);
                        jsonObj.put(columnName, value);
                    }
                } else if (metaData.getColumnType(i) == Types.DECIMAL || metaData.getColumnType(i) == Types.DOUBLE || metaData.getColumnType(i) == Types.FLOAT || metaData.getColumnType(i) == Types.NUMERIC) {
                    if (rs.getString(columnName) == null) {
                        jsonObj.put(columnName, 0d);
                    } else {
                        double value = rs.getDouble(columnName);
                        jsonObj.put(columnName, value);
                    }
                }
            }
            array.put(jsonObj);
        }
        return array;
    }


    // 判断是否为网络问题
    public static boolean isSqlConnError(String msg) {
        // Case-sensitive substring match against known network-failure texts; msg must not be
        // null.
        boolean p = (msg.indexOf("End of stream was detected on a read.") != -1 || msg.indexOf("ETIMEDOUT") != -1 || msg.indexOf("EPIPE") != -1 || msg.indexOf("Broken pipe") != -1 || msg.indexOf("Object has been closed") != -1 || msg.indexOf("timed out") != -1 || msg.indexOf("establishing socket") != -1 || msg.indexOf("Connection reset by peer") != -1);
        return p;
    }

    // 对数据库返回错误信息要友好提示
    public static String transSqlErrMsg(String msg) {
        // Connection errors are checked first. Otherwise a message containing both PRIMARY and
        // KEY, in any case, is read as a duplicate save. Anything else is returned unchanged.
        String m = msg;
        if (isSqlConnError(msg)) {
            m = "连接中断，请检查网络后重试！";
        } else if (msg.toUpperCase().indexOf("PRIMARY") != -1 && msg.toUpperCase().indexOf("KEY") != -1) {
            m = "数据已保存，不能重复保存！";
        }
        return m;
    }

    /**
     * Only the fully mounted state counts, so read-only media returns false.
     */
    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Single quotes are doubled so the SQL can sit inside a quoted literal of the template. Then
     * __frmid__, __companyid__ and __sql__ are substituted in that order. Because __sql__ goes
     * last, placeholder text inside the caller's SQL is left alone.
     */
    public static String createDatacombineSql(String sql, int frmid, String currCompanyid) {
        String tSql = sql.replace("'", "''");
        String wSql = MainUi.remote_send_sql.replace("__frmid__", frmid + "").replace("__companyid__", currCompanyid).replace("__sql__", tSql);
        return wSql;
    }

    /**
     * Returns 2 when the first scanner package is installed, otherwise 3 when the second is,
     * otherwise -1; the first check wins if both are present.
     */
    public static int hasNewBarcodeScanDevice(Context context) {
        int deviceVersionCode = -1;
        boolean isHasNewBarcodeScanDevice = isAppAvilible(context, "hq.memFloat");
        if (!isHasNewBarcodeScanDevice) {
            boolean isHasNewBarcodeScanDevice_v3 = isAppAvilible(context, "com.rskj.commmonitor");
            if (isHasNewBarcodeScanDevice_v3) {
                deviceVersionCode = 3;
            }
        } else {
            deviceVersionCode = 2;

        }
        return deviceVersionCode;
    }

    public static boolean isAppAvilible(Context context, String packageName) {
        // Lists every installed package and looks for an exact name match; a null list gives
        // false.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);

    }

    /**
     * Any code other than 2 or 3 sends nothing.
     */
    public static void beginNewScan(Context context) {
        if (MainUi.newBarcodeScanDeviceVersionCode == 2) {
            context.sendBroadcast(new Intent(GoToScan_ACTION));
        } else if (MainUi.newBarcodeScanDeviceVersionCode == 3) {
            context.sendBroadcast(new Intent(GoToScan_ACTION_V3));
        }
    }
}
