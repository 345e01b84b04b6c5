/*
 * Persistent queue of outgoing commands kept in the SQLite table gamedata. addOneData encrypts the
 * URL, command name and payload with the RC4 helper, inserts a row with zero retries and asks
 * SkyResend to send. getNextData reads one row back and decrypts it, and the retry, delete and
 * age-based cleanup methods manage that row's lifetime. If the helper could not be built, every
 * method returns at once or returns an empty value.
 */
package com.lorravel.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorravel.sdk.protocol.base.SkyResend;
import com.lorravel.sdk.rc4.RC4;
import com.lorravel.sdk.util.GLog;

import java.util.Calendar;
import java.util.Date;

public class DBStore {


    /**
     * Lazy singleton; the Context given on the first call builds the helper, and later Contexts
     * are ignored.
     */
    private static DBStore instance = null;
    String RC4_KEY = "skylinecommandsave";
    /**
     * Stays null when the helper constructor throws; every method checks it before touching the
     * database.
     */
    private MySQLiteOpenHelper myOpenHelper = null;
    private SkyResend skyResend;

    private DBStore(Context con) {
        try {
            myOpenHelper = new MySQLiteOpenHelper(con);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("New DBStore error:" + e.toString());
            myOpenHelper = null;
        }
        skyResend = new SkyResend();

    }

    public static DBStore getInstance(Context con) {
        if (instance == null) {
            instance = new DBStore(con);
        }
        return instance;

    }

    public synchronized void addOneData(String url, String command, String commandData) {
        GLog.d("addOneLog url=" + url + " command=" + command);
        GLog.d("addOneLog :" + commandData);
        // Empty or null payloads are dropped before any database work, so no row is written for
        // them.
        if (commandData == null || commandData.length() == 0) return;
        if (this.myOpenHelper == null) return;
        long logtime = System.currentTimeMillis();

        // A null url or command throws inside this try and is only logged, so nothing is inserted.
        try {
            SQLiteDatabase mysql = myOpenHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("createtime", logtime);
            // Text columns use encry_RC4_string and the payload blob uses encry_RC4_byte;
            // getNextData must undo each with the matching decry_RC4 call, and it reads the
            // payload back as UTF-8.
            cv.put("url", RC4.encry_RC4_string(url.getBytes(), RC4_KEY));
            cv.put("command", RC4.encry_RC4_string(command.getBytes(), RC4_KEY));
            cv.put("commanddata", RC4.encry_RC4_byte(commandData.getBytes(), RC4_KEY));
            cv.put("retrytimes", 0);
            mysql.insert("gamedata", null, cv);
            // The resend is triggered only after a successful insert.
            SkyResend.send();
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("addOneLog  error:" + e.toString());
        }
        GLog.d("insert one log  " + getRecordCound());
    }

    public synchronized DbRow getNextData() {
        // Returned as is when the table is empty, the helper is missing or a read fails, so
        // callers see ID 0 and null strings.
        DbRow dbRow = new DbRow();
        if(this.myOpenHelper==null)return dbRow;
        try {
            SQLiteDatabase mysql = myOpenHelper.getReadableDatabase();
            // The column order in this SELECT fixes the indexes 0 to 5 used below, whatever the
            // table's own column order.
            Cursor cur = mysql.rawQuery("SELECT " +
                    "" + MySQLiteOpenHelper.ID + ","//0
                    + MySQLiteOpenHelper.CREATETIME + ","//1
                    + MySQLiteOpenHelper.URL + ","//2
                    + MySQLiteOpenHelper.COMMAND + ","//3
                    + MySQLiteOpenHelper.COMMANDDATA + ","//4
                    + MySQLiteOpenHelper.RETRAYTIMES//5

                    + " FROM " + MySQLiteOpenHelper.TABLE_NAME + " Limit 1", null);
            if (cur != null && cur.moveToNext()) {
                dbRow.setID(cur.getLong(0));
                dbRow.setCREATETIME(cur.getLong(1));
                dbRow.setURL(RC4.decry_RC4(cur.getString(2), RC4_KEY));
                dbRow.setCOMMAND(RC4.decry_RC4(cur.getString(3), RC4_KEY));
                dbRow.setCOMMANDDATA(new String(RC4.decry_RC4(cur.getBlob(4), RC4_KEY), "utf-8"));
                dbRow.setRETRAYTIMES(cur.getInt(5));
            }
            if (cur != null) cur.close();
        } catch (Exception e) {
            GLog.d("getNextLog Error:" + e.toString());

        }
        return dbRow;
    }

    /**
     * Writes the in-memory count plus one, so a row read with 2 retries is stored with 3; it does
     * not re-read the stored value.
     */
    public void updateRetryTimes(DbRow currentData) {
        if(this.myOpenHelper==null)return;
        try {
            SQLiteDatabase mysql = myOpenHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(MySQLiteOpenHelper.RETRAYTIMES, currentData.getRETRAYTIMES() + 1);
            String[] args = {String.valueOf(currentData.getID())};
            mysql.update(MySQLiteOpenHelper.TABLE_NAME, cv, MySQLiteOpenHelper.ID + "=?", args);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("updateRetryTimes Error:" + e.toString());
        }
    }

    public synchronized void deleteFaileToManyDatas(int maxTimes) {
        if (this.myOpenHelper == null) return;
        try {
            SQLiteDatabase mysql = myOpenHelper.getWritableDatabase();
            // Removes rows strictly above maxTimes: with maxTimes 3, rows at 4 or more are deleted
            // and rows at 3 stay.
            mysql.delete(MySQLiteOpenHelper.TABLE_NAME, MySQLiteOpenHelper.RETRAYTIMES + ">" + maxTimes, null);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("deleteFaileToManyDatas Error:" + e.toString());
        }
    }

    public synchronized void deleteOne(long currentId) {
        GLog.d(currentId + " be deleted!");
        if (this.myOpenHelper == null) return;
        // -1 is treated as no row and skipped; the log line above is still written.
        if (currentId == -1) return;
        try {
            SQLiteDatabase mysql = myOpenHelper.getWritableDatabase();
            mysql.delete(MySQLiteOpenHelper.TABLE_NAME, MySQLiteOpenHelper.ID + "=" + currentId, null);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("deleteCurrentLog Error:" + e.toString());
        }
    }

    public synchronized void deleteNearDateLog(int days) {
        if (this.myOpenHelper == null) return;
        try {
            SQLiteDatabase mysql = myOpenHelper.getWritableDatabase();
            // Deletes rows whose createtime is before now minus the given days, so
            // deleteNearDateLog(7) keeps only the last seven days.
            mysql.delete(MySQLiteOpenHelper.TABLE_NAME, MySQLiteOpenHelper.CREATETIME + "<" + addTime(days), null);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("deleteNearDateLog Error:" + e.toString());
        }
    }

    public long getRecordCound() {
        long retValue = 0;
        if(this.myOpenHelper==null)return retValue;
        try {
            SQLiteDatabase mysql = myOpenHelper.getReadableDatabase();
            Cursor cur = mysql.rawQuery("SELECT " +
                    "count(" + MySQLiteOpenHelper.ID + ") as id"
                    + " FROM " + MySQLiteOpenHelper.TABLE_NAME, null);
            if (cur != null && cur.moveToNext()) {
                retValue = cur.getInt(0);

            }
            if (cur != null) cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("getRecordCound Error:" + e.toString());
        }
        return retValue;
    }


    // 返回当前时间往前推 d 天的毫秒时间戳
    private long addTime(int d) {
        // Negating d makes Calendar step backwards; a d of 7 gives the same time of day seven
        // calendar days ago in the default time zone.
        int days = -d;
        long time = System.currentTimeMillis();
        Date d1 = new Date(time);
        Calendar c = Calendar.getInstance();
        c.setTime(d1);
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }


}
