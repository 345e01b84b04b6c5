/*
 * Presents a form for entering a new book and saves it to the database through DbConnection, one
 * asynchronous step per callback. On save, createBillNo asks for a new book id based on the ISBN
 * text, then checkInput runs, then queryOldBookInfo looks for a book with the same name and may
 * ask for confirmation. After that, saveDataTodb makes sure the category exists, and saveBookInfo
 * runs the insert batch built by createSaveSql. Each step starts only from the previous step's
 * success callback, so a failure anywhere ends the save. The ISBN can come from a camera scan, a
 * newer scan device or a UART reader. Choosing a provider posts QUERYCLIENT to mHandler, which
 * looks up the provider and fills the provider fields via SHOWCLIENTINFO.
 */
package com.almera.pandian.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.jinyanmobile.Zxing.scan.CaptureActivity;
import com.almera.application.RSBTBroadcastReceiver;
import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnBillnoCreateFinish;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.LyxPublicFunction;
import com.almera.pandian.MainUi;
import com.almera.pandian.R;
import com.almera.pandian.SelectCategoryActivity;
import com.almera.pandian.SelectProviderActivity;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;
import com.braverix.uart.BraverixBarcode;
import com.braverix.uart.SystemUtil;
import com.braverix.uart.UartComInputCallBack;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewBook extends Activity implements CaptureListener, UartComInputCallBack {

	Context context;

	/**
	 * Message codes for mHandler; its switch acts only on QUERYCLIENT and SHOWCLIENTINFO.
	 */
	final static int SHOWBOOKINFO = 1001;
	final static int SHOWPRICE = 1002;
	final static int QUERYBOOK = 1003;
	final static int QUERYCLIENT = 1004;
	final static int SHOWCLIENTINFO = 1005;

	/**
	 * Formats discounts computed as price divided by list price, e.g. 18 / 25 gives 0.720.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.000");

	Button buttonScan;
	Button buttonSave;
	Button bt_showselect;

	TextView tv_providername;
	TextView tv_providerid;
	/**
	 * Raw id returned by the provider picker; queryClientInfo reads it when QUERYCLIENT is
	 * handled.
	 */
	String currProviderId;

	/**
	 * Last camera scan result, copied into et_isbn on the UI thread.
	 */
	String isbn;

	EditText et_isbn, et_bookname, et_price, et_cgdiscount, et_cgprice,
			et_pxdiscount, et_pxprice, et_lsdiscount, et_lsprice, et_author,
			et_lb, et_publisher, et_bc;
	RadioButton radio_kb32, radio_kb16, radio_tjyes, radio_tjno;

	CheckBox ck_autoclear;

	Button bt_selectlb;

	String kb;

	TextView tv_fendian;

	private LyxPublicFunction lyxPublicFunction;
	private int screenWidth;
	private int screenHeight;
	private float scaleX;
	private float scaleY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_book);
		context = this;

		ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
		AutoResizeText.resizeText(viewRoot);

		lyxPublicFunction = new LyxPublicFunction(this);
		screenWidth = lyxPublicFunction.getScreenWidth();
		screenHeight = lyxPublicFunction.getScreenHeight();
		scaleX = lyxPublicFunction.getScaleX();
		scaleY = lyxPublicFunction.getScaleY();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// The title size is a 40 px base scaled by the screen's vertical factor.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * scaleY);
		tv_title.getPaint().setFakeBoldText(true);
		tv_fendian = (TextView) findViewById(R.id.tv_fendian);

		init();
	}

	private void init() {
		tv_providerid = (TextView) findViewById(R.id.tv_providerid);
		tv_providername = (TextView) findViewById(R.id.tv_providername);

		et_isbn = (EditText) findViewById(R.id.et_isbn);
		et_bookname = (EditText) findViewById(R.id.et_bookname);
		et_price = (EditText) findViewById(R.id.et_price);
		et_author = (EditText) findViewById(R.id.et_author);
		et_cgdiscount = (EditText) findViewById(R.id.et_cgdiscount);
		et_cgprice = (EditText) findViewById(R.id.et_cgprice);
		et_pxdiscount = (EditText) findViewById(R.id.et_pxdiscount);
		et_pxprice = (EditText) findViewById(R.id.et_pxprice);
		et_lsdiscount = (EditText) findViewById(R.id.et_lsdiscount);
		et_lsprice = (EditText) findViewById(R.id.et_lsprice);
		radio_kb32 = (RadioButton) findViewById(R.id.radio_kb32);
		radio_kb16 = (RadioButton) findViewById(R.id.radio_kb16);
		// Format 32 and "not special price" are the defaults, and clearInfo restores the same
		// ones.
		radio_kb32.setChecked(true);
		et_bc = (EditText) findViewById(R.id.et_bc);
		et_lb = (EditText) findViewById(R.id.et_lb);

		et_publisher = (EditText) findViewById(R.id.et_publisher);

		radio_tjyes = (RadioButton) findViewById(R.id.radio_tjyes);
		radio_tjno = (RadioButton) findViewById(R.id.radio_tjno);
		radio_tjno.setChecked(true);

		buttonScan = (Button) findViewById(R.id.buttonScan);
		buttonScan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				scanIsbn();
			}
		});

		buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				createBillNo();
			}
		});

		bt_showselect = (Button) findViewById(R.id.bt_showselect);
		bt_showselect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The picker result is posted to mHandler as QUERYCLIENT, so queryClientInfo runs
				// from the handler and not inside the picker callback.
				SelectProviderActivity.show(context, new CaptureListener() {

					@Override
					public void onScanFinish(String result) {
						currProviderId = result;
						Message msg = new Message();
						msg.what = QUERYCLIENT;
						mHandler.sendMessage(msg);
					}
				}, MainUi.curCompanyId);
			}
		});

		bt_selectlb = (Button) findViewById(R.id.bt_selectlb);
		bt_selectlb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectlb();
			}
		});

		ck_autoclear = (CheckBox) findViewById(R.id.ck_autoclear);
		// Auto-clear starts on; saveBookInfo clears the form after a successful save only while
		// this box is checked.
		ck_autoclear.setChecked(true);
	}

	/**
	 * Clears the provider fields as well, so the next book needs its provider chosen again,
	 * because checkInput requires a provider name.
	 */
	private void clearInfo() {

		tv_providerid.setText("");
		tv_providername.setText("");
		et_isbn.setText("");
		et_bookname.setText("");
		et_price.setText("");
		et_author.setText("");
		et_cgdiscount.setText("");
		et_cgprice.setText("");
		et_pxdiscount.setText("");
		et_pxprice.setText("");
		et_lsdiscount.setText("");
		et_lsprice.setText("");
		radio_kb32.setChecked(true);
		et_bc.setText("");
		et_lb.setText("");

		et_publisher.setText("");

		radio_tjno.setChecked(true);
	}

	private void selectlb() {
		SelectCategoryActivity.show(context, new CaptureListener() {

			@Override
			public void onScanFinish(final String result) {
				// The chosen category is written through runOnUiThread, so the view is updated on
				// the UI thread whichever thread delivers the result.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						et_lb.setText(result);
					}
				});
			}
		}, MainUi.curCompanyId);
	}

	public void createBillNo() {

		// The id is requested before any validation; checkInput runs only once the id arrives, and
		// a false result ends the save there.
		DbConnection.createBookID(ActivityNewBook.this, et_isbn.getText().toString().trim(),
				new OnBillnoCreateFinish() {

					@Override
					public void onCreateFinish(String newBookId) {
						if (checkInput())
							queryOldBookInfo(newBookId);
					}

					@Override
					public void onCreateError() {
						// On an id error, the save button is re-enabled and the chain stops.
						buttonSave.setEnabled(true);
					}
				});
	}

	private void saveDataTodb(final String newBookId) {

		// The category name is used as both its 编号 and its 类别名称, and the lookup is by name.
		String category = sqlText(et_lb.getText().toString().trim());

		// Add the category first if it does not exist yet
		String sql = "if not exists (select 编号 from 书籍类别 where 类别名称='"
				+ category + "')\n"
				+ "    insert into 书籍类别(编号,类别名称) values('" + category + "','" + category
				+ "')\n" + "select 0 as ok";
		// The batch ends with "select 0 as ok" so it yields a result row; the book insert starts
		// only after this succeeds, so the category row exists first.
		DbConnection.doSqlQuery(ActivityNewBook.this, sql, new OnSqlExcuteListener() {

			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				saveBookInfo(newBookId);
			}

			@Override
			public void onSqlExecuteError(String errMsg) {
				MyUtils.showPrompt(context, "保存失败！\n" + errMsg);
			}
		});
	}

	private void saveBookInfo(String newBookId) {
		String sql = createSaveSql(newBookId);
		// The trailing select gives the insert batch a result row for the success callback.
		sql += "\nselect 0 as ok";

		DbConnection.doSqlQuery(ActivityNewBook.this, sql, new OnSqlExcuteListener() {

			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				MyUtils.showPrompt(context, "保存成功！");
				if (ck_autoclear.isChecked())
					clearInfo();
			}

			@Override
			public void onSqlExecuteError(String errMsg) {
				MyUtils.showPrompt(context, "保存失败！\n" + errMsg);
			}
		});
	}

	/**
	 * All missing fields and non-numeric prices or discounts are reported together in one prompt.
	 * Either a purchase price or a purchase discount is enough.
	 */
	private boolean checkInput() {

		String msg = "";
		if (et_bookname.getText().toString().trim().equals("")) {
			// The first check assigns and later checks append with a leading newline, so if the
			// name is present the prompt starts with a line break.
			msg = "书名必须录入！";
		}
		if (et_isbn.getText().toString().trim().equals("")) {
			msg += "\n书号必须录入！";
		}
		if (et_price.getText().toString().trim().equals("")) {
			msg += "\n定价必须录入！";
		}
		if (tv_providername.getText().toString().trim().equals("")) {
			msg += "\n供应商必须选择！";
		}
		if (et_cgprice.getText().toString().trim().equals("")
				&& et_cgdiscount.getText().toString().trim().equals("")) {
			msg += "\n采购折扣或采购价必须录入！";
		}
		try {
			// Each non-empty field must parse both as a BigDecimal and as a float, because
			// createSaveSql uses sqlNumber for the stored literal and Float for the discount
			// division. The first bad field ends the loop, so the number message is added only
			// once.
			for (EditText et : new EditText[] { et_price, et_cgprice, et_cgdiscount, et_pxprice,
					et_pxdiscount, et_lsprice, et_lsdiscount }) {
				String value = et.getText().toString().trim();
				if (!value.equals("")) {
					sqlNumber(value);
					Float.parseFloat(value);
				}
			}
		} catch (NumberFormatException e) {
			msg += "\n价格和折扣必须是数字！";
		}
		if (msg.equals("")) {
			return true;
		} else {

			MyUtils.showPrompt(context, msg);
			return false;
		}
	}

	// Escapes a value for use inside a quoted SQL string literal
	private static String sqlText(String value) {
		// Doubles each single quote, e.g. O'Brien becomes O''Brien inside '...'.
		return value.replace("'", "''");
	}

	// Renders a numeric input as a plain SQL number literal
	private static String sqlNumber(String value) {
		// toPlainString avoids exponent form, e.g. "1E+2" becomes 100 while "25.50" stays 25.50.
		return new BigDecimal(value).toPlainString();
	}

	private String createSaveSql(String newBookId) {

		String temStr;

		// checkInput has already ensured the list price is present and numeric; it is used here
		// only as the divisor for the derived discounts.
		float price = Float.parseFloat(et_price.getText().toString().trim());

		// Columns and values grow in step, so every column added below must get exactly one value
		// at the same position.
		String fieldsSql = "拼音码,销点编号,自编号,是否在销,供货单位,条码,书籍名称,定价,作者,类别,出版社名称,包册,开本,是否特价";
		// @py is the pinyin variable declared and set at the head of insertSql; the company id and
		// new book id are placed inside quotes as given.
		String valuesSql = "@py,'" + MainUi.curCompanyId + "','" + newBookId + "','在销','"
				+ sqlText(tv_providername.getText().toString().trim()) + "','"
				+ sqlText(et_isbn.getText().toString().trim()) + "','"
				+ sqlText(et_bookname.getText().toString().trim()) + "',"
				+ sqlNumber(et_price.getText().toString().trim()) + ",'"
				+ sqlText(et_author.getText().toString().trim()) + "','"
				+ sqlText(et_lb.getText().toString().trim()) + "','"
				+ sqlText(et_publisher.getText().toString().trim()) + "'";

		// An empty 包册 is stored as 1.
		temStr = et_bc.getText().toString().trim();
		if (temStr.equals(""))
			temStr = "1";
		valuesSql += ",'" + sqlText(temStr) + "'";

		// 开本 is 32 unless the 16 option is checked.
		if (radio_kb32.isChecked())
			temStr = "32";
		else if (radio_kb16.isChecked())
			temStr = "16";
		else
			temStr = "32";
		valuesSql += ",'" + temStr + "'";

		// 是否特价 is 是 only when "yes" is checked, otherwise 否.
		if (radio_tjyes.isChecked())
			temStr = "是";
		else if (radio_tjno.isChecked())
			temStr = "否";
		else
			temStr = "否";
		valuesSql += ",'" + temStr + "'";

		// A given price is stored together with its discount against the list price
		temStr = et_cgprice.getText().toString().trim();
		if (!temStr.equals("")) {
			fieldsSql += ",进货价,采购折扣";
			// With a list price of 25 and a purchase price of 18, 进货价 is 18 and 采购折扣 is 0.720.
			// When a price is given, the discount field's own text is ignored.
			valuesSql += "," + sqlNumber(temStr) + ","
					+ decimalFormat.format(Float.parseFloat(temStr) / price);
		} else {
			temStr = et_cgdiscount.getText().toString().trim();
			if (!temStr.equals("")) {
				fieldsSql += ",采购折扣";
				valuesSql += "," + sqlNumber(temStr);
			}
		}

		// Same rule for the wholesale pair: a price wins over a typed discount and gets a derived
		// one.
		temStr = et_pxprice.getText().toString().trim();
		if (!temStr.equals("")) {
			fieldsSql += ",批销价,批销折扣";
			valuesSql += "," + sqlNumber(temStr) + ","
					+ decimalFormat.format(Float.parseFloat(temStr) / price);
		} else {
			temStr = et_pxdiscount.getText().toString().trim();
			if (!temStr.equals("")) {
				fieldsSql += ",批销折扣";
				valuesSql += "," + sqlNumber(temStr);
			}
		}

		// Same rule for the retail pair.
		temStr = et_lsprice.getText().toString().trim();
		if (!temStr.equals("")) {
			fieldsSql += ",零售价,零售折扣";
			valuesSql += "," + sqlNumber(temStr) + ","
					+ decimalFormat.format(Float.parseFloat(temStr) / price);
		} else {
			temStr = et_lsdiscount.getText().toString().trim();
			if (!temStr.equals("")) {
				fieldsSql += ",零售折扣";
				valuesSql += "," + sqlNumber(temStr);
			}
		}

		// The batch declares @py, fills it with the pinyin of the book name, and inserts the book.
		// The declaration must come before the insert that reads @py.
		String insertSql = "declare @py varchar(100)\n"
				+ "select @py=dbo.FUN_取得拼音码('"
				+ sqlText(et_bookname.getText().toString().trim()) + "')\n" + "insert into 书目资料("
				+ fieldsSql + ") values(" + valuesSql + ")";

		// Adds one row per company listed in ydpms_company, each on sale, not special, and with
		// stock 0.
		insertSql += "\ninsert into 仓位书目资料(仓位编号,自编号,是否在销,是否特价,库存量) "
				+ "select companyid,'" + newBookId + "','在销','否',0 from ydpms_company";

		// Finally adds the book's row in 销点库存 under the new id.
		insertSql += "\ninsert into 销点库存(自编号) values('" + newBookId + "')";

		return insertSql;
	}

	private void scanIsbn() {
		// Non-mobile devices use the UART reader, whose text arrives in onUartReadFinish. Mobile
		// devices use the newer scan path when newBarcodeScanDeviceVersionCode is not -1, and
		// otherwise the camera.
		if (SystemUtil.isMobile()) {
			if (MainUi.newBarcodeScanDeviceVersionCode != -1) {
				MyUtils.beginNewScan(ActivityNewBook.this);
			} else {
				scanForMobile();
			}
		} else {
			BraverixBarcode.getInstance().beginUartScan();
		}

	}

	private void scanForMobile() {
		CaptureActivity.scan(context, new CaptureListener() {

			@Override
			public void onScanFinish(String result) {
				isbn = result;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						et_isbn.setText(isbn);
					}
				});

			}
		});
	}

	@Override
	public void onScanFinish(String result) {
		// Sets the field directly, unlike scanForMobile, which goes through runOnUiThread.
		et_isbn.setText(result);
	}

	/**
	 * Created during field initialisation with the default constructor, so it is bound to the
	 * looper of the thread that builds the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERYCLIENT:
				queryClientInfo();
				break;
			case SHOWCLIENTINFO:
				JSONArray result = (JSONArray) msg.obj;
				try {
					int length = result.length();
					// Only the first row is used; an empty result leaves the provider fields
					// unchanged, and JSON errors are printed and ignored.
					if (length > 0) {
						JSONObject oj = result.getJSONObject(0);
						tv_providerid.setText(oj.getString("clientid"));
						tv_providername.setText(oj.getString("clientname"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
			}

		}
	};

	private void queryClientInfo() {
		// Fills the provider query template by replacing its __mClientId__ marker with the escaped
		// provider id.
		String sql = MainUi.caigoutuihuo_queryproviderInfosql.replace("__mClientId__", sqlText(currProviderId));
		DbConnection.doSqlQuery(ActivityNewBook.this, sql, new OnSqlExcuteListener() {

			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = SHOWCLIENTINFO;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSqlExecuteError(String errMsg) {
				// A failed lookup is only logged, so the provider fields stay as they were.
				Log.d("lyx", "onSqlExecuteError " + errMsg);
			}
		});

	}

	// Warns before saving when a book with the same name already exists
	private void queryOldBookInfo(final String newBookId) {
		String sql = "select 供货单位 as pname,inputtime from 书目资料 where 书籍名称='"
				+ sqlText(et_bookname.getText().toString().trim()) + "'";
		DbConnection.doSqlQuery(ActivityNewBook.this, sql, new OnSqlExcuteListener() {

			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// Only the first same-name row is shown in the prompt; if it cannot be read, the
				// prompt shows empty provider and time.
				if (result.length() > 0) {
					String oldProvider = "";
					String oldTime = "";
					try {
						oldProvider = result.getJSONObject(0).getString("pname");
						oldTime = result.getJSONObject(0).getString("inputtime");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					AlertDialog.Builder builder = new Builder(context);
					builder.setTitle("")
							.setMessage("存在同名的书\n\n供应商：" + oldProvider + "\n录入时间：" + oldTime + "\n\n是否还要保存！")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									saveDataTodb(newBookId);
								}
							}).setNeutralButton("否", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
								}
							}).show();
				} else {
					saveDataTodb(newBookId);
				}
			}

			@Override
			public void onSqlExecuteError(String errMsg) {
				// A failed name check is only logged and nothing is saved.
				Log.d("lyx", "onSqlExecuteError " + errMsg);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the reader and clears the UART callback so scans are not delivered while paused;
		// onResume registers both again.
		BraverixBarcode.getInstance().onPause();
		RSBTBroadcastReceiver.setUartComInputCallBack(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BraverixBarcode.getInstance().onResume(this);
		RSBTBroadcastReceiver.setUartComInputCallBack(this);
		// The shop label is refreshed on every resume from MainUi.curCompanyId.
		tv_fendian.setText(MainUi.curCompanyId);
	}

	@Override
	public void onUartReadFinish(final String text) {
		// UART text replaces any ISBN already in the field.
		et_isbn.setText(text);
	}
}
