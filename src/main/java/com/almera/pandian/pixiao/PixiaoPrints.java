/*
 * Prints one wholesale bill to a PosEx receipt printer through a three-step asynchronous chain.
 * print stores its arguments in static fields and runs a header query for the bill number. That
 * query's callback moves to the UI thread to run the detail query, and the detail callback moves
 * to the UI thread again to write the receipt. The steps share state only through the static
 * fields, so one print must finish before the next call resets them. A query error ends the chain
 * without printing, and a missing header row prints the receipt without its header block.
 */
package com.almera.pandian.pixiao;

import android.app.Activity;
import android.util.Log;

import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.MainUi;
import com.lvrenyang.io.PosEx;

import org.json.JSONArray;
import org.json.JSONObject;

public class PixiaoPrints {

    private static Activity mContext; //上下文
    private static PosEx mPos; //posex对象

    static int nPrintWidth = 384; //打印宽度
    static boolean bCutter = false; //是否要切刀
    static boolean bDrawer = false; //是否要弹钱箱
    static boolean bBeeper = true; //哔一声
    static int nPrintCount = 1;
    static int nCompressMethod = 0; //压缩方法
    static int nPrintContent = 0;
    static boolean bCheckReturn = false; //是否校验执行状态
    private static String repPos58 = "";
    private static String mBillNo = "";

    /**
     * 打印方法
     *
     * @param context 上下文
     * @param pos 打印设备
     * @param pageCount 打印联次
     * @param billNo 单号
     * */
    public static void print(Activity context, final PosEx pos, int pageCount, String billNo){
        mBillNo = billNo;
        mContext = context;
        nPrintContent = pageCount;
        mPos = pos;
        // Clearing the header result keeps an earlier bill's header from being printed when this
        // bill's header query returns no row.
        mainResultJson = null;
        childResultList = null;
        // Starts the chain; the receipt itself is written later, from the detail query's callback.
        getMainSqlValue();
    }

    //转义单引号，避免拼接SQL时被注入
    private static String escapeSql(String value) {
        // Doubles each quote, so ab'c becomes ab''c; null comes back as null, which the caller's
        // string concatenation turns into the text null.
        return value == null ? null : value.replace("'", "''");
    }

    //获取主表
    private static JSONObject mainResultJson = null;
    private static void getMainSqlValue() {
        // The bill number sits inside a quoted SQL literal, which is why it is escaped first; only
        // the first matching row is used below.
        String tSql = "select 批发销售主.单号,批发销售主.销点编号,批发销售主.日期,批发销售主.购货单位编号,购货单位.单位名称,批发销售主.操作员,批发销售主.出货方式,批发销售主.其他费用,批发销售主.统一折扣,\n" +
                "批发销售主.总实洋,批发销售主.总码洋,批发销售主.备注,批发销售主.总数量,批发销售主.平均折扣,批发销售主.平均单价,批发销售主.应收金额,批发销售主.折扣额,批发销售主.统一数量,批发销售主.实收金额,\n" +
                "批发销售主.会员条码,批发销售主.会员折扣,批发销售主.类别,批发销售主.欠款,批发销售主.单据类别,批发销售主.增值税销售金额,批发销售主.税额,批发销售主.税率,\n" +
                "批发销售主.提书单号,批发销售主.发书依据,批发销售主.审核,批发销售主.业务员,批发销售主.信誉担保人,批发销售主.printtimes,批发销售主.总包数,批发销售主.总包尾数,\n" +
                "批发销售主.现金,批发销售主.找赎,批发销售主.总已欠金额,购货单位.信誉额,批发销售主.并网次数,批发销售主.当前帐户余额,\n" +
                "批发销售主.客户序号,批发销售主.包含本单的总欠款,购货单位.单位名称,购货单位.负责人,购货单位.负责人手机,购货单位.电话\n" +
                " from 批发销售主 left join 购货单位 on 批发销售主.购货单位编号=购货单位.编号\n" +
                " where 批发销售主.单号 = '"+escapeSql(mBillNo)+"'";
        Log.d("lyx", tSql);
        DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                try{
                    int length = result.length();
                    // With zero rows mainResultJson stays null, and printToPrinter skips the
                    // header fields.
                    if(length > 0){
                        mainResultJson = result.getJSONObject(0);
                    }
                    // The detail query starts only after the header result is stored, so
                    // printToPrinter sees both results.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getChildSqlValue();
                        }
                    });
                }catch(Exception e){
                    // An exception here happens before the detail query is started, so nothing is
                    // printed.
                    e.printStackTrace();
                }
            }

            // Errors are ignored, so a failed header query prints nothing.
            @Override
            public void onSqlExecuteError(String errMsg) {

            }
        });
    }

    //获取子表
    private static JSONArray childResultList = null;
    private static void getChildSqlValue() {
        // Sorted by 序号 so the receipt lines follow the bill's row order.
        String tSql = "select 批发销售细.序号,批发销售细.自编号,书目资料.书籍名称,书目资料.出版社名称,批发销售细.定价,批发销售细.折扣,批发销售细.售价,批发销售细.库存,批发销售细.数量,批发销售细.码洋,批发销售细.实洋,批发销售细.仓位,\n" +
                "批发销售细.包册,仓位书目资料.库位,批发销售细.上次购买日期,批发销售细.上次购买数量,批发销售细.上次购买折扣,批发销售细.上次购买价格,批发销售细.包,批发销售细.册,批发销售细.明细备注 from (批发销售细 left join 仓位书目资料 on 批发销售细.自编号=仓位书目资料.自编号 and 批发销售细.仓位=仓位书目资料.仓位编号)\n" +
                " left join 书目资料 on 批发销售细.自编号=书目资料.自编号  where 批发销售细.单号='"+escapeSql(mBillNo)+"' order by 批发销售细.序号";
        DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                // Stored even when empty; an empty array prints the table heading with no item
                // rows.
                childResultList = result;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception, such as a missing column or a non-numeric value, aborts
                        // the rest of the receipt after the lines already sent.
                        try{
                            printToPrinter();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Errors are ignored here too, so a failed detail query prints nothing.
            @Override
            public void onSqlExecuteError(String errMsg) {

            }
        });
    }


    private static void printToPrinter() throws Exception {

        mPos.POS_S_Align(1);
        printOneLineText(MainUi.curCompanyPrintName);
        mPos.POS_FeedLine();
        printOneLineText("——批销单");
        mPos.POS_FeedLine();
        mPos.POS_FeedLine();

        if(mainResultJson != null){
            mPos.POS_S_Align(0);
            printOneLineText("单号:" + mainResultJson.getString("单号"));
            mPos.POS_FeedLine();
            printOneLineText("日期:"+ mainResultJson.getString("日期"));
            mPos.POS_FeedLine();
            printOneLineText("购货单位:"+ mainResultJson.getString("单位名称"));
            mPos.POS_FeedLine();
            // getInt throws if 总数量 is not numeric, which ends printing at this point.
            printOneLineText("总数量:" + mainResultJson.getInt("总数量") + "  总码洋:" + mainResultJson.getString("总码洋"));
            mPos.POS_FeedLine();
            printOneLineText("总实洋:" + mainResultJson.getString("总实洋"));
            mPos.POS_FeedLine();
        }

        mPos.POS_S_Align(1);
        printOneLineText(" 书名    定价  数量  折扣 金额 ", 1<<8);
        int length = childResultList.length();
        for(int i=0;i<length;i++){
            JSONObject oj = childResultList.getJSONObject(i);
            mPos.POS_FeedLine();
            mPos.POS_S_Align(0);
            printOneLineText(oj.getString("书籍名称"));
            mPos.POS_FeedLine();

            mPos.POS_S_Align(2);
            // Price, quantity, discount and 实洋 are joined by single spaces, with two decimals on
            // the money values, so 25, 3, 0.8 and 60 give 25.00 3 0.80 60.00.
            printOneLineText(String.format("%.2f", oj.getDouble("定价"))+" "+oj.getInt("数量")+" "+String.format("%.2f", oj.getDouble("折扣"))+" "+String.format("%.2f", oj.getDouble("实洋")));
        }
        mPos.POS_FeedLine();
        mPos.POS_S_Align(1);
        printOneLineText("                              ", 1<<8);
        mPos.POS_FeedLine();
        mPos.POS_S_Align(0);

        mPos.POS_FeedLine();
        mPos.POS_FeedLine();
        mPos.POS_FeedLine();
        // The beep comes after the final feeds, once all text has been sent.
        mPos.POS_Beep(1, 5);

    }

    private static void printOneLineText(String text) {
        printOneLineText(text, 0);
    }
    private static void printOneLineText(String text, int nFontStyle) {
        try{
            // Encodes with the charset named by MainUi.printercode; an encoding or printer
            // exception is only logged, so that line is dropped and printing continues.
            mPos.POS_S_TextOut(text.getBytes(MainUi.printercode), 0, 0, 0, 0, nFontStyle);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
