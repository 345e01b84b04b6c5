/*
 * Prints a purchase bill on a PosEx printer in a chain. print stores its arguments in static
 * fields, then a header query loads the bill's main row. Only after that query succeeds does a
 * detail query load the bill's lines, after which printToPrinter runs on the UI thread. Each step
 * starts from the previous query's callback, and every step reads the same static fields. A new
 * print call made before the last one finishes therefore replaces the bill number and results the
 * pending steps read. A query error shows a prompt and stops the chain.
 */
package com.almera.pandian.caigou;

import android.app.Activity;
import android.util.Log;

import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.MainUi;
import com.almera.util.MyUtils;
import com.lvrenyang.io.PosEx;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaigouPrints {
	
	private static Activity mContext;
	private static PosEx mPos;
	// ----------------------------可自定义---------------------------------
	static int nPrintWidth = 384; // 打印宽度
	static boolean bCutter = false; // 切刀开关,不带切刀的可以忽略它
	static boolean bDrawer = false; // 钱箱开关
	static boolean bBeeper = true; // 提示音开关,带提示音的才能有效
	static int nPrintCount = 1; // 打印份数
	static int nCompressMethod = 0; // 图片压缩算法
	static int nPrintContent = 0; // 打印内容比如几联单什么的
	static boolean bCheckReturn = false; // 查询打印机返回值开关

	private static String repPos58 = "";

	private static String mBillNo = "";

	private static JSONObject mainResultJson = null;
	private static JSONArray childResultList = null;

	public static void print(Activity context,PosEx pos,int pageCount,String billNo)
	{
		mBillNo = billNo;
		mContext = context;
		nPrintContent = pageCount;
		mPos = pos;
		// Clears earlier results so that a missing header row is not filled in from a previous
		// bill.
		mainResultJson = null;
		childResultList = null;
		getMainSqlValue();
	}

	// 转义单引号，避免单号破坏 SQL 语句
	private static String escapeSql(String value)
	{
		// Doubles each quote, so ab'c becomes ab''c inside the quoted SQL literal.
		return value == null ? null : value.replace("'", "''");
	}

	private static void getMainSqlValue()
	{
		String tSql="select 进货单主.单号,进货单主.销点编号,进货单主.日期,供货商资料.单位名称,\n进货单主.供货商编号,进货单主.操作员,进货单主.进货方式,进货单主.其他费用,进货单主.总实洋,\n进货单主.总码洋,进货单主.备注,进货单主.总数量,进货单主.统一折扣,进货单主.平均折扣,进货单主.平均单价,\n进货单主.折扣额,进货单主.应付金额,进货单主.统一数量,进货单主.实付金额,进货单主.余额,进货单主.单据类别,\n进货单主.增值税销售金额,进货单主.税额,进货单主.税率 from 进货单主 inner join 供货商资料 on 进货单主.供货商编号=供货商资料.编号\nwhere 单号= '"+escapeSql(mBillNo)+"'";
		Log.d("lyx",tSql);
		DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {
			@Override
			public void onSqlExecuteError(String errMsg) {
				MyUtils.showPrompt(mContext, "打印失败 ！\n" + errMsg);
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				try {
					JSONObject oj;
					int length = result.length();
					// With no matching row, mainResultJson stays null; the detail query still runs
					// and the header lines are skipped.
					if(length>0)
					{
						oj = result.getJSONObject(0);
						mainResultJson = oj;//1个row
					}
					// Not reached if reading the row throws, so nothing prints in that case.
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
		});
	}
	private static void getChildSqlValue()
	{
		String tSql="select 进货单细.序号,进货单细.自编号,进货单细.报订单号,书目资料.书籍名称,进货单细.定价,进货单细.折扣,\n进货单细.进价,进货单细.库存,进货单细.数量,进货单细.码洋,进货单细.实洋,进货单细.仓位,进货单细.包册,进货单细.库位 \nfrom 进货单细 inner join 书目资料 on 进货单细.自编号=书目资料.自编号  where 进货单细.单号='"+escapeSql(mBillNo)+"' order by 序号";
		DbConnection.doSqlQuery(mContext, tSql, new OnSqlExcuteListener() {
			@Override
			public void onSqlExecuteError(String errMsg) {
				MyUtils.showPrompt(mContext, "打印失败 ！\n" + errMsg);
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				childResultList = result;
				// The printer is driven on the UI thread, and any exception there is only logged.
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
	/**
	 *  打印进货单的抬头、汇总信息和明细
	 **/
	private static void printToPrinter() throws Exception
	{		
		mPos.POS_S_Align(1);
		printOneLineText(MainUi.curCompanyPrintName);
		mPos.POS_FeedLine();
		printOneLineText("——进货单");
		mPos.POS_FeedLine();
		
		mPos.POS_FeedLine();
		if(mainResultJson!=null)
		{
			mPos.POS_S_Align(0);
			printOneLineText("单号:"+mainResultJson.getString("单号"));
			mPos.POS_FeedLine();
			printOneLineText("日期:"+mainResultJson.getString("日期"));
			mPos.POS_FeedLine();
			printOneLineText("供货单位:"+mainResultJson.getString("单位名称"));
			mPos.POS_FeedLine();
			// getInt throws if 总数量 is not numeric, which ends the printout at this line; the
			// exception is caught in getChildSqlValue.
			printOneLineText("总数量:"+mainResultJson.getInt("总数量")+"  总码洋:"+mainResultJson.getString("总码洋"));
			mPos.POS_FeedLine();
			printOneLineText("总实洋:"+mainResultJson.getString("总实洋"));
			mPos.POS_FeedLine();
		}		
		mPos.POS_S_Align(1);
		printOneLineText(" 书名    定价  数量  折扣 金额 ", 256);		
		int length = childResultList.length();		
		for(int i=0;i<length;i++)
		{
			JSONObject oj = childResultList.getJSONObject(i);
			mPos.POS_FeedLine();
			mPos.POS_S_Align(0);
			printOneLineText(oj.getString("书籍名称"));
			mPos.POS_FeedLine();
			mPos.POS_S_Align(2);
			// For example, 定价 25, 数量 3, 折扣 0.7 and 实洋 52.5 print as 25.00 3 0.70 52.50.
			printOneLineText(String.format("%.2f", oj.getDouble("定价"))+" "
					+ oj.getInt("数量")+" "
					+String.format("%.2f", oj.getDouble("折扣"))+" "
					+ String.format("%.2f", oj.getDouble("实洋")));
		}
		mPos.POS_FeedLine();
		mPos.POS_S_Align(1);
		printOneLineText("                              ", 256);
		mPos.POS_FeedLine();
		mPos.POS_S_Align(0);
		
		mPos.POS_FeedLine();
		mPos.POS_FeedLine();
		mPos.POS_FeedLine();
		mPos.POS_Beep(1, 5);
	}
	
	private static void printOneLineText(String text)
	{
		printOneLineText(text,0);
	}
	private static void printOneLineText(String text,int nFontStyle)
	{
		try {
			// Text is encoded with the MainUi.printercode charset; any failure is only logged, so
			// the following lines still print.
			mPos.POS_S_TextOut(text.getBytes(MainUi.printercode),0,0,0,0,nFontStyle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
