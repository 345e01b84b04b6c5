/*
 * Presents a one-field form for adding a supplier and saves it to 供货商资料. On save, createBillNo
 * validates the name, reads the largest existing 编号, and derives the next one. saveDataTodb then
 * runs a parameterised insert that also stores the pinyin of the name, and clears the form on
 * success.
 */
package com.almera.pandian.book;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.LyxPublicFunction;
import com.almera.pandian.MainUi;
import com.almera.pandian.R;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityNewProvider extends Activity {

	Context context;

	final static int SHOWBOOKINFO = 1001;
	final static int SHOWPRICE = 1002;
	final static int QUERYBOOK = 1003;
	final static int QUERYCLIENT = 1004;
	final static int SHOWCLIENTINFO = 1005;

	Button buttonSave;

	EditText et_providername;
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
		setContentView(R.layout.activity_new_provider);
		context = this;

		ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
		AutoResizeText.resizeText(viewRoot);

		lyxPublicFunction = new LyxPublicFunction(this);
		screenWidth = lyxPublicFunction.getScreenWidth();
		screenHeight = lyxPublicFunction.getScreenHeight();
		scaleX = lyxPublicFunction.getScaleX();
		scaleY = lyxPublicFunction.getScaleY();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * scaleY);
		tv_title.getPaint().setFakeBoldText(true);
		tv_fendian = (TextView) findViewById(R.id.tv_fendian);

		init();
	}

	private void init() {

		et_providername = (EditText) findViewById(R.id.et_providername);
		buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				createBillNo();
			}
		});
	}

	private void clearInfo() {
		et_providername.setText("");
	}

	/**
	 * The new 编号 counts up the digits at the end of the largest one on file, keeping its head and
	 * width, e.g. G0099 -> G0100; an empty table starts at 001.
	 */
	public void createBillNo() {
		// Validation runs before the id query, so an empty name never reaches the database.
		if (!checkInput())
			return;
		String sql = "select isnull(max(编号),'') as billno from 供货商资料";
		DbConnection.doSqlQuery(ActivityNewProvider.this, sql, new OnSqlExcuteListener() {

			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				try {
					String billno = result.getJSONObject(0).getString("billno");
					// Keeps the trailing run of digits, e.g. G0099 gives 0099 with head G; an id
					// ending in a letter gives an empty run.
					String digits = billno.replaceAll("^.*?(\\d*)$", "$1");
					// An empty run starts at 1, so an id such as AB becomes AB001.
					String next = "" + (digits.equals("") ? 1 : Long.parseLong(digits) + 1);
					// Pads to the old width, or at least 3, so G0099 gives G0100; when the count
					// outgrows the width, the id lengthens, e.g. G999 gives G1000.
					while (next.length() < Math.max(digits.length(), 3))
						next = "0" + next;
					saveDataTodb(billno.substring(0, billno.length() - digits.length()) + next);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSqlExecuteError(String errMsg) {
				// A failed id query is only logged and nothing is saved.
				Log.d("lyx", "onSqlExecuteError " + errMsg);
			}
		});
	}

	private void saveDataTodb(String newProviderId) {
		String sql = createSaveSql(newProviderId);
		sql += "\nselect 0 as ok";
		String name = et_providername.getText().toString().trim();

		// The values of the ? in createSaveSql, in their order
		DbConnection.doSqlQuery(ActivityNewProvider.this, sql, new Object[] { name, newProviderId, name },
				new OnSqlExcuteListener() {

			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				MyUtils.showPrompt(context, "保存成功！");
				// Clears the name after every successful save.
				clearInfo();
			}

			@Override
			public void onSqlExecuteError(String errMsg) {
				MyUtils.showPrompt(context, "保存失败！\n" + errMsg);
			}
		});
	}

	private boolean checkInput() {

		String msg = "";
		if (et_providername.getText().toString().trim().equals("")) {
			// The only check is a non-empty name.
			msg += "必须录入！";
		}
		if (msg.equals("")) {
			return true;
		} else {

			MyUtils.showPrompt(context, msg);
			return false;
		}
	}

	private String createSaveSql(String newProviderId) {

		String fieldsSql = "编号,单位名称,拼音码";
		// The first ? feeds the pinyin function with the name, and the next two are 编号 and 单位名称;
		// @py is declared and set before the insert that reads it.
		String valuesSql = "?,?,@py";

		String insertSql = "declare @py varchar(100)\n" + "select @py=dbo.FUN_取得拼音码(?)\n"
				+ "insert into 供货商资料(" + fieldsSql + ") values(" + valuesSql + ")";

		return insertSql;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shop label is refreshed on every resume from MainUi.curCompanyId.
		tv_fendian.setText(MainUi.curCompanyId);
	}
}
