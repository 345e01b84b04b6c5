/*
 * Runs a purchase-bill entry screen. The user first chooses a provider, then adds books by camera
 * scan, serial-port scan or picking from a list. Each book's details are queried and the user is
 * asked for a quantity, which appends a row to the adapter and updates the running totals. Saving
 * builds the insert statements with a placeholder bill number, gets a real number from the
 * database, substitutes it and sends everything as one batch. Database callbacks post Messages to
 * mHandler, which does the screen updates, and editMode tracks whether the bill on screen has been
 * saved.
 */
package com.almera.pandian.caigou;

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
import com.almera.pandian.SelectProviderActivity;
import com.almera.pandian.caigou.buffer.CaigouJsonToObject;
import com.almera.pandian.comm.DiscountAndNumberDialog;
import com.almera.pandian.comm.DiscountNmberDlgListener;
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
import org.json.JSONObject;

/**
 * 采购
 */
public class ActivityCaigou extends Activity implements CaptureListener,
		InputDlgListener, CaigouRowDataDeleteListener, UartComInputCallBack,
		PayDlgListener {
	/**
	 * Key for the cached unsaved bill in CacheSharedPreferences, and also passed to the adapter.
	 */
	final static String formName = "Caigou";// 单据名称
	/**
	 * Form id passed to MyUtils.createDatacombineSql for every log statement.
	 */
	final static int frmid = 22;
	/**
	 * Placeholder written into every insert and swapped for the real bill number in createBillNo,
	 * so it must not occur inside any book or provider text, which would be replaced too.
	 */
	final static String EMPTY_BILLNO = "__nonebillno__";

	DoPrint doPrint;

	Context context;
	int billId = 0;
	LinearLayout linear_bookdetails, linearSumary;
	TextView tv_title, tv_clientid, tv_clientname;
	TextView tv_id, tv_isbn, tv_name, tv_author, tv_publisher,
			tv_number, tv_discount, tv_sellprice, tv_price, tv_totalnumber,
			tv_fendian, tv_totalmy, tv_totalsy;
	/**
	 * currProviderId must be non-empty before any book can be added, as checked in
	 * checkCleentIdIsOk.
	 */
	String isbn = "", currBookid = "", currProviderId = "",
			currProviderName = "";
	/**
	 * currDiscount and currSellPrice are reset by clearInfo, while bookPrice keeps its value until
	 * the next book query overwrites it.
	 */
	float currDiscount = 1f, currSellPrice = 0, bookPrice;
	int currKc;
	int currNumber;
	float currMy;
	float currSy;
	int currBookPackage;// 包册
	int currRealBao = 0;// 入库订单明细的包数
	int currRealCe = 0;// 入库订单明细的余册数
	Button buttonInput, buttonScan, buttonSave, buttonPrint,
			bt_showselect;
	ListView listview;
	AdapterCaigou adapter;
	/**
	 * The three totals change by steps in onInputFinish and deleOneRowData, and reCalculateTotals
	 * rebuilds them from the adapter rows.
	 */
	int totalNumber = 0;// 总数量
	float totalMy = 0f, totalSy = 0f;
	/**
	 * Filled by SHOWCLIENTINFO and written into the main-table insert as is.
	 */
	float currTotaldebt = 0;// 该供应商的总共欠款
	/**
	 * Set false in onCreate and only passed on to the book selection screens.
	 */
	boolean isOnlyShowZaiXiao;
	String payback;
	String cash;
	int payType;
	int editMode = 0; // 0---新开单 ，1---已保存

	/**
	 * These three scripts are rebuilt on every save and hold EMPTY_BILLNO until createBillNo
	 * replaces it.
	 */
	String chirldSql = "";// 子表sql语句
	String mainSql = "";// 主表sql语句
	String datacombineSql = "";// 日志表
	/**
	 * Set when a bill number arrives and used by print, so printing needs a completed save.
	 */
	String savedBillNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while bills are entered.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_caigou);
		context = this;

		ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
		AutoResizeText.resizeText(viewRoot);

		linear_bookdetails = (LinearLayout) findViewById(R.id.linearBookDetails);
		linearSumary = (LinearLayout) findViewById(R.id.linearSumary);
		// The summary panel and the book detail panel take turns; only one is visible at a time.
		linearSumary.setVisibility(View.VISIBLE);
		linear_bookdetails.setVisibility(View.GONE);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("采购");
		isOnlyShowZaiXiao = false;

		tv_fendian = (TextView) findViewById(R.id.tv_fendian);
		tv_fendian.setText(MainUi.curCompanyId);

		tv_title.getPaint().setFakeBoldText(true);

		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_isbn = (TextView) findViewById(R.id.tv_isbn);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_publisher = (TextView) findViewById(R.id.tv_publisher);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_sellprice = (TextView) findViewById(R.id.tv_sellprice);
		tv_price = (TextView) findViewById(R.id.tv_price);

		tv_totalnumber = (TextView) findViewById(R.id.tv_totalnumber);
		tv_totalmy = (TextView) findViewById(R.id.tv_totalmy);
		tv_totalsy = (TextView) findViewById(R.id.tv_totalsy);

		tv_clientid = (TextView) findViewById(R.id.tv_fdid);// 供应商
		tv_clientname = (TextView) findViewById(R.id.tv_fdname);// 供应商

		buttonScan = (Button) findViewById(R.id.buttonScan);
		buttonScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty ISBN tells scanIsbn to start a new scan instead of looking up a code.
				scanIsbn("");
			}
		});
		buttonInput = (Button) findViewById(R.id.buttonInput);
		buttonInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputIsbn();
			}
		});
		bt_showselect = (Button) findViewById(R.id.bt_showselect);
		bt_showselect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示供应商选择框
				SelectProviderActivity.show(context, new CaptureListener() {
					@Override
					public void onScanFinish(String result) {
						// The chosen id goes through QUERYCLIENT, then queryClientInfo, then
						// SHOWCLIENTINFO, which fills the provider name and debt.
						currProviderId = result;

						Message msg = new Message();
						msg.what = QUERYCLIENT;
						mHandler.sendMessage(msg);
					}
				}, MainUi.curCompanyId);
			}
		});

		listview = (ListView) findViewById(R.id.listview);
		// The activity is passed as the row-delete listener, so onShowRowDataDeleted receives
		// removed rows.
		adapter = new AdapterCaigou(context, formName, this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);

		buttonPrint = (Button) findViewById(R.id.buttonPrint);
		buttonPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				print();
			}
		});
		buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving is allowed only for an unsaved bill with at least one row. The button is
				// disabled first so a second tap cannot start a second save, and zero cash and
				// payback go straight to onPayFinish.
				if (editMode == 0) {
					if (adapter.getDataList().size() == 0) {
						Toast.makeText(ActivityCaigou.this, "没有要保存的书！",
								Toast.LENGTH_LONG).show();
						return;
					}
					buttonSave.setEnabled(false);
					onPayFinish("0", "0", 0);

				} else {
					Toast.makeText(ActivityCaigou.this, "已经保存单了 ！",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		doPrint = DoPrint.getInstance(this);

		// Runs after the adapter exists, because restoring a cached bill fills that adapter.
		checkNoSaveBill();
	}

	/**
	 * 检查是否有没有保存的单
	 */
	private void checkNoSaveBill() {
		// The cached bill is a JSON row list per formName, and an empty string means nothing is
		// cached.
		String billList = CacheSharedPreferences.getBillList(context, formName);
		if (!billList.equals("")) {
			GLog.d("有保存的单 ");
			GLog.d(billList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("有未保存的单！")
					.setCancelable(false)
					.setPositiveButton("调出来",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Restores the rows and provider from the cache, then queries
									// the provider again so the debt is current. Totals are
									// recomputed from the rows because they are not cached.
									adapter.setmData(CaigouJsonToObject
											.jsonToList(billList));
									currProviderId = CacheSharedPreferences
											.getClientId(context, formName);
									currProviderName = CacheSharedPreferences
											.getClientName(context, formName);
									// 总欠付金额 随供应商资料重新查询
									mHandler.sendEmptyMessage(QUERYCLIENT);
									tv_clientid
											.setText(CacheSharedPreferences
													.getClientId(context,
															formName));
									tv_clientname
											.setText(CacheSharedPreferences
													.getClientName(context,
															formName));

									reCalculateTotals();
								}
							})
					.setNeutralButton("清除",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// 清除本地的
									CacheSharedPreferences.deleteBillList(
											context, formName);
									CacheSharedPreferences.deleteBillClient(
											context, formName);
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * 打印凭条
	 */
	private void print() {
		// Prints by savedBillNo only after a save; editMode 0 means nothing has a bill number yet.
		if (editMode != 0) {
			doPrint.print(savedBillNo, DoPrint.CAIGOU);
		} else {
			MyUtils.showPrompt(this, "请先保存再打印");
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			// The row is fetched from the data list using the id cast to int as its index.
			final CaigouRowData trowData = adapter.getDataList().get(
					(int) id);
			Log.d("lyx", "onItemClick:" + id);
			Log.d("lyx", "onItemClick:" + trowData.getBookname());
			// Discount, number and purchase price can be edited only while the bill is unsaved.
			if (editMode == 0) {
				// 显示折扣与数量 dialog
				DiscountAndNumberDialog.show(context,
						trowData.getDiscount(), trowData.getBookprice(),
						trowData.getSellprice(), trowData.getBuynumber(),"进价:",
						new DiscountNmberDlgListener() {
							@Override
							public void discountNumberInputFinish(float discount,
																  float sellprice, int num) {
								updateNumeric(id, num, discount, sellprice);
							}
						});
			}
		}
	};

	/**
	 * 更改item数量与折扣与进价
	 */
	private void updateNumeric(long id, int newNumeric, float discount,
			float sellprice) {
		// The adapter changes the row, then the totals are recounted from all rows instead of
		// being adjusted by the difference.
		adapter.updateNumeric(id, newNumeric, discount, sellprice);
		reCalculateTotals();
	}

	// 重新计算总数量 、金额
	private void reCalculateTotals() {
		// Totals start from zero so a restored list or an edited row is summed fresh.
		totalNumber = 0;
		totalMy = 0f;
		totalSy = 0f;

		for (CaigouRowData dRow : adapter.getDataList()) {
			totalNumber += dRow.getBuynumber();

			totalMy += dRow.getMy();
			totalSy += dRow.getSy();
		}

		showTotals();
	}

	// 清空当前的数据
	private void clearInfo() {
		// The discount and purchase-price views are not cleared here; the next SHOWBOOKINFO
		// overwrites them.
		tv_id.setText("");
		tv_isbn.setText("");
		tv_name.setText("");
		tv_author.setText("");
		tv_publisher.setText("");
		tv_number.setText("");

		tv_price.setText("");

		currBookid = "";
		currDiscount = 1f;
		currSellPrice = 0;
		isbn = "";
	}

	private void inputIsbn() {
		// Opens the provider's book list for manual picking, after checking that a provider is
		// chosen.
		if (checkCleentIdIsOk()) {
			clearInfo();

			SelectProviderBookActivity.show(ActivityCaigou.this,
					ActivityCaigou.this, true, MainUi.curCompanyId,
					currProviderName, isOnlyShowZaiXiao);
		}
	}

	private void scanIsbn(String inIsbn) {
		if (checkCleentIdIsOk()) {
			clearInfo();

			// On mobile builds with a scanner version of -1 the book list opens instead of a scan.
			// Otherwise an empty code starts a camera scan, and a given code opens the selection
			// for that code. Non-mobile builds start a serial scan whose text comes back through
			// onUartReadFinish.
			if (SystemUtil.isMobile()) {
				if (MainUi.newBarcodeScanDeviceVersionCode == -1) {
					SelectProviderBookActivity.show(ActivityCaigou.this,
							ActivityCaigou.this, false, MainUi.curCompanyId,
							currProviderName, isOnlyShowZaiXiao);
				} else {
					if (inIsbn.equals("")) {
						MyUtils.beginNewScan(ActivityCaigou.this);
					} else {
						SelectProviderBookActivity.showSelectBook(
								ActivityCaigou.this, ActivityCaigou.this,
								inIsbn, MainUi.curCompanyId, currProviderName,
								isOnlyShowZaiXiao);
					}
				}
			} else {
				if (inIsbn.equals("")) {
					BraverixBarcode.getInstance().beginUartScan();
				} else {
					SelectProviderBookActivity.showSelectBook(
							ActivityCaigou.this, ActivityCaigou.this, inIsbn,
							MainUi.curCompanyId, currProviderName,
							isOnlyShowZaiXiao);
				}
			}
		}
	}

	/**
	 * 检查供应商是否输入了
	 */
	private boolean checkCleentIdIsOk() {
		// Shows a message and returns false when no provider is chosen, which stops the calling
		// action.
		boolean ret = true;
		if (currProviderId.equals("")) {
			ret = false;
			MsgBoxDlig.show(this, "请先选择供应商");
		}
		return ret;
	}

	@Override
	public void onScanFinish(String result) {
		// Scanning after a save starts a new bill: the saved rows and totals are cleared and
		// editMode returns to 0.
		if (editMode == 1) {
			editMode = 0;

			clearData();
		}
		currBookid = result;
		tv_id.setText(result);
		// The chosen book id is queried, and the reply arrives as SHOWBOOKINFO.
		queryBook();
	}

	private void clearData() {
		adapter.clear();
		totalNumber = 0;
		totalMy = 0f;
		totalSy = 0f;
		tv_totalnumber.setText("");
		tv_totalmy.setText("");
		tv_totalsy.setText("");

	}

	private void queryBook() {
		// Fills the query template's placeholders with quote-escaped values from sqlText.
		String sql = MainUi.caigou_showbookdetailsql
				.replace("__companyid__", sqlText(MainUi.curCompanyId))
				.replace("__bookid__", sqlText(currBookid))
				.replace("__providername__", sqlText(currProviderName));
		DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = SHOWBOOKINFO;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSqlExecuteError(String errMsg) {
			}
		});
	}

	/**
	 * 根据供应商id查询供应商
	 */
	private void queryClientInfo() {
		// Looks up the provider by id; the reply is shown through SHOWCLIENTINFO.
		String sql = MainUi.caigoutuihuo_queryproviderInfosql.replace(
				"__mClientId__", sqlText(currProviderId));
		DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = SHOWCLIENTINFO;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSqlExecuteError(String errMsg) {
				Log.d("lyx", "onSqlExecuteError " + errMsg);
			}
		});
	}

	// 查询书籍
	final static int QUERYBOOK = 1003;
	// 查询供应商
	final static int QUERYCLIENT = 1004;
	// 显示详细信息
	final static int SHOWBOOKINFO = 1001;

	final static int SAVE_FINISHED = 2001;
	final static int SHOWCLIENTINFO = 1005;
	final static int DELETEONEROW = 1007;

	/**
	 * Created during activity construction, so handleMessage runs on the main thread's looper,
	 * where views can be updated.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case QUERYBOOK:
				queryBook();
				break;
			case QUERYCLIENT:
				queryClientInfo();
				break;
			case SHOWCLIENTINFO:
				// Only the first result row is used; an empty result leaves the provider fields
				// unchanged. A missing key throws, and the exception is printed.
				JSONArray result = (JSONArray) msg.obj;
				try {
					int length = result.length();
					if (length > 0) {
						JSONObject oj = result.getJSONObject(0);

						tv_clientid.setText(oj.getString("clientid"));
						currProviderName = oj.getString("clientname");
						currTotaldebt = (float) oj.getDouble("totaldebt");

						tv_clientname.setText(currProviderName);

						// The provider is cached so a restored bill can show it again.
						CacheSharedPreferences.saveBillClient(context,
								formName, oj.getString("clientid"),
								oj.getString("clientname"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SAVE_FINISHED:
				// An empty string means success. The cache is then cleared and editMode is set to
				// 1; any other text is shown as the error.
				String msgstr = (String) msg.obj;
				if (msgstr.equals("")) {
					Toast.makeText(ActivityCaigou.this, "保存数据成功 ！",
							Toast.LENGTH_LONG).show();
					CacheSharedPreferences.deleteBillList(context, formName);
					CacheSharedPreferences
							.deleteBillClient(context, formName);
					editMode = 1;
				} else {
					MyUtils.showPrompt(ActivityCaigou.this, "保存数据失败 ！\n"
							+ msgstr);
				}
				break;

			// Shows the detail panel, stores the book's price, stock, discount, purchase price and
			// package size, then asks for a quantity; onInputFinish goes on from there.
			case SHOWBOOKINFO:
				JSONArray bookInfo = (JSONArray) msg.obj;
				try {
					int length = bookInfo.length();
					if (length > 0) {
						linearSumary.setVisibility(View.GONE);
						linear_bookdetails.setVisibility(View.VISIBLE);
						JSONObject oj = bookInfo.getJSONObject(0);

						tv_id.setText(currBookid);
						tv_isbn.setText(oj.getString("isbn"));
						tv_name.setText(oj.getString("name"));
						currKc = oj.getInt("kc");
						tv_publisher.setText("" + oj.getString("publisher"));
						bookPrice = (float) oj.getDouble("price");
						tv_price.setText("" + bookPrice);

						tv_author.setText("" + oj.getString("author"));
						currDiscount = (float) oj.getDouble("discount");
						currSellPrice = (float) oj.getDouble("buyprice");
						tv_discount.setText("" + currDiscount);
						tv_sellprice.setText("" + currSellPrice);

						currBookPackage = oj.getInt("package");
						MyDialog.show(ActivityCaigou.this, "输入数量",
								ActivityCaigou.this, InputType.TYPE_CLASS_NUMBER);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case DELETEONEROW:
				deleOneRowData((CaigouRowData) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 删除一个 重新计算总数量 、金额
	 */
	private void deleOneRowData(CaigouRowData showRowData) {
		// Subtracts the removed row's values from the running totals instead of recounting all
		// rows.
		totalNumber -= showRowData.getBuynumber();

		totalMy -= showRowData.getMy();
		totalSy -= showRowData.getSy();
		showTotals();
	}

	@Override
	public void onInputFinish(String text) {
		String tNumber;
		// Input that is not numeric counts as 1, so "abc" adds one copy.
		if (MyUtils.isNumeric(text)) {
			tv_number.setText(text);
			tNumber = text;
		} else {
			tv_number.setText("1");
			tNumber = "1";
		}

		currNumber = Integer.parseInt(tNumber);
		// The list value is price times number, rounded by formatting to two decimals, e.g. 25.5 ×
		// 3 = 76.5.
		currMy = Float.parseFloat(MyUtils.twodecimalFormat.format(bookPrice
				* currNumber));

		// A non-zero purchase price gives number × price. Otherwise the list value times the
		// discount is used, e.g. 76.5 × 0.6 = 45.9.
		if (currSellPrice != 0) {
			currSy = Float.parseFloat(MyUtils.twodecimalFormat
					.format(currNumber * currSellPrice));
		} else {
			currSy = Float.parseFloat(MyUtils.twodecimalFormat.format(currMy
					* currDiscount));
		}

		totalNumber += currNumber;
		totalMy += currMy;
		totalSy += currSy;

		// Splits the number into whole packages and loose copies, e.g. 25 with package 10 gives 2
		// and 5, shown as "2+5(10)". Package 0 gives "0+0(0)".
		if (currBookPackage != 0) {
			currRealBao = currNumber / currBookPackage;
			currRealCe = currNumber % currBookPackage;
		} else {
			currRealBao = 0;
			currRealCe = 0;
		}
		showTotals();

		CaigouRowData showRowData = new CaigouRowData();
		showRowData.setBookid(currBookid);
		showRowData.setBookname(tv_name.getText().toString());
		showRowData.setBookprice(bookPrice);
		showRowData.setBuynumber(currNumber);
		// The discount is read back from its view, which shows currDiscount as set by
		// SHOWBOOKINFO.
		showRowData.setDiscount(Float.parseFloat(tv_discount.getText()
				.toString()));
		showRowData.setIsbn(tv_isbn.getText().toString());
		showRowData.setMy(currMy);
		showRowData.setSy(currSy);
		showRowData.setKc(currKc);
		showRowData.setBookpackage(currBookPackage);
		showRowData.setRealbao(currRealBao);
		showRowData.setRealce(currRealCe);
		showRowData.setBaoche(currRealBao + "+" + currRealCe + "("
				+ currBookPackage + ")");
		// The price is set only when the view has text, since parsing an empty string would throw.
		if (!tv_price.getText().toString().equals("")) {
			showRowData.setPrice(Float.parseFloat(tv_price.getText()
					.toString()));
		}
		showRowData.setPublisher(tv_publisher.getText().toString());
		showRowData.setSelldiscount(currDiscount);
		showRowData.setSellprice(currSellPrice);

		adapter.addNew(showRowData);
		// Scrolls so the row just added is visible.
		listview.smoothScrollToPosition(listview.getCount() - 1);
	}

	private void showTotals() {
		// Switches back from the book detail panel to the summary panel.
		linearSumary.setVisibility(View.VISIBLE);
		linear_bookdetails.setVisibility(View.GONE);

		tv_totalnumber.setText("" + totalNumber);

		tv_totalmy.setText("" + MyUtils.decimalFormat.format(totalMy));
		tv_totalsy.setText("" + MyUtils.decimalFormat.format(totalSy));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the barcode reader and detaches the serial callback, so scans no longer reach
		// this screen once it is in the background; onResume reattaches both.
		BraverixBarcode.getInstance().onPause();
		EventLogReport.onEvent(context, "onPause", this.getClass().getName()
				+ tv_title.getText().toString());
		RSBTBroadcastReceiver.setUartComInputCallBack(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BraverixBarcode.getInstance().onResume(this);
		EventLogReport.onEvent(context, "onResume", this.getClass().getName()
				+ tv_title.getText().toString());
		RSBTBroadcastReceiver.setUartComInputCallBack(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doPrint.onDestroy();
	}

	@Override
	public void onUartReadFinish(String text) {
		Log.d("lyx", getLocalClassName() + "串口数据:" + text);
		// Serial text is treated as a scanned code and looked up directly.
		scanIsbn(text);
	}

	@Override
	public void onShowRowDataDeleted(CaigouRowData lingRowData) {
		// The deletion is handled through mHandler so the totals update with the other screen
		// messages.
		Message msg = new Message();
		msg.what = DELETEONEROW;
		msg.obj = lingRowData;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onPayFinish(String cash, String payback, int payType) {
		// Cash or payback that is not numeric is stored as "0".
		if (MyUtils.isNumeric(cash)) {
			this.cash = cash;
		} else {
			this.cash = "0";
		}
		if (MyUtils.isNumeric(payback)) {
			this.payback = payback;
		} else {
			this.payback = "0";
		}
		this.payType = payType;
		
		createSaveSql();
	}
	@Override
	public void goToQcodePay() {
		
	}

	@Override
	public void onPayCancel() {
		// Re-enables saving after a cancelled payment so the user can try again.
		buttonSave.setEnabled(true);
	}

	/**
	 * 创建保存sql
	 */
	private void createSaveSql() {
		chirldSql = "";
		datacombineSql = "";
		mainSql = "";

		// Builds one detail insert per row, numbered from 1 in list order, with the company id as
		// the storage location and the package text as the last value.
		List<CaigouRowData> mData = adapter.getDataList();
		for (int i = 0; i < mData.size(); i++) {
			CaigouRowData rowData = mData.get(i);
			// 保存 子表
			String tOneRowSql = "insert into 进货单细(单号,序号,自编号,定价,折扣,库存,数量,实洋,仓位,包册) values('"
					+ EMPTY_BILLNO
					+ "',"
					+ (i + 1)
					+ ",'"
					+ sqlText(rowData.getBookid())
					+ "',"
					+ rowData.getBookprice()
					+ ","
					+ rowData.getDiscount()
					+ ","
					+ rowData.getKc()
					+ ","
					+ rowData.getBuynumber()
					+ ","
					+ rowData.getSy()
					+ ",'"
					+ sqlText(MainUi.curCompanyId)
					+ "','"+sqlText(rowData.getBaoche())+"')";
			// The first row starts each script; later rows are joined by newlines. Each detail
			// insert also gets a matching log statement.
			if (chirldSql.equals("")) {
				chirldSql = tOneRowSql;
				datacombineSql = MyUtils.createDatacombineSql(tOneRowSql,
						frmid, MainUi.curCompanyId);
			} else {
				chirldSql += "\n" + tOneRowSql;
				datacombineSql += "\n"
						+ MyUtils.createDatacombineSql(tOneRowSql, frmid,
								MainUi.curCompanyId);
			}
		}

		// The average discount is actual over list total, e.g. 60 / 100 = 0.6, and stays 0 when
		// the list total is 0.
		float avgDiscount = 0;
		if (totalMy != 0) {
			avgDiscount = totalSy / totalMy;
		}
		// 保存 主表
		mainSql = "insert into 进货单主(单号,销点编号,日期,供货商编号,总码洋,总实洋,操作员,总数量,平均折扣,平均单价,折扣额,应付金额,单据类别,税率,poweruserid,总欠付金额) values('"
				+ EMPTY_BILLNO
				+ "','"
				+ sqlText(MainUi.curCompanyId)
				+ "','"
				+ MyUtils.getCurrDateTime()
				+ "','"
				+ sqlText(currProviderId)
				+ "',"
				+ totalMy
				+ ","
				+ totalSy
				+ ",'"
				+ sqlText(MainUi.curUserName)
				+ "',"
				+ totalNumber
				+ ","
				+ MyUtils.twodecimalFormat.format(avgDiscount)
				+ ","
				+ totalSy/totalNumber
				+ ","
				+ (totalMy - totalSy)
				+ ","
				+ totalSy
				+ ",'按折扣进货',0.13,'"
				+ sqlText(MainUi.curUserId)
				+ "',"+currTotaldebt+")";
		// The main table's log statement is placed before the detail log statements.
		datacombineSql = MyUtils.createDatacombineSql(mainSql, frmid,
				MainUi.curCompanyId) + "\n" + datacombineSql;

		// The bill number is requested only after all three scripts are built, because its
		// callback rewrites them.
		createBillNo();
	}

	/**
	 * 字符串常量中的单引号转义
	 */
	private static String sqlText(String value) {
		// Doubles single quotes so values stay inside SQL string literals, e.g. O'Neil becomes
		// O''Neil; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 创建 单号
	 */
	public void createBillNo() {
		// On success the placeholder is replaced in all three scripts before saving. On error the
		// save button is enabled again.
		DbConnection.createBillNo(this, "进货单", "进货单主",
				new OnBillnoCreateFinish() {

					@Override
					public void onCreateFinish(String newBiilNo) {
						savedBillNo = newBiilNo;
						chirldSql = chirldSql
								.replace(EMPTY_BILLNO, newBiilNo);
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

	/**
	 * 保存数据到数据库
	 */
	private void saveDataTodb() {
		// Sends the main insert, the detail inserts and the log inserts as one batch, ending with
		// a one-row select so the batch returns a result.
		String tSql = mainSql + "\n" + chirldSql + "\n" + datacombineSql
				+ "\n" + "select 0 as ok";

		DbConnection.doSqlQuery(this, tSql, new OnSqlExcuteListener() {
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// Success is passed as an empty message string, which SAVE_FINISHED reads as no
				// error.
				Message msg = new Message();
				msg.what = SAVE_FINISHED;
				msg.obj = "";
				mHandler.sendMessage(msg);
				buttonSave.setEnabled(true);
			}

			@Override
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
