/*
 * Prints a transfer bill on a receipt printer in three chained steps. print stores the context,
 * the printer and the escaped bill number in static fields and clears earlier results.
 * getMainSqlValue then queries the bill header, and on the UI thread getChildSqlValue queries its
 * detail lines ordered by sequence number. Again on the UI thread, printToPrinter writes the
 * header, one two-line entry per detail row and a beep. The static fields carry state between
 * these asynchronous steps, and a query error stops the chain with a prompt.
 */
package com.almera.pandian.diaobodan;

import android.app.Activity;
import android.util.Log;

import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.MainUi;
import com.almera.util.MyUtils;
import com.lvrenyang.io.PosEx;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiaoBoDanPrints {
	private static PosEx mPos;
	static int nPrintWidth = 384;
	static boolean bCutter = false;
	static boolean bDrawer = false;
	static boolean bBeeper = true;
	static int nPrintCount = 1;
	
	static int nCompressMethod = 0;
	static int nPrintContent = 0;
	static boolean bCheckReturn = false;
	private static String repPos58 = "";
	private static String mBillNo = "";
	private static JSONObject mainResultJson = null;
	private static JSONArray childResultList = null;
	private static Activity mContext;
	
	/**
	 * 打印调拨单
	 * @param context
	 * @param pos 打印机
	 * @param pageCount
	 * @param billNo 单号
	 */
	public static  void print(Activity context,PosEx pos,int pageCount,String billNo){
		// quotes are doubled because the bill number is embedded in SQL literals
		mBillNo = billNo == null ? null : billNo.replace("'", "''");
		mContext = context;
		nPrintContent = pageCount;
		mPos = pos;
		// Results from an earlier print are cleared, so a bill with no header row prints without a
		// header instead of reusing old data.
		mainResultJson = null;
		childResultList = null;
		getMainSqlValue();
	}

	private static void getMainSqlValue() {
		String tSql = "select 调拨单主.单号,调拨单主.销点编号,调拨单主.日期,调拨单主.收货销点,\n" +
				"V_销点.companyname as 收货店名,调拨单主.总数量,调拨单主.总码洋,调拨单主.操作员,\n" +
				"调拨单主.备注,调拨单主.平均折扣,调拨单主.平均单价,调拨单主.折扣额,调拨单主.其他费用,\n" +
				"调拨单主.统一数量,ydpms_company.companyname as 调出店名,调拨单主.printtimes,调拨单主.changetimes,\n" +
				"调拨单主.poweruserid,调拨单主.总包数,调拨单主.总包尾数,调拨单主.map自编号,调拨单主.map数量,调拨单主.总实洋 \n" +
				"from (调拨单主 left join ydpms_company on 调拨单主.销点编号=ydpms_company.companyid) \n" +
				"left join V_销点 on 调拨单主.收货销点=V_销点.companyid  where 单号 = '" + mBillNo + "'";
		Log.d("DiaoBoDanPrints", tSql);
		DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				try {

					int len = result.length();
					// An empty header result leaves mainResultJson null; printing still goes
					// ahead, and printToPrinter skips the header lines.
					if (len > 0) {
						JSONObject oj = result.getJSONObject(0);
						DiaoBoDanPrints.mainResultJson = oj;
					}
					// The detail query is started from the UI thread; an exception while reading
					// the header is logged and ends the chain with nothing printed.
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
			
			// An error ends the chain here: nothing is printed and the error is shown.
			@Override
			public void onSqlExecuteError(String errMsg) {
				MyUtils.showPrompt(mContext, "打印失败 ！\n" + errMsg);
			}
		});
	}
	
	
	private static void getChildSqlValue() {
		String tSql = "select 调拨单细.序号,调拨单细.自编号,书目资料.书籍名称,书目资料.出版社名称,调拨单细.定价,调拨单细.库存量,\n"
				+ "调拨单细.数量,调拨单细.收货店库存,调拨单细.码洋,调拨单细.折扣,调拨单细.实洋,调拨单细.包册,调拨单细.发货仓位,\n"
				+ "调拨单细.收货仓位,调拨单细.包,调拨单细.册 "
				+ "from 调拨单细 left join 书目资料 on 调拨单细.自编号=书目资料.自编号\n"
				+ "  where 调拨单细.单号='" + mBillNo + "'  order by 调拨单细.序号";
		DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// The detail rows are stored as returned, and printToPrinter reads every one of
				// them in order.
				DiaoBoDanPrints.childResultList = result;
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// A failure while printing, such as a missing column in a row, is
							// logged and stops the remaining lines, and no prompt is shown.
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
	
	private static void printToPrinter() throws Exception {
		mPos.POS_S_Align(1);
		printOneLineText(MainUi.curCompanyPrintName);
		mPos.POS_FeedLine();
		printOneLineText("——调拨单");
		mPos.POS_FeedLine();
		mPos.POS_FeedLine();
		// Header lines are printed only when the header query returned a row.
		if (mainResultJson != null) {
			mPos.POS_S_Align(0);
			printOneLineText("单号:" + mainResultJson.getString("单号"));
			mPos.POS_FeedLine();

			printOneLineText("日期:" + mainResultJson.getString("日期"));
			mPos.POS_FeedLine();

			printOneLineText("调出店:(" + mainResultJson.getString("销点编号") + ")"
					+ mainResultJson.getString("调出店名"));
			mPos.POS_FeedLine();

			printOneLineText("收货店:(" + mainResultJson.getString("收货销点") + ")"
					+ mainResultJson.getString("收货店名"));
			mPos.POS_FeedLine();

			printOneLineText("总数量:" + mainResultJson.getInt("总数量") + "  总码洋:"
					+ mainResultJson.getString("总码洋"));
			mPos.POS_FeedLine();

			printOneLineText("总实洋:" + mainResultJson.getString("总实洋"));
			mPos.POS_FeedLine();
		}
		

		mPos.POS_S_Align(1);
		printOneLineText(" 书名    定价  数量  折扣 金额 ",
				256);

		int length = childResultList.length();

		for (int i = 0; i < length; i++) {
			JSONObject oj = childResultList.getJSONObject(i);
			mPos.POS_FeedLine();
			mPos.POS_S_Align(0);
			printOneLineText(oj.getString("书籍名称"));
			mPos.POS_FeedLine();
			mPos.POS_S_Align(2);

			// Each detail row prints its name on one line, then its price, quantity, discount and
			// amount; for example, 25, 2, 0.8 and 40 print as 25.00 2 0.80 40.00.
			printOneLineText(String.format("%.2f", oj.getDouble("定价")) + " "
					+ oj.getInt("数量") + " "
					+ String.format("%.2f", oj.getDouble("折扣")) + " "
					+ String.format("%.2f", oj.getDouble("实洋")));

		}

		mPos.POS_FeedLine();
		mPos.POS_S_Align(1);
		printOneLineText("                              ",
				256);
		mPos.POS_FeedLine();
		mPos.POS_S_Align(0);
		mPos.POS_FeedLine();
		mPos.POS_FeedLine();
		mPos.POS_FeedLine();
		
		mPos.POS_Beep(1, 5);
	}

	private static void printOneLineText(String text) {
		printOneLineText(text, 0);
	}

	/**
	 * The text is encoded with the MainUi.printercode charset; an encoding or printer error is
	 * logged, and only this line is lost.
	 */
	private static void printOneLineText(String text, int nFontStyle) {
		try {
			mPos.POS_S_TextOut(text.getBytes(MainUi.printercode), 0, 0, 0, 0,
					nFontStyle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
