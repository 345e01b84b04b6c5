/*
 * Prints one purchase-return bill to a receipt printer by chaining two database queries and a
 * print step through callbacks. print stores the context, printer and bill number in static
 * fields, clears any earlier results and starts the header query. That query's success callback
 * keeps the first row and, on the UI thread, starts the detail-line query. The detail query's
 * success callback keeps all rows and, again on the UI thread, writes the header, one block per
 * line item and a closing beep. All state is static and shared, so each call to print resets it
 * for the whole chain.
 */
package com.almera.pandian.caigoutuihuo;

import android.app.Activity;
import android.util.Log;

import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.MainUi;
import com.almera.util.MyUtils;
import com.lvrenyang.io.PosEx;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 采购退货打印
 * 
 */
public class CaigouTuihuoPrints {

	private static Activity mContext;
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

	private static String mBillNo = ""; // 要打印的账单号

	/**
	 * 账单基本信息
	 */
	private static JSONObject mainResultJson = null;
	/**
	 * 子单查询结果
	 */
	private static JSONArray childResultList = null;

	/**
	 * 采购退货打印
	 */
	public static void print(Activity context, PosEx pos, int pageCount, String billNo) {
		// 单号拼入SQL，需转义单引号
		mBillNo = billNo == null ? null : billNo.replace("'", "''");
		mContext = context;
		nPrintContent = pageCount;
		CaigouTuihuoPrints.mPos =pos;
		// Clearing both results means a bill that has no header row prints without the previous
		// bill's header.
		mainResultJson = null;
		childResultList = null;
		// Only starts the asynchronous chain, so print returns before anything is printed.
		getMainSqlValue();
	}

	private static void getMainSqlValue() {
		// The supplier join supplies 单位名称, which is printed as the supplier. The where clause uses
		// the bill number with its quotes already doubled.
		String tSql = "select 进货退货主.单号,进货退货主.销点编号,进货退货主.日期,进货退货主.供货商编号,供货商资料.单位名称,"
				+ "进货退货主.其他费用,进货退货主.操作员,进货退货主.备注,进货退货主.总码洋,进货退货主.总实洋,进货退货主.总数量,"
				+ "进货退货主.统一折扣,进货退货主.应收金额,进货退货主.折扣额,进货退货主.平均单价,进货退货主.平均折扣,进货退货主.统一数量,进货退货主.实退金额 "
				+ "from ((进货退货主 left join 供货商资料 on 进货退货主.供货商编号=供货商资料.编号) left join ydpms_company on "
				+ "进货退货主.销点编号=ydpms_company.companyid) left join V_进货退货单付款统计 on 进货退货主.单号=V_进货退货单付款统计.单号 "
				+ " where 进货退货主.单号 = '" + mBillNo + "'";
		Log.d("lyx", tSql);
		DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {

			// An error ends the chain here, so nothing is printed; the error is shown.
			@Override
			public void onSqlExecuteError(String errMsg) {
				MyUtils.showPrompt(mContext, "打印失败 ！\n" + errMsg);
			}

			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				try {
					int length = result.length();
					// With no matching row, mainResultJson stays null. The header block is then
					// skipped, but the detail query still runs.
					if (length > 0) {
						JSONObject oj = result.getJSONObject(0);
						mainResultJson = oj;
					}
					// The detail query is only started after the header row has been stored, so
					// printToPrinter sees both results.
					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							getChildSqlValue();
						}
					});

				} catch (Exception e) {
					// If reading the result throws, the detail query never starts and nothing is
					// printed, with no prompt shown.
					e.printStackTrace();
				}

			}
		});
	}

	private static void getChildSqlValue() {
		String tSql = "select "
				+ "进货退货细.序号,进货退货细.自编号,书目资料.书籍名称,书目资料.出版社名称,进货退货细.定价,进货退货细.折扣,进货退货细.进价,进货退货细.库存,"
				+ "进货退货细.数量,进货退货细.码洋,进货退货细.实洋,进货退货细.仓位,进货退货细.包册,仓位书目资料.库位,"
				+ "进货退货细.标准退货率,进货退货细.当前退货率,进货退货细.退超率 "
				+ "from (进货退货细 left join 仓位书目资料 on 进货退货细.自编号=仓位书目资料.自编号 and 进货退货细.仓位=仓位书目资料.仓位编号) "
				+ "left join 书目资料 on 进货退货细.自编号=书目资料.自编号  " + "where 进货退货细.单号='" + mBillNo
				+ "'";
		DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {

			@Override
			public void onSqlExecuteError(String errMsg) {
				MyUtils.showPrompt(mContext, "打印失败 ！\n" + errMsg);
			}

			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// The array is stored as returned. printToPrinter reads its length directly, and
				// any exception there is only logged at the catch below.
				childResultList = result;
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							printToPrinter();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		});
	}

	private static void printToPrinter() throws Exception {
		// Alignment 1 centers the title lines, 0 left-aligns the header fields and 2 right-aligns
		// each row's numbers.
		mPos.POS_S_Align(1);
		printOneLineText(MainUi.curCompanyPrintName);
		mPos.POS_FeedLine();
		printOneLineText("——采购退货单");
		mPos.POS_FeedLine();
		mPos.POS_FeedLine();

		if (mainResultJson != null) {
			mPos.POS_S_Align(0);
			printOneLineText("单号:" + mainResultJson.getString("单号"));
			mPos.POS_FeedLine();
			printOneLineText("日期:" + mainResultJson.getString("日期"));
			mPos.POS_FeedLine();
			printOneLineText("供货商:" + mainResultJson.getString("单位名称"));
			mPos.POS_FeedLine();
			// getInt throws if 总数量 is not numeric. That aborts the rest of the print, including
			// every line item.
			printOneLineText("总数量:" + mainResultJson.getInt("总数量") + "  总码洋:" + mainResultJson.getString("总码洋"));
			mPos.POS_FeedLine();
			printOneLineText("总实洋:" + mainResultJson.getString("总实洋"));
			mPos.POS_FeedLine();
		}
		mPos.POS_S_Align(1);
		printOneLineText(" 书名    定价  数量  折扣 金额 ", 256);
		int length = childResultList.length();
		for (int i = 0; i < length; i++) {
			JSONObject oj = childResultList.getJSONObject(i);
			mPos.POS_FeedLine();
			mPos.POS_S_Align(0);
			printOneLineText(oj.getString("书籍名称"));
			mPos.POS_FeedLine();
			mPos.POS_S_Align(2);
			// For 定价 25, 数量 3, 折扣 0.8 and 实洋 60, this prints "25.00 3 0.80 60.00". 数量 is printed
			// without decimals.
			printOneLineText(
					String.format("%.2f", oj.getDouble("定价")) + " " + oj.getInt("数量") + " "
							+ String.format("%.2f", oj.getDouble("折扣")) + " "
							+ String.format("%.2f", oj.getDouble("实洋"))
					);
		}

		mPos.POS_FeedLine();
		mPos.POS_S_Align(1);
		printOneLineText(
				"                              ",
				256);
		mPos.POS_FeedLine();
		mPos.POS_FeedLine();
		mPos.POS_FeedLine();

		// The beep only sounds if every earlier step completed without throwing.
		mPos.POS_Beep(1, 5);

	}

	/**
	 * 打印一行文本
	 */
	private static void printOneLineText(String text) {
		printOneLineText(text, 0);
	}

	private static void printOneLineText(String text, int nFontStyle) {
		try {
			// Text is encoded with MainUi.printercode. An encoding or printer error is logged and
			// only that line is skipped, so the rest of the bill still prints.
			mPos.POS_S_TextOut(text.getBytes(MainUi.printercode), 0, 0, 0, 0, nFontStyle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
