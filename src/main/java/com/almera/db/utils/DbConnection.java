/*
 * Runs SQL queries against a SQL Server database over JDBC on a background thread and hands the
 * rows, as a JSONArray, to an OnSqlExcuteListener via the Activity's UI thread. doSqlQuery wraps
 * each query in a new instance, whose constructor loads the connection settings, and starts it on
 * a fresh Thread. run shows a wait dialog, then, locked on the class, opens or reuses the shared
 * static connection and lets getData execute the query and report errors in message boxes.
 * Connecting also fills MainUi's current branch fields. checkKc, createBillNo and createBookID
 * chain queries through doSqlQuery to flag stock shortages or build the next sequential number.
 */
package com.almera.db.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.almera.pandian.DbParms;
import com.almera.pandian.MainUi;
import com.almera.util.EventLogReport;
import com.almera.util.MsgBoxDlig;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries one query, its optional parameters and its listener, while the connection,
 * statement, result set and settings are static and shared by every instance.
 */
public class DbConnection implements Runnable {
    String sql;
    /**
     * Values bound in order to the ? placeholders; when null, the sql runs on the shared plain
     * Statement instead.
     */
    Object[] params;
    OnSqlExcuteListener onSqlExcuteListener;

    /**
     * Settings are overwritten by readParms on every construction and again before each new
     * connection; port is split off the host value.
     */
    static String host = "";
    static String port = "";
    /**
     * readParms never changes the login name, only the password.
     */
    static String UserName = "sa";
    static String Password = "";
    static String dbName = "";
    /**
     * Shared by all queries. run and the retry thread hold the class lock while using them, and a
     * null or closed con makes connecttodb open a new one.
     */
    static Connection con = null;
    static Statement stmt = null;
    static ResultSet rs = null;
    /**
     * Set in run's catch blocks and read later by Runnables posted to the UI thread.
     */
    String errMsg = "";
    /**
     * Assigned on the UI thread when run posts the wait dialog, and closed by the last Runnable
     * that run posts.
     */
    Dialog mDialog;

    Context context;
    /**
     * Holds the last generated number. createBookID and mCreateBillNo write it before posting
     * onCreateFinish, and the posted Runnable reads this static field when it runs, not a copy.
     */
    static String billno = "";// 单号

    public DbConnection(Context context, String sql,
                        OnSqlExcuteListener callBack) {
        this.sql = sql;
        this.onSqlExcuteListener = callBack;
        this.context = context;
        // Loads the settings now so the static host, port and name reflect the current
        // configuration.
        readParms();
    }

    public static void checkKc(final Context context, String where,
                               final OnCheckKcFinish onCheckKcFinish) {
        // The stored template is filled by plain text replacement; where is inserted as given, so
        // the caller supplies a complete SQL condition.
        String tSql = MainUi.check_kc_sql
                .replace("__curCompanyId__", MainUi.curCompanyId)
                .replace("__where__", where);

        DbConnection.doSqlQuery(context, tSql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(final JSONArray result) {
                ((Activity) context).runOnUiThread(new Runnable() { // 子线程不能showprompt
                            @Override
                            public void run() {
                                try {
                                    String errmsg = "";
                                    int length = result.length();
                                    // Every returned row counts as a shortage; at most the first
                                    // five appear, one per line, so eight rows give a five-line
                                    // message.
                                    for (int i = 0; i < length && i < 5; i++) {
                                        JSONObject oj = result.getJSONObject(i);
                                        if (errmsg.equals(""))
                                            errmsg = oj.getString("bookname")
                                                    + " 库存是  "
                                                    + oj.getInt("kc");
                                        else
                                            errmsg += "\n"
                                                    + oj.getString("bookname")
                                                    + " 库存是  "
                                                    + oj.getInt("kc");
                                    }
                                    // An empty message means zero rows, so the empty result goes
                                    // to onCheckFinish; otherwise the prompt is shown and
                                    // onCheckKcError gets the same text.
                                    if (errmsg.equals(""))
                                        onCheckKcFinish.onCheckFinish(result);
                                    else {
                                        errmsg = "下面这些书目库存不足\n" + errmsg;
                                        MyUtils.showPrompt(context, errmsg);
                                        onCheckKcFinish.onCheckKcError(errmsg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Missing bookname or kc columns end here and are reported
                                    // with the exception message.
                                    onCheckKcFinish.onCheckKcError(e
                                            .getMessage());
                                }
                            }
                        });
            }

            @Override
            public void onSqlExecuteError(String errMsg) {
                // Forwarded as is; depending on the path in run or getData, this may run on the
                // worker thread rather than the UI thread.
                onCheckKcFinish.onCheckKcError(errMsg);
            }
        });
    }

    public static void doSqlQuery(Context context, String sql,
                                  OnSqlExcuteListener onSqlExcuteListener) {
        // Starts one thread per query; queries are serialized by the lock in run, not here.
        new Thread(new DbConnection(context, sql, onSqlExcuteListener)).start();
    }

    // 值作为参数传给sql里的?
    public static void doSqlQuery(Context context, String sql, Object[] params,
                                  OnSqlExcuteListener onSqlExcuteListener) {
        DbConnection dbConnection = new DbConnection(context, sql, onSqlExcuteListener);
        // Set before the thread starts so that run and getData see the parameters.
        dbConnection.params = params;
        new Thread(dbConnection).start();
    }

    /**
     * 自动编号
     *
     * @param context
     * @param formName         单据name
     * @param mainTableName    主表name
     * @param onBillnoCreateFinish
     */
    public static void createBillNo(final Context context, final String formName, final String mainTableName,
                                    final OnBillnoCreateFinish onBillnoCreateFinish) {
        // Reads the numbering rule for the form, with formName quoted by quoteLiteral.
        String sql = "select ext_value1 from mistable_mtoc_mtable where ext_name='autobhsql' and formname='"
                + quoteLiteral(formName) + "'";
        doSqlQuery(
                context,
                sql,
                new OnSqlExcuteListener() {
                    @Override
                    public void onSqlExcuteFinish(JSONArray result) {
                        try {
                            int length = result.length();
                            // With no rule row, neither onCreateFinish nor onCreateError is
                            // called.
                            if (length > 0) {
                                JSONObject oj = result.getJSONObject(0);
                                String ext_value1 = oj
                                        .getString("ext_value1");
                                // The rule is semicolon-separated key=value pairs, e.g.
                                // autobh_head=RK;autobh_last=0001 gives head RK and last 0001;
                                // keys are matched by substring.
                                String[] arrAutoSql = ext_value1.split(";");
                                String autobh_head = "";
                                String autobh_mid = "";
                                String autobh_compartchar = "";
                                String autobh_last = "";
                                String autobh_addcompanyid = "";
                                for (String value : arrAutoSql) {
                                    String[] arrValue = value.split("=");
                                    // Pairs without a value are skipped, since split drops the
                                    // trailing empty string of key=; any text after a second = is
                                    // lost.
                                    if (arrValue.length > 1) {
                                        if (arrValue[0].indexOf("autobh_head") != -1) {
                                            autobh_head = arrValue[1];
                                        }
                                        if (arrValue[0].indexOf("autobh_mid") != -1) {
                                            autobh_mid = arrValue[1];
                                        }
                                        if (arrValue[0]
                                                .indexOf("autobh_compartchar") != -1) {
                                            autobh_compartchar = arrValue[1];
                                        }
                                        if (arrValue[0].indexOf("autobh_last") != -1) {
                                            autobh_last = arrValue[1];
                                        }
                                        if (arrValue[0]
                                                .indexOf("autobh_addcompanyid") != -1) {
                                            autobh_addcompanyid = arrValue[1];
                                        }
                                    }
                                }
                                billno = "";
                                String billnoHead = "";
                                // Only the value 1 puts the current branch id in front of the
                                // number.
                                if (autobh_addcompanyid.equals("1")) {
                                    billnoHead = MainUi.curCompanyId;
                                }
                                // The prefix is branch id, head, date string and separator,
                                // uppercased; e.g. branch A1, head rk and separator - give A1RK,
                                // then the date string, then -.
                                billnoHead = (billnoHead + autobh_head
                                        + MyUtils
                                        .getBillDateStr(new Date()) + autobh_compartchar)
                                        .toUpperCase();
                                // Finds the highest number with this prefix dated today. isnull
                                // makes the aggregate return an empty string instead of null, so
                                // one row comes back even when nothing matches.
                                String tSql = "select isnull(max(单号),'') as billno from "
                                        + mainTableName
                                        + " where 日期>='"
                                        + MyUtils.getToDateStr()
                                        + "' and 日期<'"
                                        + MyUtils.getTomorrowDateStr()
                                        + "' and 单号 like '" + quoteLiteral(billnoHead) + "%'";
                                // The second query runs on its own thread, and mCreateBillNo
                                // finishes the number.
                                mCreateBillNo(context, onBillnoCreateFinish,
                                        billnoHead, autobh_last, tSql);
                            }
                        } catch (Exception e) {
                            // Parsing failures are reported on the UI thread without detail.
                            e.printStackTrace();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onBillnoCreateFinish.onCreateError();
                                    }
                                });
                        }
                    }

                    @Override
                    public void onSqlExecuteError(final String errMsg) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onBillnoCreateFinish.onCreateError();
                                }
                            });
                    }
                });
    }

    public static void createBookID(final Context context, final String isbn,
                                    final OnBillnoCreateFinish onBillnoCreateFinish) {
        // Book numbers have the form branch id + isbn + - + counter; this finds the highest
        // existing one for that isbn.
        String sql = "select  isnull(max(自编号),'') as billno from 书目资料 where 自编号 like '"
                + quoteLiteral(MainUi.curCompanyId + isbn) + "-%'";
        doSqlQuery(context, sql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                try {
                    int length = result.length();
                    if (length > 0) {
                        JSONObject oj = result.getJSONObject(0);
                        billno = oj.getString("billno");
                        // The first book for this isbn gets counter 001.
                        if (billno.equals("")) {
                            billno = MainUi.curCompanyId + isbn + "-001";
                        } else {
                            // Strips the prefix, increments and pads to at least three digits:
                            // ...-007 becomes 7, then 8, then 008; 999 gives 1000 with no
                            // truncation.
                            billno = billno.replace(
                                    MainUi.curCompanyId + isbn + "-", "");
                            // A non-numeric remainder throws NumberFormatException, which the
                            // JSONException catch does not take; it reaches the try around the
                            // listener call in getData.
                            int indexi = Integer.parseInt(billno);
                            indexi += 1;
                            billno = "" + indexi;
                            while (billno.length() < 3) {
                                billno = "0" + billno;
                            }
                            billno = MainUi.curCompanyId + isbn + "-" + billno;
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onBillnoCreateFinish.onCreateFinish(billno);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onBillnoCreateFinish.onCreateError();
                        }
                    });
                }
            }

            @Override
            public void onSqlExecuteError(String errMsg) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBillnoCreateFinish.onCreateError();
                    }
                });
            }
        });
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal, e.g. it's becomes
     * it''s; null stays null and concatenates as the text null.
     */
    private static String quoteLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * Finishes a bill number from the prefix and the autobh_last template, whose length sets the
     * counter width.
     */
    private static void mCreateBillNo(final Context context,
                                      final OnBillnoCreateFinish onBillnoCreateFinish,
                                      final String billnoHead, final String autobh_last, String tSql) {
        doSqlQuery(context, tSql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                try {
                    int length = result.length();
                    if (length > 0) {
                        JSONObject oj = result.getJSONObject(0);
                        billno = oj.getString("billno");
                        // With no number yet today, the template itself is the first counter, e.g.
                        // prefix RK- and last 0001 give RK-0001.
                        if (billno.equals("")) {
                            billno = billnoHead + autobh_last;
                        } else {
                            // Removes the prefix and increments: RK-0041 gives 0041, then 42,
                            // padded to 0042, then RK-0042; a counter longer than the template is
                            // kept whole.
                            billno = billno.replace(billnoHead, "");
                            int indexi = Integer.parseInt(billno);
                            indexi += 1;
                            billno = "" + indexi;
                            while (billno.length() < autobh_last.length()) {
                                billno = "0" + billno;
                            }
                            billno = billnoHead + billno;
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {// 子线程不能showprompt
                                    @Override
                                    public void run() {
                                        onBillnoCreateFinish
                                                .onCreateFinish(billno);
                                    }
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {// 子线程不能showprompt
                                @Override
                                public void run() {
                                    onBillnoCreateFinish.onCreateError();
                                }
                            });
                }
            }

            @Override
            public void onSqlExecuteError(String errMsg) {
                ((Activity) context).runOnUiThread(new Runnable() {// 子线程不能showprompt
                            @Override
                            public void run() {
                                onBillnoCreateFinish.onCreateError();
                            }
                        });
            }
        });
    }

    /**
     * Stored DbParms settings win. An empty ip falls back to the remote settings string, then the
     * local one, each holding host;dbname;password with an optional fourth branch field.
     */
    private void readParms() {
        DbParms dbParms = new DbParms(context);
        dbName = dbParms.getDbname();
        Password = dbParms.getPassword();
        host = dbParms.getIp();
        if (host.equals("")) {
            if (!MainUi.remotedbsettings.equals("")) {
                String[] tSettings = MainUi.remotedbsettings.split(";");
                host = tSettings[0];
                dbName = tSettings[1];
                Password = tSettings[2];
                if (tSettings.length == 4) {
                    // getCurrCompanyId uses this instead of querying for the branch id.
                    MainUi.remoteSettingFendian = tSettings[3];
                }
            } else if (!MainUi.localdbsettings.equals("")) {
                String[] tSettings = MainUi.localdbsettings.split(";");
                host = tSettings[0];
                dbName = tSettings[1];
                Password = tSettings[2];
            }
        }
        // A full-width colon is normalized first so host:port splits either way, e.g. dbhost：1500
        // gives host dbhost and port 1500.
        host = host.replace("：", ":");
        int i = host.indexOf(":");
        if (i != -1) {
            port = host.substring(i + 1).trim();
            host = host.substring(0, i).trim();
        } else {
            // Without a port, the SQL Server default 1433 is used.
            port = "1433";
        }
    }

    @Override
    public void run() {
        // The dialog is posted asynchronously, so mDialog may be set after the query has started.
        if (context != null) {
            try {
                ((Activity) context).runOnUiThread(new Runnable() { // 子线程不能showprompt
                            @Override
                            public void run() {
                                mDialog = LodingDialog.showWaitDialog(context,
                                        "通信中...", false, true);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                GLog.d(e.getMessage());
            }
        }
        try {
            // 连接、语句和结果集是共用的，同一时间只执行一个查询
            synchronized (DbConnection.class) {
                // Reuses an open connection, then runs the query with one retry allowed on
                // connection errors. getData catches its own exceptions, so the catches below
                // handle failures from connecttodb, including the branch lookup in
                // getCurrCompanyId.
                this.connecttodb();
                this.getData(false,true);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // Raised when the JDBC driver class cannot be loaded.
            errMsg = e.getMessage();
            EventLogReport.onError(context, errMsg);
            ((Activity) context).runOnUiThread(new Runnable() { // 子线程不能showprompt
                @Override
                public void run() {
                    MsgBoxDlig.show(context, errMsg);
                }
            });
            // The listener is called right away from this worker thread, while the message box is
            // only posted.
            onSqlExcuteListener.onSqlExecuteError(errMsg);
        } catch (SQLException e) {
            e.printStackTrace();
            // A connection or branch lookup failure is tagged code=-3; here the listener is told
            // only after the user taps the message box button.
            errMsg = "code=-3 " + MyUtils.transSqlErrMsg(e.getMessage());
            EventLogReport.onError(context, sql + " " + errMsg);
            ((Activity) context).runOnUiThread(new Runnable() { // 子线程不能showprompt
                @Override
                public void run() {
                    MsgBoxDlig.show(context, errMsg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    onSqlExcuteListener
                                            .onSqlExecuteError(errMsg);
                                }
                            });
                }
            });
        } catch (NotSettingParmsException e) {
            // Thrown when the host or database name is empty after the settings are read.
            e.printStackTrace();
            errMsg = e.getMessage();
            EventLogReport.onError(context, errMsg);
            ((Activity) context).runOnUiThread(new Runnable() { // 子线程不能showprompt
                @Override
                public void run() {
                    MsgBoxDlig.show(context, errMsg);
                }
            });
            onSqlExcuteListener.onSqlExecuteError(errMsg);

        } catch (Exception e) {
            e.printStackTrace();
            errMsg = e.getMessage();
            ((Activity) context).runOnUiThread(new Runnable() { // 子线程不能showprompt
                @Override
                public void run() {
                    MsgBoxDlig.show(context, errMsg);
                }
            });
            Log.d("lyx", "run_exception " + e.getMessage());
            onSqlExcuteListener.onSqlExecuteError(e.getMessage());

        }
        ((Activity) context).runOnUiThread(new Runnable() { // 子线程不能showprompt
            @Override
            public void run() {
                // Closes the wait dialog on every path; on the code=-2 retry path, the retry runs
                // later, after this.
                LodingDialog.closeDialog(mDialog);
            }
        });
    }

    private void reConnecttodb() throws NotSettingParmsException,
            SQLException, ClassNotFoundException {
        // Clearing the shared handles makes connecttodb's null check open a new connection.
        con = null;
        stmt = null;
        this.connecttodb();
    }

    private void connecttodb() throws ClassNotFoundException, SQLException,
            NotSettingParmsException {
        // Connects only when there is no usable connection; otherwise the shared one is reused.
        if (con == null || con.isClosed()) {
            // Settings are read again so changes made since construction apply to the new
            // connection.
            this.readParms();
            if (host == null || dbName == null || host.equals("")
                    || dbName.equals("")) {
                throw new NotSettingParmsException("请先在设置里设置参数！");

            }
            String driverName = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
            String mysqlurl = "jdbc:microsoft:sqlserver://"
                    + host
                    + ":"
                    + port
                    + ";DatabaseName=" + dbName;
            Log.d("lyx", mysqlurl);
            EventLogReport.onError(context, "begin to connect dbserver! mysqlurl="+mysqlurl);
            Class.forName(driverName);
            // Connection attempts give up after five seconds.
            DriverManager.setLoginTimeout(5);
            con = DriverManager.getConnection(mysqlurl, UserName, Password);
            // This shared Statement serves plain queries and the branch lookup, while
            // parameterized queries get their own PreparedStatement.
            stmt = con.createStatement();
            EventLogReport.onError(context, "sql2000 connect success!");
            // 在这里同时返回当前分店
             getCurrCompanyId();

        }
    }

    /**
     * Executes sql and posts the rows. isNeedReCon forces a new connection first, and needRetry
     * allows one reconnect offer on connection errors. Both callers hold the class lock.
     */
    public void getData(boolean isNeedReCon,boolean needRetry) {
        try {
            Log.e("lyx", sql);
            if (isNeedReCon) {
                this.reConnecttodb();
            }
            // Without params, the shared statement runs sql as is; otherwise each value binds to
            // its 1-based placeholder, so params A and 3 fill the first and second ?.
            if (params == null) {
                rs = stmt.executeQuery(sql);
            } else {
                PreparedStatement ps = con.prepareStatement(sql);
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                rs = ps.executeQuery();
            }
            // Converted here, before another query can replace the shared rs.
            final JSONArray jsonArray = MyUtils.resultSetToJson(rs);
            ((Activity) context).runOnUiThread(new Runnable() { // 子线程不能showprompt
                @Override
                public void run() {
                    // Listener exceptions are caught and printed, so they never reach the SQL
                    // error handling below.
                    try {
                        onSqlExcuteListener.onSqlExcuteFinish(jsonArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Log.d("lyx", "sql_end2");

        } catch (final SQLException e1) {
            final String errMsg = e1.getMessage();
            e1.printStackTrace();
            // Connection errors with retry allowed show a code=-2 box. Its button starts a thread
            // that drops the connection and runs getData once more with retry off, so a second
            // failure takes the code=-1 or code=-4 path. The listener hears nothing unless that
            // retry fails.
            if (MyUtils.isSqlConnError(errMsg) && needRetry ) {
                ((Activity) context).runOnUiThread(new Runnable() { // 子线程不能showprompt
                    @Override
                    public void run() {
                        MsgBoxDlig.show(context, "code=-2 " + MyUtils.transSqlErrMsg(errMsg),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        dialogInterface.dismiss();
                                        // 重连后再执行一次，再失败则报错
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                synchronized (DbConnection.class) {
                                                    con = null;
                                                    stmt = null;
                                                    getData(true, false);
                                                }
                                            }
                                        }).start();
                                    }
                                });
                    }
                });
            } else {
                ((Activity) context).runOnUiThread(new Runnable() { // 子线程不能showprompt
                    @Override
                    public void run() {
                        // Other SQL errors show a code=-1 box, and the listener is told only when
                        // the user taps its button.
                        final String msg = "code=-1 " + MyUtils.transSqlErrMsg(errMsg);

                            MsgBoxDlig.show(context, msg,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            onSqlExcuteListener.onSqlExecuteError(msg);
                                        }
                                    });
                    }
                });
            }
        } catch (Exception e1) {
            // Any other failure is tagged code=-4 and goes straight to the listener from the
            // current thread, with no message box.
            final String msg = "code=-4 " + e1.getMessage();
            Log.e("lyx", msg);
            e1.printStackTrace();
            onSqlExcuteListener.onSqlExecuteError(msg);
        }
    }

    /**
     * Fills MainUi's branch fields only while curCompanyId is empty. It takes the fourth remote
     * setting if present, else companyid from the first row of the configured query, then loads
     * shortname, address and phone1 from ydpms_company. It reuses the shared stmt and rs.
     */
    private void getCurrCompanyId() throws SQLException {
        if (MainUi.curCompanyId.equals("")){
            Log.d("lyx","取当前分店ID");
        // 当前分店
        String sql = "";
        if (!MainUi.remoteSettingFendian.equals("")) { // 远程设置里有分店信息
            MainUi.curCompanyId = MainUi.remoteSettingFendian;
        } else {
            sql = MainUi.public_getcompanyidsql;
            rs = stmt.executeQuery(sql);
            // If that query returns no row, curCompanyId stays empty and the lookup repeats on the
            // next new connection.
            if (rs.next()) {
                MainUi.curCompanyId = rs.getString("companyid");
            }
        }
        Log.d("lyx","curCompanyId="+MainUi.curCompanyId);
        String cursql = "select * from ydpms_company where companyid='"
                + quoteLiteral(MainUi.curCompanyId) + "'";
        rs = stmt.executeQuery(cursql);
        if (rs.next()) {
            // noFendian is cleared only when the branch row exists.
            MainUi.noFendian = false;
            MainUi.curCompanyPrintName = rs.getString("shortname");
            MainUi.curCompanyAddress = rs.getString("address");
            MainUi.curCompanyTel = rs.getString("phone1");
            Log.d("lyx","curCompanyPrintName="+MainUi.curCompanyPrintName);
        } else {
            GLog.d("分店 " + MainUi.curCompanyId + " 不存在！");
        }}
    }
}
