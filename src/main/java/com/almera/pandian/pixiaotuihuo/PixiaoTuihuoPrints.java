/*
 * Prints a return bill on a POS printer after loading it from the database in two chained queries.
 * print stores the bill number, activity and printer in static fields and clears earlier results.
 * getMainSqlValue fetches the header row, its callback starts getChildSqlValue on the UI thread,
 * and that callback in turn runs printToPrinter on the UI thread. A query error ends the chain
 * silently, so nothing is printed, and because all state is static, each print call replaces the
 * values that pending callbacks will read.
 */
package com.almera.pandian.pixiaotuihuo;

import android.app.Activity;
import android.util.Log;

import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.MainUi;
import com.lvrenyang.io.PosEx;

import org.json.JSONArray;
import org.json.JSONObject;

public class PixiaoTuihuoPrints {
		
	private static Activity mContext;
	private static PosEx mPos;
	
	static int nPrintWidth = 384;
	static boolean bCutter=false;
	static boolean bDrawer=false;
	static boolean bBeeper=true;
	static int nPrintCount=1;
	static int nCompressMethod=0;
	static int nPrintContent=0;
	
	
	static boolean bCheckReturn=false;
	
	private static String repPos58 = "";
	
	private static String mBillNo="";
	
	private static JSONObject mainResultJson = null;
	private static JSONArray childResultList = null;
	

	/**
	 * pageCount is stored in nPrintContent; the call returns at once, and printing happens later
	 * in the query callbacks.
	 */
	public static void print(Activity context,PosEx pos,int pageCount,String  billNo) {
		mBillNo = billNo;
		mContext = context;
		nPrintContent = pageCount;
		mPos = pos;
		// Cleared so a bill with no header row does not print the previous bill's header.
		mainResultJson = null;
		childResultList = null;

		getMainSqlValue();
	}
	

	
	private static void getMainSqlValue() {

		// Joins the bill header with the buyer's record; single quotes in the bill number are
		// doubled so it stays inside the literal.
		String tSql = "select 退货单主.单号,退货单主.销点编号,退货单主.日期,退货单主.购货单位编号,购货单位.单位名称,退货单主.操作员,退货单主.出货方式,退货单主.其他费用,退货单主.统一折扣,\n"
				+"退货单主.总实洋,退货单主.总码洋,退货单主.备注,退货单主.总数量,退货单主.平均折扣,退货单主.平均单价,退货单主.应退金额,退货单主.折扣额,退货单主.统一数量,退货单主.实退金额,\n"
				+"退货单主.审核,退货单主.业务员,退货单主.printtimes,\n"
				+"购货单位.单位名称,购货单位.负责人,购货单位.负责人手机,购货单位.电话\n"
				+" from 退货单主 left join 购货单位 on 退货单主.购货单位编号=购货单位.编号\n"
				+" where 退货单主.单号 =  '"+String.valueOf(mBillNo).replace("'", "''")+"'";

		Log.d("lyx", tSql);
		
		DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				try {
					int length = result.length();
					// With no matching header, mainResultJson stays null and the header block is
					// skipped when printing, but the detail query still runs.
					if (length > 0) {					
						mainResultJson = result.getJSONObject(0);
					}
					mContext.runOnUiThread(new Runnable() {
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
			}
		});
	}
	

	private static  void getChildSqlValue() {
		// Detail lines are joined with the book catalog and ordered by line number, which sets the
		// print order; lines with no catalog entry are left out by the inner join.
		String tSql = "select 退货单细.序号,退货单细.自编号,书目资料.书籍名称,书目资料.出版社名称,退货单细.定价,退货单细.折扣,退货单细.售价,\n"
				+"退货单细.库存,退货单细.数量,退货单细.码洋,退货单细.实洋,退货单细.仓位,\n"
				+"退货单细.包册 from 退货单细 inner join 书目资料 on 退货单细.自编号=书目资料.自编号  where 退货单细.单号='"+String.valueOf(mBillNo).replace("'", "''")+"' order by 退货单细.序号";
		DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// An empty array still prints the bill, just with no item lines.
				childResultList = result;
				mContext.runOnUiThread(new Runnable() {
					public void run() {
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
			}
		});
	}

	
	
	/**
	 * Builds the slip from top to bottom: company name and title, header fields when a header row
	 * was found, a column heading, two lines per item, a spacer line, feed lines, then a beep.
	 */
	private static void printToPrinter() throws Exception {

		mPos.POS_S_Align(1);
		printOneLineText(MainUi.curCompanyPrintName);
		mPos.POS_FeedLine();
		printOneLineText("——批销退货单");
		mPos.POS_FeedLine();

		mPos.POS_FeedLine();
		if (mainResultJson != null) {
			mPos.POS_S_Align(0);
			printOneLineText("单号:" + mainResultJson.getString("单号"));
			mPos.POS_FeedLine();
			printOneLineText("日期:" + mainResultJson.getString("日期"));
			mPos.POS_FeedLine();
			
			printOneLineText("购货单位:" + mainResultJson.getString("单位名称"));
			mPos.POS_FeedLine();
			printOneLineText("总数量:" + mainResultJson.getInt("总数量")+"  "+"总码洋:" + mainResultJson.getString(("总码洋")));
			mPos.POS_FeedLine();
			printOneLineText("总实洋:" + mainResultJson.getString("总实洋"));
			mPos.POS_FeedLine();

		}

		mPos.POS_S_Align(1);
		printOneLineText(" 书名    定价  数量  折扣 金额 ", 0x100);

		int length = childResultList.length();
		for (int i = 0; i < length; i++) {
			// A missing or non-numeric field throws out of printToPrinter, which the caller
			// catches, leaving the slip cut short.
			JSONObject oj = childResultList.getJSONObject(i);
			mPos.POS_FeedLine();
			mPos.POS_S_Align(0);
			printOneLineText(oj.getString("书籍名称"));
			mPos.POS_FeedLine();
			mPos.POS_S_Align(2);
			// Price, quantity, discount and amount, with decimals to two places: 定价 25.5, 数量 2, 折扣
			// 0.7 and 实洋 35.7 print as 25.50 2 0.70 35.70.
			printOneLineText(String.format("%.2f", oj.getDouble("定价")) + " "+oj.getInt("数量") +" "+
							String.format("%.2f", oj.getDouble("折扣"))+" "+
							String.format("%.2f", oj.getDouble("实洋")));
		}
		mPos.POS_FeedLine();

		mPos.POS_S_Align(1);
		printOneLineText("                              ", 0x100);
		
		mPos.POS_FeedLine();
		
		mPos.POS_S_Align(0);
		mPos.POS_FeedLine();
		mPos.POS_FeedLine();
		mPos.POS_FeedLine();

		mPos.POS_Beep(1, 5);
	}

	private static void  printOneLineText(String text)  {
		printOneLineText(text,0);
	}
	/**
	 * Encodes text with the charset named by MainUi.printercode before sending it; an encoding or
	 * printer error is printed to the log and that line is skipped.
	 */
	private static void  printOneLineText(String text,int nFontStyle)  {
		try {
			mPos.POS_S_TextOut(text.getBytes(MainUi.printercode), 0, 0, 0, 0, nFontStyle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
