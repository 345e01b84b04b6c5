/*
 * Records a wholesale return against a chosen client's earlier wholesale sales, then saves it as
 * one return bill. Choosing a client runs queryClientInfo and checkClientIsValid, and a book id
 * then flows through a chain of database queries: queryBook, queryHistoryDiscount, the quantity
 * dialog, onInputFinish, doSl and afterInput, which adds one row to the adapter. The curr* fields
 * hold the book in progress between these asynchronous steps, and the total* fields are running
 * sums shared by the add, edit, delete and save paths. Saving builds insert statements with a
 * placeholder bill number and swaps in a generated number. The batch then runs, and SAVE_FINISHED
 * switches editMode to 1, which allows printing.
 */
package com.almera.pandian.pixiaotuihuo.zhengchang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.almera.application.RSBTBroadcastReceiver;
import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnBillnoCreateFinish;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.CacheSharedPreferences;
import com.almera.pandian.InputDlgListener;
import com.almera.pandian.MainUi;
import com.almera.pandian.MyDialog;
import com.almera.pandian.PayDlgListener;
import com.almera.pandian.R;
import com.almera.pandian.SelectBookActivity;
import com.almera.pandian.SelectClientActivity;
import com.almera.pandian.comm.DiscountAndNumberDialog;
import com.almera.pandian.comm.DiscountNmberDlgListener;
import com.almera.pandian.pixiaotuihuo.AdapterPixiaotuihuo;
import com.almera.pandian.pixiaotuihuo.PixiaoTuihuoRowDataDeleteListener;
import com.almera.pandian.pixiaotuihuo.PixiaotuihuoRowData;
import com.almera.pandian.pixiaotuihuo.buffer.PixiaotuihuoJsonToObject;
import com.almera.printer.DoPrint;
import com.almera.util.AutoResizeText;
import com.almera.util.EventLogReport;
import com.almera.util.MsgBoxDlig;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;
import com.braverix.uart.BraverixBarcode;
import com.braverix.uart.SystemUtil;
import com.braverix.uart.UartComInputCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *  功能 ：  批销退货 正常
 *  根据历史销售记录自动赋值 折扣率和售价，若售价不等于0 按售价计算实洋，否则按折扣计算
 */
public class ActivityPixiaoTuihuoZhengchang extends Activity implements
		CaptureListener, InputDlgListener,PixiaoTuihuoRowDataDeleteListener,UartComInputCallBack,PayDlgListener {
	/**
	 * Key for the cached unsaved bill and client in CacheSharedPreferences; it is also handed to
	 * the adapter.
	 */
	final static String formName = "PixiaoTuihuoZhengchang";
	/**
	 * Form id passed to MyUtils.createDatacombineSql for every generated statement.
	 */
	final static int frmid = 17;
	/**
	 * Placeholder bill number written into every generated insert; createBillNo replaces each
	 * occurrence by plain string replace once the real number exists.
	 */
	final static String EMPTY_BILLNO = "__nonebillno__";

	/**
	 * Message codes dispatched by mHandler.
	 */
	final static int SHOWBOOKINFO = 1001;
	final static int QUERYBOOK = 1003;
	final static int QUERYCLIENT = 1004;
	final static int SHOWCLIENTINFO = 1005;
	final static int DELETEONEROW = 1007;
	final static int SAVE_FINISHED = 2001;

	TextView tv_fendian;
	// 顶部显示
	TextView tv_id; // 当前图书自编号
	TextView tv_isbn;// 图书统一书号
	TextView tv_name;
	TextView tv_author; // 作者
	TextView tv_publisher; // 出版社
	TextView tv_discount; // 当前图书最后一次折扣
	TextView tv_sellprice; // 当前图书最后一次售价
	TextView tv_totalnumber; // 总数量、码洋、实洋
	TextView tv_totalmy;
	TextView tv_totalsy;
	TextView tv_title;
	TextView tv_clientid;
	TextView tv_clientname;
	TextView tv_price;

	ListView listview;

	AdapterPixiaotuihuo adapter;
	LinearLayout linearSumary;
	LinearLayout linear_bookdetails;
	boolean isOnlyShowZaiXiao;

	Button buttonScan;
	Button buttonInput;
	Button buttonPrint;
	Button buttonSave;
	Button bt_showselect;

	DoPrint doPrint;
	// 当前信息
	int billId = 0;
	String isbn = "";
	/**
	 * State of the book being added, filled step by step by the query chain and consumed by
	 * afterInput.
	 */
	int currKc;
	String currBookid = "";
	String currClientId = "";
	/**
	 * Default discount 1 and sell price 0; a sell price of 0 means the amount is computed from the
	 * discount instead.
	 */
	float currDiscount = 1;
	float currSellPrice = 0;
	float currRefundrate = 0;
	float bookPrice;
	int currNumber;
	float currMy;
	float currSy;
	/**
	 * Running totals, adjusted row by row in afterInput and deleOneRowData, or rebuilt from all
	 * rows by reCalculateTotals.
	 */
	int totalNumber = 0;
	float totalMy = 0;
	float totalSy = 0;
	String cash;
	String payback;
	int payType;

	/**
	 * After a successful save this is 1: Save is refused, row editing is disabled, Print is
	 * allowed, and the next scanned book starts a new bill.
	 */
	int editMode = 0; // 0新增模式 1编辑模式
	/**
	 * Statements built by createSaveSql and rewritten in createBillNo before saveDataTodb runs
	 * them.
	 */
	String chirldSql = "";
	String mainSql = "";
	String datacombineSql = "";
	/**
	 * Bill number of the last save; print uses it.
	 */
	String savedBillNo = "";

	Context context;

	/**
	 * In new mode only, a tapped row opens a dialog with its discount, list price, sell price and
	 * count. The row id is cast to int and used as an index into the adapter's list, and the
	 * edited values go through updateNumeric.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, final long id) {
			PixiaotuihuoRowData trowData = adapter.getDataList().get(
					(int) id);
			if (editMode == 0)
				DiscountAndNumberDialog.show(context,
						trowData.getDiscount(),
						trowData.getBookprice(),
						trowData.getSellprice(),
						trowData.getBuynumber(), "售价:",
						new DiscountNmberDlgListener() {
							@Override
							public void discountNumberInputFinish(
									float discount, float sellprice,
									int num) {
								updateNumeric(id, num, discount,
										sellprice);
							}
						});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this form is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_pixiaotuihuovzhengchang);
		context = this;

		ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
		AutoResizeText.resizeText(viewRoot);

		linear_bookdetails = (LinearLayout) findViewById(R.id.linearBookDetails);
		linearSumary = (LinearLayout) findViewById(R.id.linearSumary);
		// The summary panel starts visible; SHOWBOOKINFO swaps to book details, and showTotals
		// swaps back.
		linearSumary.setVisibility(View.VISIBLE);
		linear_bookdetails.setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Passed unchanged to every SelectBookActivity call.
		isOnlyShowZaiXiao=false;
		tv_title.getPaint().setFakeBoldText(true);
		
		tv_fendian = (TextView) findViewById(R.id.tv_fendian);
		tv_fendian.setText(MainUi.curCompanyId);

		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_isbn = (TextView) findViewById(R.id.tv_isbn);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_publisher = (TextView) findViewById(R.id.tv_publisher);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_sellprice = (TextView) findViewById(R.id.tv_sellprice);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_totalnumber = (TextView) findViewById(R.id.tv_totalnumber);
		tv_totalmy = (TextView) findViewById(R.id.tv_totalmy);
		tv_totalsy = (TextView) findViewById(R.id.tv_totalsy);

		tv_clientid = (TextView) findViewById(R.id.tv_fdid);
		tv_clientname = (TextView) findViewById(R.id.tv_fdname);

		buttonScan = (Button) findViewById(R.id.buttonScan);

		buttonScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty code tells scanIsbn to start a scan rather than look up a given code.
				scanIsbn("");
			}
		});

		buttonInput = (Button) findViewById(R.id.buttonInput);
		buttonInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				inputIsbn();
			}
		});

		bt_showselect = (Button) findViewById(R.id.bt_showselect);
		bt_showselect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The chosen client id is stored and pushed to the adapter before its details are
				// fetched through the QUERYCLIENT message.
				SelectClientActivity.show(context,
						new CaptureListener() {
							@Override
							public void onScanFinish(String result) {
								// 刷新销售单 客户名称编码
								currClientId = result;
								adapter.setCurrClientId(currClientId);
								Message msg = new Message();
								msg.what = QUERYCLIENT;
								mHandler.sendMessage(msg);
							}
						}, MainUi.curCompanyId);

			}
		});

		listview = (ListView) findViewById(R.id.listview);
		adapter = new AdapterPixiaotuihuo(context, formName,this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);
		buttonPrint = (Button) findViewById(R.id.buttonPrint);
		buttonPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				print();
			}
		});
		buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Save works only in new mode with at least one row. The button is disabled
				// against double submission until a save result, a bill number error or a pay
				// cancel re-enables it. onPayFinish is called directly with zero cash and payback,
				// so no payment dialog appears.
				if (editMode == 0) {
					if (adapter.getDataList().size() == 0) {
						Toast.makeText(ActivityPixiaoTuihuoZhengchang.this,
								"没有要退货的书！", Toast.LENGTH_LONG).show();
						return;
					}
					buttonSave.setEnabled(false);
					onPayFinish("0", "0", 0);
				} else {
					Toast.makeText(ActivityPixiaoTuihuoZhengchang.this,
							"已经保存过单了 ！", Toast.LENGTH_LONG).show();
				}
			}
		});
		doPrint = DoPrint.getInstance(this);
		// Offers to restore a bill cached under formName before any new input.
		checkNoSaveBill();
	}

	/**
	 * If a cached bill exists, a non-cancelable dialog forces a choice. Restoring rebuilds the
	 * rows from JSON, reads client id and name from the cache and recomputes totals, because the
	 * running totals start at zero. Clearing deletes both cached parts.
	 */
	private void checkNoSaveBill() {
		String billList = CacheSharedPreferences.getBillList(context,
				formName);
		if (!billList.equals("")) {
			GLog.d("有保存的单 ");
			GLog.d(billList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("有未保存的单！")
					.setCancelable(false)
					.setPositiveButton("调出来",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog, final int id) {
									adapter.setmData(PixiaotuihuoJsonToObject
											.jsonToList(billList));
									tv_clientid.setText(CacheSharedPreferences
											.getClientId(context, formName));
									tv_clientname
											.setText(CacheSharedPreferences
													.getClientName(context,
															formName));
									currClientId = tv_clientid.getText()
											.toString().trim();
									adapter.setCurrClientId(currClientId);
									reCalculateTotals();
								}
							})
					.setNeutralButton("清除",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
													final int id) {
									CacheSharedPreferences.deleteBillList(context,
											formName);
									CacheSharedPreferences
											.deleteBillClient(context, formName);
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Prints only a saved bill, by its stored number.
	 */
	private void print() {
		if (editMode != 0)
			doPrint.print(savedBillNo, DoPrint.PIXIAOTUIHUO);
		else
			MyUtils.showPrompt(this, "请先保存再打印");
	}

	/**
	 * Totals are re-summed from all rows because the edited row's count and amounts changed.
	 */
	private void updateNumeric(long id, int newNumeric, float discount,
							   float sellprice) {
		adapter.updateNumeric(id, newNumeric, discount, sellprice);
		reCalculateTotals();
	}

	/**
	 * Example: rows of 2 books (30 list, 21 net) and 1 book (15, 10.5) give totals of 3, 45 and
	 * 31.5.
	 */
	private void reCalculateTotals() {
		totalNumber = 0;
		totalMy = 0;
		totalSy = 0;
		for (PixiaotuihuoRowData dRow : adapter.getDataList()) {
			totalNumber += dRow.getBuynumber();
			totalMy += dRow.getMy();
			totalSy += dRow.getSy();
		}
		showTotals();
	}

	/**
	 * Resets the in-progress book fields before a new lookup.
	 */
	private void clearInfo() {
		tv_id.setText("");
		tv_isbn.setText("");
		tv_name.setText("");
		tv_author.setText("");
		tv_publisher.setText("");
		tv_price.setText("");
		currBookid = "";
		currDiscount = 1;
		currSellPrice = 0;
		isbn = "";
	}

	/**
	 * Manual lookup, allowed only once a client is chosen; this activity is passed as the
	 * listener.
	 */
	private void inputIsbn() { // 输入isbn查询
		if (checkCleentIdIsOk()) {
			clearInfo();
			SelectBookActivity.show(this, this, true,
					MainUi.curCompanyId, isOnlyShowZaiXiao);
		}
	}

	/**
	 * On a mobile device with a known scanner version, an empty code starts a new scan and a given
	 * code is looked up directly. With version -1, the book picker opens whatever the code is. On
	 * other devices, an empty code starts a UART scan and a given code is looked up.
	 */
	private void scanIsbn(String inIsbn) {
		if (checkCleentIdIsOk()) {
			clearInfo();

			if (SystemUtil.isMobile()) {
				if (MainUi.newBarcodeScanDeviceVersionCode != -1) {
					if (inIsbn.equals(""))
						MyUtils.beginNewScan(this);
					else
						SelectBookActivity.showSelectBook(this, this,
								inIsbn, MainUi.curCompanyId, isOnlyShowZaiXiao);
				} else
					SelectBookActivity.show(this, this, false,
							MainUi.curCompanyId, isOnlyShowZaiXiao);

			} else {
				if (inIsbn.equals(""))
					BraverixBarcode.getInstance().beginUartScan();
				else
					SelectBookActivity.showSelectBook(this, this,
							inIsbn, MainUi.curCompanyId, isOnlyShowZaiXiao);
			}
		}
	}

	/**
	 * Shows a prompt and returns false when no client is set, which blocks every book lookup.
	 */
	private boolean checkCleentIdIsOk() {
		boolean dataisOk = true;

		if (currClientId.equals("")) {
			MsgBoxDlig.show(this, "请先选择客户");
			dataisOk = false;
		}
		return dataisOk;
	}

	/**
	 * The result is taken as the book id. In saved mode, the first scan clears the list and totals
	 * and returns to new mode.
	 */
	@Override
	public void onScanFinish(String result) {
		if (editMode == 1) { // 编辑模式下，首次扫描将现在所有数据清除
			editMode = 0;
			clearData();
		}

		currBookid = result;
		tv_id.setText(result);
		queryBook();
	}

	private void clearData() {
		adapter.clear();
		totalNumber = 0;
		totalMy = 0;
		totalSy = 0;
		tv_totalnumber.setText("");
		tv_totalmy.setText("");
		tv_totalsy.setText("");
	}

	/**
	 * Fills the query template with company, escaped book id and escaped client id; rows arrive on
	 * the UI thread as SHOWBOOKINFO.
	 */
	private void queryBook() {
		String sql = MainUi.pixiaotuihuo_querybookdetailsql
				.replace("__mCompanyId__", MainUi.curCompanyId)
				.replace("__mBookid__", sqlText(currBookid))
				.replace("__mClientId__", sqlText(currClientId));

		DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
			public void onSqlExcuteFinish(JSONArray result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = SHOWBOOKINFO;
				mHandler.sendMessage(msg);
			}

			public void onSqlExecuteError(String errMsg) {
			}
		});
	}

	/**
	 * Uses the first row's discount and sell price as the values for this return, then opens the
	 * quantity dialog, whose result reaches onInputFinish. With no rows, the book is not added.
	 */
	private void queryHistoryDiscount() {
		String sql = MainUi.pxth_historydiscountsql
				.replace("__clientid__", sqlText(currClientId))
				.replace("__bookid__", sqlText(currBookid));
		GLog.d(sql);
		DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
			public void onSqlExcuteFinish(JSONArray result) {
				int length = result.length();
				try {
					if (length > 0) {
						JSONObject oj = result.getJSONObject(0);
						currDiscount = (float) oj.getDouble("discount");
						currSellPrice = (float) oj.getDouble("sellprice");
						tv_discount.setText("" + currDiscount);
						tv_sellprice.setText("" + currSellPrice);
						// The value is not kept, but the read needs the column: if it is missing,
						// getString throws and the dialog is not shown.
						oj.getString("selldate");
						MyDialog.show(ActivityPixiaoTuihuoZhengchang.this,
								"输入数量",
								ActivityPixiaoTuihuoZhengchang.this, InputType.TYPE_CLASS_NUMBER);
					} else {
						GLog.d("没有这个书的销售记录");
						MyUtils.showPrompt(ActivityPixiaoTuihuoZhengchang.this,
								"没有这个书的销售记录");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onSqlExecuteError(String errMsg) {
				Log.d("appdbg", "onSqlExecuteError " + errMsg);
			}
		});
	}

	// 转义sql字符串中的单引号
	private static String sqlText(String value) {
		// Example: O'Neil becomes O''Neil, so the value fits inside a quoted SQL literal; null
		// stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * If the client has no wholesale sale at all, the client is cleared, so checkCleentIdIsOk
	 * blocks further scans.
	 */
	private void checkClientIsValid() {
		String sql = "select top 1 购货单位编号 from 批发销售主 where 购货单位编号='"
				+ sqlText(currClientId) + "'";
		Log.d("appdbg", sql);
		DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
			public void onSqlExcuteFinish(JSONArray result) {
				if (result.length() == 0) {
					MyUtils.showPrompt(context,
							"没" + tv_clientname.getText().toString() + "的批销记录！");
					tv_clientid.setText("");
					tv_clientname.setText("");
					currClientId = "";
				}
			}

			public void onSqlExecuteError(String errMsg) {
				Log.d("appdbg", "onSqlExecuteError " + errMsg);

			}
		});
	}

	private void queryClientInfo() {
		// Result is passed to SHOWCLIENTINFO on the UI thread.
		String sql = MainUi.pixiaotuihuo_queryclientInfosql.replace(
				"__mClientId__", sqlText(currClientId));
		Log.d("appdbg", sql);
		DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
			public void onSqlExcuteFinish(JSONArray result) {
				Log.d("appdbg", "queryClientInfo_onSqlExcuteFinish");
				Message msg = new Message();
				msg.obj = result;
				msg.what = SHOWCLIENTINFO;
				mHandler.sendMessage(msg);
			}

			public void onSqlExecuteError(String errMsg) {
				Log.d("appdbg", "onSqlExecuteError " + errMsg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOWBOOKINFO:
					JSONArray result = (JSONArray) msg.obj;
					try {
						int length = result.length();
						// An empty result leaves the summary shown and ends the chain for this
						// book.
						if (length > 0) {
							linearSumary.setVisibility(View.GONE);
							linear_bookdetails.setVisibility(View.VISIBLE);
							JSONObject oj = result.getJSONObject(0);
							tv_id.setText(currBookid);
							tv_isbn.setText(oj.getString("isbn"));
							tv_name.setText(oj.getString("name"));
							currKc = oj.getInt("kc");
							tv_publisher.setText(""
									+ oj.getString("publisher"));
							bookPrice = (float) oj.getDouble("price");
							tv_price.setText("" + bookPrice);
							tv_author.setText(""
									+ oj.getString("author"));
							// Next step of the chain: sale history for this client and book.
							queryHistoryDiscount();
						}
					} catch (Exception ex) {
						Log.d("appdbg", ex.getMessage());
						ex.printStackTrace();
					}
					break;
				case QUERYBOOK:
					queryBook();
					break;
				case SHOWCLIENTINFO:
					JSONArray clientResult = (JSONArray) msg.obj;
					try {
						int length = clientResult.length();
						if (length > 0) {
							JSONObject oj = clientResult.getJSONObject(0);
							tv_clientid.setText(oj
									.getString("clientid"));
							tv_clientname.setText(oj
									.getString("clientname"));

							// Caches the client so a restored bill can show it again.
							CacheSharedPreferences.saveBillClient(context,
									formName, oj.getString("clientid"),
									oj.getString("clientname"));
							checkClientIsValid();
						}
					} catch (Exception ex) {
						Log.d("appdbg", ex.getMessage());
						ex.printStackTrace();
					}
					break;
				case QUERYCLIENT:
					queryClientInfo();
					break;
				case DELETEONEROW:
					PixiaotuihuoRowData lingRowData = (PixiaotuihuoRowData) msg.obj;
					deleOneRowData(lingRowData);
					break;
				case SAVE_FINISHED:
					String msgstr = (String) msg.obj;
					// An empty string means success: the cache is cleared and the bill becomes
					// read-only. On failure the mode stays 0, so Save can be retried.
					if (msgstr.equals("")) {
						Toast.makeText(ActivityPixiaoTuihuoZhengchang.this,
								"保存数据成功 ！", Toast.LENGTH_LONG).show();
						CacheSharedPreferences.deleteBillList(context,
								formName);
						CacheSharedPreferences
								.deleteBillClient(context, formName);
						editMode = 1;
					} else
						MyUtils.showPrompt(
								ActivityPixiaoTuihuoZhengchang.this,
								"保存数据失败 ！\n" + msgstr);
					break;
			}
		}
	};

	@Override
	public void onInputFinish(String text) { // 输入数量后，校验同折扣（售价）下可退的数量
		String checkSlSql = "";
		if (currSellPrice != 0) {
			checkSlSql = "select sum(数量) as 数量 from 批发销售细 inner join 批发销售主 on 批发销售主.单号=批发销售细.单号 where"
					+ " 购货单位编号='"
					+ sqlText(currClientId)
					+ "' and 自编号='"
					+ sqlText(currBookid)
					+ "' and 售价="
					+ currSellPrice
					+ "\n"
					+ "union\n"
					+ "select sum(-数量) as 数量 from 退货单细 inner join 退货单主 on 退货单主.单号=退货单细.单号 where"
					+ " 购货单位编号='"
					+ sqlText(currClientId)
					+ "' and 自编号='"
					+ sqlText(currBookid)
					+ "' and 售价=" + currSellPrice;
		} else {
			checkSlSql = "select sum(数量) as 数量 from 批发销售细 inner join 批发销售主 on 批发销售主.单号=批发销售细.单号 where"
					+ " 购货单位编号='"
					+ sqlText(currClientId)
					+ "' and 自编号='"
					+ sqlText(currBookid)
					+ "' and 折扣="
					+ currDiscount
					+ "\n"
					+ "union\n"
					+ "select sum(-数量) as 数量 from 退货单细 inner join 退货单主 on 退货单主.单号=退货单细.单号 where"
					+ " 购货单位编号='"
					+ sqlText(currClientId)
					+ "' and 自编号='"
					+ sqlText(currBookid)
					+ "' and 折扣=" + currDiscount;
		}
		DbConnection.doSqlQuery(this, checkSlSql, new OnSqlExcuteListener() {
			public void onSqlExcuteFinish(JSONArray result) {
				int sellSl = 0;
				for (int i = 0; i < result.length(); i++) {
					try {
						// A missing or null sum makes getInt throw; the catch lets that row add 0.
						sellSl += result.getJSONObject(i).getInt("数量");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Non-numeric input counts as 1.
				int realSl = MyUtils.isNumeric(text) ? Integer.parseInt(text) : 1;
				if (sellSl < realSl) {
					realSl = sellSl;
					// More returned than sold gives a negative net, which is clamped to 0; the
					// prompt shows its absolute value.
					if (realSl < 0)
						realSl = 0;
					MyUtils.showPrompt(context, "数量超过同折扣总销量" + Math.abs(sellSl)
							+ "本，最大只能退" + realSl + "本!");
				}
				// Goes on even with 0, so a row with count 0 can be added.
				doSl("" + realSl);
			}

			public void onSqlExecuteError(String errMsg) {
				Log.d("appdbg", "onSqlExecuteError " + errMsg);
			}
		});
	}

	/**
	 * Computes list value as price times count, rounded through twodecimalFormat, e.g. 25.5 × 3 =
	 * 76.5. It then asks the named database function for the client's return rate and calls
	 * afterInput only when a row comes back.
	 */
	private void doSl(String text) {
		String tNumber;
		if (MyUtils.isNumeric(text)) {
			tNumber = text;
		} else
			tNumber = "1";

		currNumber = Integer.parseInt(tNumber);
		currMy = Float.parseFloat(MyUtils.twodecimalFormat.format(bookPrice
				* currNumber));

		String sql = "select dbo.FUN_取得客户当前退货率('"
				+ sqlText(currClientId) + "','" + sqlText(currBookid) + "','" + currMy
				+ "','(Auto)app') as returndrate";
		DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
			public void onSqlExcuteFinish(JSONArray result) {
				int length = result.length();
				if (length > 0) {
					JSONObject oj;
					try {
						oj = result.getJSONObject(0);
						currRefundrate = (float) oj.getDouble("returndrate");
						GLog.d("退货率：" + currRefundrate);
						afterInput();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			public void onSqlExecuteError(String errMsg) {
				Log.d("appdbg", "onSqlExecuteError " + errMsg);
			}
		});
	}

	/**
	 * Net value uses sell price when nonzero, else list value times discount. Example: 3 copies at
	 * 25.5 with discount 0.6 give 76.5 × 0.6 = 45.9; with sell price 20 they give 60.
	 */
	private void afterInput() {
		if (currSellPrice != 0)
			currSy = Float.parseFloat(MyUtils.twodecimalFormat
					.format(currNumber * currSellPrice));
		else
			currSy = Float.parseFloat(MyUtils.twodecimalFormat.format(currMy
					* currDiscount));

		// 显示数据
		totalNumber += currNumber;
		totalMy += currMy;
		totalSy += currSy;
		showTotals();
		PixiaotuihuoRowData showRowData = new PixiaotuihuoRowData();
		showRowData.setBookid(currBookid);
		showRowData.setBookname(tv_name.getText().toString());
		showRowData.setBookprice(bookPrice);
		showRowData.setBuynumber(currNumber);
		// The discount is parsed back from the text set by queryHistoryDiscount.
		showRowData.setDiscount(Float.parseFloat(tv_discount.getText()
				.toString()));
		showRowData.setIsbn(tv_isbn.getText().toString());
		showRowData.setMy(currMy);
		showRowData.setSy(currSy);
		showRowData.setKc(currKc);
		// List price is set only when the price text is non-empty, since parseFloat cannot read an
		// empty string.
		if (!tv_price.getText().toString().equals(""))
			showRowData.setPrice(Float.parseFloat(tv_price.getText()
					.toString()));
		showRowData.setPublisher(tv_publisher.getText().toString());
		showRowData.setSelldiscount(currDiscount);
		showRowData.setSellprice(currSellPrice);
		showRowData.setTuihuorex(currRefundrate);
		adapter.addNew(showRowData);

		// Brings the new row into view.
		listview.smoothScrollToPosition(listview.getCount() - 1);
	}

	/**
	 * Returns the panel to the summary and formats totals with decimalFormat plus the currency
	 * unit.
	 */
	private void showTotals() {
		linearSumary.setVisibility(View.VISIBLE);
		linear_bookdetails.setVisibility(View.GONE);
		tv_totalnumber.setText("" + totalNumber);
		tv_totalmy.setText(MyUtils.decimalFormat.format(totalMy) + "元");
		tv_totalsy.setText(MyUtils.decimalFormat.format(totalSy) + "元");
	}

	/**
	 * 手持机条形码扫描监听、系统键盘按键监听
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the scanner and detaches the UART callback while paused; onResume reattaches both.
		BraverixBarcode.getInstance().onPause();
		EventLogReport.onEvent(context, "onPause", getClass().getName()
				+ tv_title.getText().toString());
		RSBTBroadcastReceiver.setUartComInputCallBack(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BraverixBarcode.getInstance().onResume(this);
		EventLogReport.onEvent(context, "onResume", getClass().getName()
				+ tv_title.getText().toString());
		RSBTBroadcastReceiver.setUartComInputCallBack(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the printer helper.
		doPrint.onDestroy();
	}

	@Override
	public void onUartReadFinish(String text) {
		// 串口读数据回调
		Log.d("appdbg", getLocalClassName() + "串口数据:" + text);
		// Serial input is non-empty, so scanIsbn takes its lookup branch.
		scanIsbn(text);
	}

	@Override
	public void onShowRowDataDeleted(PixiaotuihuoRowData lingRowData) {
		// Posted so the total update runs on the main thread.
		Message msg = new Message();
		msg.what = DELETEONEROW;
		msg.obj = lingRowData;
		mHandler.sendMessage(msg);
	}

	private void deleOneRowData(PixiaotuihuoRowData showRowData) {
		// Subtracts the deleted row from the running totals instead of re-summing.
		totalNumber -= showRowData.getBuynumber();
		totalMy -= showRowData.getMy();
		totalSy -= showRowData.getSy();
		showTotals();
	}

	@Override
	public void onPayFinish(String cash, String payback, int payType) {
		// Non-numeric cash or payback is stored as "0" before the save SQL is built.
		if (MyUtils.isNumeric(cash))
			this.cash = cash;
		else
			this.cash = "0";
		if (MyUtils.isNumeric(payback))
			this.payback = payback;
		else
			this.payback = "0";
		this.payType = payType;

		createSaveSql();
	}

	@Override
	public void goToQcodePay() {
	}

	@Override
	public void onPayCancel() {
		// Re-enables Save after a cancelled payment.
		buttonSave.setEnabled(true);
	}

	/**
	 * Each row becomes one detail insert with sequence i + 1, starting at 1, plus a matching
	 * datacombine statement. The header uses the running totals, not a fresh sum. Example: totals
	 * of 100 list, 60 net and 4 books give average discount 0.60, amount due 60, discount amount
	 * 40 and average unit price 15.
	 */
	private void createSaveSql() {
		chirldSql = "";
		datacombineSql = "";
		mainSql = "";
		List<PixiaotuihuoRowData> mData = adapter.getDataList();
		for (int i = 0; i < mData.size(); i++) {
			PixiaotuihuoRowData rowData = mData.get(i);
			String tOneRowSql = "insert into 退货单细("
					+ "单号,序号,自编号,定价,折扣,售价,库存,数量,码洋,实洋,仓位,包册,当前退货率"
					+ ") values('" + EMPTY_BILLNO + "'," + (i + 1) + ",'"
					+ sqlText(rowData.getBookid()) + "'," + rowData.getBookprice() + ","
					+ rowData.getDiscount() + "," + rowData.getSellprice() + "," + rowData.getKc() + ","
					+ rowData.getBuynumber() + "," + rowData.getMy() + ","
					+ rowData.getSy() + ",'" + MainUi.curCompanyId + "','"
					+ rowData.getBaoche() + "'," + rowData.getTuihuorex()
					+ ")";
			Log.d("appdbg", tOneRowSql);

			if (chirldSql.equals("")) {
				chirldSql = tOneRowSql;
				datacombineSql = MyUtils.createDatacombineSql(chirldSql, frmid,
						MainUi.curCompanyId);
			} else {
				chirldSql = chirldSql + "\n" + tOneRowSql;
				datacombineSql = datacombineSql
						+ "\n"
						+ MyUtils.createDatacombineSql(tOneRowSql, frmid,
						MainUi.curCompanyId);
			}

		}

		float avgDiscount = 0;
		// With zero list total, the average discount stays 0 instead of dividing by zero.
		if (totalMy != 0)
			avgDiscount = totalSy / totalMy;
		mainSql = "insert into 退货单主("
				+ "单号,销点编号,日期,购货单位编号,总码洋,总实洋,操作员,总数量,平均折扣,应退金额,折扣额,平均单价,退货类型,poweruserid"
				+ ") values('" + EMPTY_BILLNO + "','" + MainUi.curCompanyId
				+ "','" + MyUtils.getCurrDateTime() + "','" + sqlText(currClientId)
				+ "'," + totalMy + "," + totalSy + ",'" + MainUi.curUserName
				+ "'," + totalNumber + ","
				+ MyUtils.twodecimalFormat.format(avgDiscount) + "," + totalSy
				+ "," + (totalMy - totalSy) + "," + totalSy / totalNumber
				+ ",'批销退货'," + "'" + MainUi.curUserId + "')";
		// The header's datacombine statement is placed before those of the rows.
		datacombineSql = MyUtils.createDatacombineSql(mainSql, frmid,
				MainUi.curCompanyId) + "\n" + datacombineSql;
		createBillNo();
	}

	// 生成单号并保存
	public void createBillNo() {
		DbConnection.createBillNo(this, "退货单", "退货单主",
				new OnBillnoCreateFinish() {
					@Override
					public void onCreateFinish(String newBiilNo) {
						savedBillNo = newBiilNo;
						chirldSql = chirldSql.replace(EMPTY_BILLNO, newBiilNo);
						mainSql = mainSql.replace(EMPTY_BILLNO, newBiilNo);
						datacombineSql = datacombineSql.replace(EMPTY_BILLNO,
								newBiilNo);
						saveDataTodb();
					}

					@Override
					public void onCreateError() {
						buttonSave.setEnabled(true);
					}
				});
	}

	private void saveDataTodb() {
		// One batch: header, details, datacombine statements, then a trailing select that gives
		// the batch a one-row result.
		String tSql = mainSql + "\n" + chirldSql + "\n" + datacombineSql
				+ "\nselect 0 as ok"; // 合并成一条sql
		DbConnection.doSqlQuery(this, tSql, new OnSqlExcuteListener() {
			public void onSqlExcuteFinish(JSONArray result) {
				// Success and error both report through SAVE_FINISHED; an empty string marks
				// success.
				Message msg = new Message();
				msg.what = SAVE_FINISHED;
				msg.obj = "";
				mHandler.sendMessage(msg);
				buttonSave.setEnabled(true);
			}

			public void onSqlExecuteError(String errMsg) {
				Message msg = new Message();
				msg.what = SAVE_FINISHED;
				msg.obj = errMsg;
				mHandler.sendMessage(msg);
				buttonSave.setEnabled(true);
			}
		});
	}

}
