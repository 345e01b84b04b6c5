/*
 * Prints one order bill on a POS printer using the results of two database queries. print stores
 * the activity, printer and bill number in static fields and resets earlier results. The main
 * query then fetches the bill header joined with the buying client, and the detail query fetches
 * its lines joined with book data in line order. printToPrinter writes a company title, the header
 * fields, a name line and a figures line for each detail row, and a beep. Because all of this
 * state is static, one print run at a time owns it, and a new call overwrites it.
 */
package com.almera.pandian.zhengdingdan;

import android.app.Activity;
import android.util.Log;

import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.MainUi;
import com.almera.util.MyUtils;
import com.lvrenyang.io.PosEx;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhengdingPrints {
    static int nPrintWidth = 384;
    static boolean bCutter = false;
    static boolean bDrawer = false;
    static boolean bBeeper = true;
    static int nPrintCount = 1;
    static int nCompressMethod = 0;
    static int nPrintContent = 0;
    static boolean bCheckReturn = false;

    static private String repPos58 = "";
    static private PosEx mPos;
    static private String mBillNo = "";
    static private Activity mContext;


    static public void print(Activity context, PosEx pos, final int pageCount, String billNo) {
        mBillNo = billNo;
        mContext = context;
        nPrintContent = pageCount;
        mPos = pos;
        // Both results are reset before querying so that rows from an earlier bill are not printed
        // with this one.
        mainResultJson = null;
        childResultList = null;
        getMainSqlValue();
    }

    // doubles single quotes so the value stays inside its SQL string literal
    static private String quoteSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    static private JSONObject mainResultJson = null;
    static private void getMainSqlValue() {
        //获取主订单
        String tSql="select 购货订单主.单号,购货订单主.销点编号,购货订单主.日期,购货订单主.购货单位编号,购货单位.单位名称,购货订单主.操作员,购货订单主.统一折扣,\n" +
                "购货订单主.收订总实洋,购货订单主.收订总码洋,购货订单主.备注,购货订单主.收订总数量,购货订单主.平均折扣,\n" +
                "购货订单主.平均单价,购货订单主.折扣额,购货订单主.统一数量,\n" +
                "购货订单主.业务员,购货单位.单位名称,购货单位.负责人,购货单位.负责人手机,购货单位.电话\n" +
                " from 购货订单主 left join 购货单位 on 购货订单主.购货单位编号=购货单位.编号\n" +
                " where 购货订单主.单号 = '"+ quoteSql(mBillNo) +"'";
        Log.d("lyx",tSql);
        // The steps run in a fixed order: the main query, then the detail query on the UI thread,
        // then printing on the UI thread. If either query reports an error, nothing is printed
        // and the error is shown.
        DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                try {
                    int length = result.length();
                    // With no header row, mainResultJson stays null; printing still goes ahead and
                    // leaves out the header block.
                    if (length > 0) {
                        JSONObject oj = result.getJSONObject(0);
                        mainResultJson = oj;
                    }

                    // Starts the detail query on the UI thread. Any exception in this try block
                    // stops the chain, so nothing is printed and no message is shown.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getChildSqlValue();
                        }
                    });



                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSqlExecuteError(String errMsg) {
                MyUtils.showPrompt(mContext, "打印失败 ！\n" + errMsg);
            }
        });
    }
    //子表数据
    static private JSONArray childResultList = null;
    static private void  getChildSqlValue(){
        String tSql = "select 购货订单细.序号,购货订单细.自编号,书目资料.书籍名称,书目资料.出版社名称,购货订单细.定价,购货订单细.折扣,购货订单细.售价,\n" +
                "购货订单细.库存,购货订单细.数量,购货订单细.码洋,购货订单细.实洋,\n" +
                "购货订单细.包册 from 购货订单细 left join 书目资料 on 购货订单细.自编号=书目资料.自编号\n" +
                " where 购货订单细.单号='"+quoteSql(mBillNo)+"' order by 购货订单细.序号";
        DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                // Stored before the thread switch, because printToPrinter reads it from the static
                // field.
                childResultList = result;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An exception while printing, such as a missing JSON key, ends the
                        // printout at that point and is only logged.
                        try {

                            printToPrinter();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onSqlExecuteError(String errMsg) {
                MyUtils.showPrompt(mContext, "打印失败 ！\n" + errMsg);
            }
        });

    }
    static private void printToPrinter() throws Exception {
        mPos.POS_S_Align(1);
        printOneLineText(MainUi.curCompanyPrintName);
        mPos.POS_FeedLine();
        printOneLineText("——征订单");
        mPos.POS_FeedLine();
        mPos.POS_FeedLine();
        // The bill number, date, client and totals are printed only when a header row was found.
        if(mainResultJson!=null){
            mPos.POS_S_Align(0 );
            printOneLineText("单号:"+mainResultJson.getString("单号"));
            mPos.POS_FeedLine();
            printOneLineText("日期:"+mainResultJson.getString("日期"));
            mPos.POS_FeedLine();
            printOneLineText("购货单位:"+mainResultJson.getString("单位名称"));
            mPos.POS_FeedLine();
            // Total quantity is read as an int, while the money totals are printed as the strings
            // the query returned.
            printOneLineText("总数量:"+mainResultJson.getInt("收订总数量")+"  总码洋:"  +mainResultJson.getString("收订总码洋"));
            mPos.POS_FeedLine();
            printOneLineText("总实洋:"+mainResultJson.getString("收订总实洋"));
            mPos.POS_FeedLine();
        }


        mPos.POS_S_Align(1 );
        printOneLineText(" 书名    定价  数量  折扣 金额 ",256);
        final int length = childResultList.length();
        for (int i = 0; i < length; i++) {
            JSONObject oj = null;
            oj = childResultList.getJSONObject(i);
            mPos.POS_FeedLine();
            mPos.POS_S_Align(0 );
            // Each detail row takes two lines: the book name, then its figures with a different
            // alignment.
            printOneLineText(oj.getString("书籍名称"));
            mPos.POS_FeedLine();
            mPos.POS_S_Align(2 );
            // Price, quantity, discount and sy are joined by spaces, with the decimals to two
            // places: 25, 3, 0.8 and 60 print as "25.00 3 0.80 60.00".
            printOneLineText   (String.format("%.2f",oj.getDouble("定价"))+" "+oj.getInt("数量")+" "+
                    String.format("%.2f",oj.getDouble("折扣"))+" "
                    +String.format("%.2f",oj.getDouble("实洋")));
        }

        mPos.POS_FeedLine();

        mPos.POS_S_Align(1 );
        printOneLineText("                              ",256);
        mPos.POS_FeedLine();
        mPos.POS_S_Align(0 );
        mPos.POS_FeedLine();
        mPos.POS_FeedLine();
        mPos.POS_FeedLine();

        // The beep marks the end of the printout.
        mPos.POS_Beep(1, 5);
    }
    static private void printOneLineText(String text) {
        printOneLineText(text,0);
    }
    /**
     * Encodes the text with the charset named by MainUi.printercode. An unknown charset or a
     * printer error is only logged, so that line is skipped and printing goes on.
     */
    static private void printOneLineText(String text,int nFontStyle){
        try {
            mPos.POS_S_TextOut(text.getBytes(MainUi.printercode), 0, 0, 0, 0, nFontStyle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
