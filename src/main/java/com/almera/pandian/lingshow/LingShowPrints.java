/*
 * Prints one retail bill to a POS printer through a chain of two asynchronous queries.
 * printLingShow stores the arguments and starts the header query. Its callback starts the detail
 * query on the UI thread, and that callback prints on the UI thread. The header row and the detail
 * rows are kept in static fields, which printToPrinter reads, so printing always happens after
 * both queries have returned.
 */
package com.almera.pandian.lingshow;

import android.app.Activity;
import android.util.Log;

import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.MainUi;
import com.lvrenyang.io.PosEx;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Prints a retail bill (零售主/零售细). All state is static and shared, as in the other bill
 * prints, so a second print call before the first finishes overwrites the bill number and printer.
 */
public class LingShowPrints {

    private static Activity mContext; //上下文
    private static PosEx mPos; //posex对象
    private static String mBillNo = "";

    /**
     * 打印方法
     *
     * @param context 上下文
     * @param pos 打印设备
     * @param pageCount 打印联次
     * @param billNo 单号
     * */
    public static void printLingShow(Activity context, final PosEx pos, int pageCount, String billNo){
        // The callbacks read these statics, not the arguments, so they must be set before the
        // first query starts.
        mBillNo = billNo;
        mContext = context;
        mPos = pos;
        // Clearing the cached results means a bill whose header query returns no row prints
        // without a header section.
        mainResultJson = null;
        childResultList = null;
        getMainSqlValue();
    }

    //转义单引号，避免拼接SQL时被注入
    private static String escapeSql(String value) {
        // Doubling each quote keeps the value inside the SQL literal: O'Neil becomes O''Neil. A
        // null bill number becomes the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    //获取主表
    private static JSONObject mainResultJson = null;
    private static void getMainSqlValue() {
        // The left join keeps the bill row even when no member matches its 会员编号.
        String tSql = "select 零售主.单号,零售主.日期,零售主.总数量,零售主.总码洋,零售主.总实洋,会员资料.姓名\n" +
                " from 零售主 left join 会员资料 on 零售主.会员编号=会员资料.编号\n" +
                " where 零售主.单号 = '"+escapeSql(mBillNo)+"'";
        Log.d("lyx", tSql);
        DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                try{
                    // With no matching bill, mainResultJson stays null. The chain still goes on,
                    // and the header block is skipped when printing.
                    if(result.length() > 0){
                        mainResultJson = result.getJSONObject(0);
                    }
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The detail query starts only after the header result is stored, so
                            // printToPrinter sees both.
                            getChildSqlValue();
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSqlExecuteError(String errMsg) {

            }
        });
    }

    //获取子表（零售细没有序号，按库中顺序打印）
    private static JSONArray childResultList = null;
    private static void getChildSqlValue() {
        String tSql = "select 零售细.自编号,书目资料.书籍名称,零售细.定价,零售细.数量,零售细.折扣,零售细.实洋\n" +
                " from 零售细 left join 书目资料 on 零售细.自编号=书目资料.自编号 where 零售细.单号='"+escapeSql(mBillNo)+"'";
        DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                // The result is stored as given. A null result would throw at length() in
                // printToPrinter, and the catch below would log it.
                childResultList = result;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            printToPrinter();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onSqlExecuteError(String errMsg) {

            }
        });
    }

    private static void printToPrinter() throws Exception {

        mPos.POS_S_Align(1);
        printOneLineText(MainUi.curCompanyPrintName);
        mPos.POS_FeedLine();
        printOneLineText("——零售单");
        mPos.POS_FeedLine();
        mPos.POS_FeedLine();

        if(mainResultJson != null){
            mPos.POS_S_Align(0);
            // Any getString or getInt here that throws aborts the whole print, and the lines
            // already sent stay printed.
            printOneLineText("单号:" + mainResultJson.getString("单号"));
            mPos.POS_FeedLine();
            printOneLineText("日期:"+ mainResultJson.getString("日期"));
            mPos.POS_FeedLine();
            printOneLineText("会员:"+ mainResultJson.getString("姓名"));
            mPos.POS_FeedLine();
            printOneLineText("总数量:" + mainResultJson.getInt("总数量") + "  总码洋:" + mainResultJson.getString("总码洋"));
            mPos.POS_FeedLine();
            printOneLineText("总实洋:" + mainResultJson.getString("总实洋"));
            mPos.POS_FeedLine();
        }

        mPos.POS_S_Align(1);
        printOneLineText(" 书名    定价  数量  折扣 金额 ", 1<<8);
        // Detail rows print in the order the query returns them.
        int length = childResultList.length();
        for(int i=0;i<length;i++){
            JSONObject oj = childResultList.getJSONObject(i);
            mPos.POS_FeedLine();
            mPos.POS_S_Align(0);
            // Each item takes two lines: the title, then the numbers on a line with a different
            // alignment.
            printOneLineText(oj.getString("书籍名称"));
            mPos.POS_FeedLine();

            mPos.POS_S_Align(2);
            // Price, discount and amount are formatted to two decimals, and the quantity is an
            // integer. For example, 定价 25, 数量 2, 折扣 0.8, 实洋 40 gives "25.00 2 0.80 40.00".
            printOneLineText(String.format("%.2f", oj.getDouble("定价"))+" "+oj.getInt("数量")+" "+String.format("%.2f", oj.getDouble("折扣"))+" "+String.format("%.2f", oj.getDouble("实洋")));
        }
        mPos.POS_FeedLine();
        mPos.POS_S_Align(1);
        printOneLineText("                              ", 1<<8);
        mPos.POS_FeedLine();
        mPos.POS_S_Align(0);

        // Three line feeds after the last line, then the beep.
        mPos.POS_FeedLine();
        mPos.POS_FeedLine();
        mPos.POS_FeedLine();
        mPos.POS_Beep(1, 5);

    }

    private static void printOneLineText(String text) {
        // Passes 0 as the font style.
        printOneLineText(text, 0);
    }
    private static void printOneLineText(String text, int nFontStyle) {
        try{
            // Text is encoded with MainUi.printercode. An unsupported encoding or a printer error
            // is caught here, so one bad line does not stop the following ones.
            mPos.POS_S_TextOut(text.getBytes(MainUi.printercode), 0, 0, 0, 0, nFontStyle);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
