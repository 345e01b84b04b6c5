/*
 * Searches retail sale detail lines by date range, outlet code or barcode, shows column totals in
 * the header fields and the matching lines in the list. Each search button or scan builds a WHERE
 * fragment and passes it to doSearch, which adds the outlet filter. mBeginSearchSum then runs the
 * totals query, and only when that returns does beginSearch run the detail query and hand its rows
 * to the adapter. A barcode comes from a typed dialog, the camera scanner on mobile, or a UART
 * scanner. The dialog and camera callbacks store it in isbn and post SearchFinish to mHandler,
 * which then calls onScanFinish.
 */
package com.almera.pandian.xiaoshouchaxun.lingshoumingxi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.jinyanmobile.Zxing.scan.CaptureActivity;
import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.InputDlgListener;
import com.almera.pandian.MyDialog;
import com.almera.pandian.R;
import com.almera.pandian.SelectFendanActivity;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;
import com.braverix.uart.BraverixBarcode;
import com.braverix.uart.SystemUtil;
import com.braverix.uart.UartComInputCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySearchLingshouMingxi extends Activity implements CaptureListener,UartComInputCallBack{
	Button buttonScan;
	Button buttonInput;
	Button buttonSearch,buttonSearch_today,buttonSearch_thisweek,buttonSearch_thismonth,buttonSelectFendian;
	EditText et_fendian,et_enddate,et_startdate;
	ListView listview;
	TextView tv_totalnumber,tv_totalmy,tv_totalsy,tv_totalsishousy,tv_totalchaer;
	AdapterSearchLingshouMingxi adapter;
	Context context;
	String isbn;
	
	static final int ShowSearchResult = 1001;
	static final int ShowSearchSum = 1002;
	static final int SearchFinish = 1003;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_search_lingshoumingxi);
		
		context = this;
		
		ViewGroup viewRoot = ((ViewGroup) findViewById(R.id.linearRoot));
		AutoResizeText.resizeText(viewRoot);	
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.getPaint().setFakeBoldText(true);
		
		buttonScan = (Button) findViewById(R.id.buttonScan);
		buttonScan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scanIsbn();
			}
		});
		
		buttonInput = (Button) findViewById(R.id.buttonInput);
		buttonInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputIsbn();
			}
		});
		
		et_startdate = (EditText) findViewById(R.id.et_startdate);
		et_enddate = (EditText) findViewById(R.id.et_enddate);
		et_startdate.setText(MyUtils.getToDateStr());
		et_enddate.setText(MyUtils.getToDateStr());
		
		buttonSearch = (Button) findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The end bound is exclusive and one day past the end date, so the whole end day
				// is included: start and end both D match times from the start of D up to but not
				// including the start of D+1.
				String where = "零售主.日期>='"+sqlQuote(et_startdate.getText().toString().trim())+"'";
				where = where + " and 零售主.日期<dateadd(day,1,'"+sqlQuote(et_enddate.getText().toString().trim())+"')";
				
				doSearch(where);
			}
		});
		
		buttonSearch_today = (Button) findViewById(R.id.buttonSearch_today);
		buttonSearch_today.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSearch(getDateWhere(1));
			}
		});
		
		buttonSearch_thisweek = (Button) findViewById(R.id.buttonSearch_thisweek);
		buttonSearch_thisweek.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSearch(getDateWhere(7));
			}
		});
		
		buttonSearch_thismonth = (Button) findViewById(R.id.buttonSearch_thismonth);
		buttonSearch_thismonth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSearch(getDateWhere(30));
			}
		});
		
		tv_totalnumber = (TextView) findViewById(R.id.tv_totalnumber);
		tv_totalmy = (TextView) findViewById(R.id.tv_totalmy);
		tv_totalsy = (TextView) findViewById(R.id.tv_totalsy);
		tv_totalsishousy = (TextView) findViewById(R.id.tv_totalsishousy);
		tv_totalchaer = (TextView) findViewById(R.id.tv_totalchaer);
		
		listview = (ListView) findViewById(R.id.listview);
        listview.setDivider(new ColorDrawable(Color.BLACK));
        listview.setDividerHeight(2);  
        adapter = new AdapterSearchLingshouMingxi(context);
        listview.setAdapter(adapter);
		
		et_fendian = (EditText) findViewById(R.id.et_fendian);
		buttonSelectFendian = (Button) findViewById(R.id.buttonSelectFendian);
		buttonSelectFendian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectFendanActivity.show(context,new CaptureListener() {
					
					@Override
					public void onScanFinish(final String result) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								et_fendian.setText(result);
							}
						});
					}
				},"");
			}
		});
	}
	
	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String sqlQuote(String value){
		return value.replace("'", "''");
	}
	
	/**
	 * Today counts as one of the days, so the lower bound goes back day-1 days: 1 gives today
	 * only, and 7 gives today plus the six days before it. This is a rolling window rather than a
	 * calendar week or month, and the upper bound is the start of tomorrow.
	 */
	private String getDateWhere(int day){
		String where = "零售主.日期>=dateadd(day,-"+(day-1)+",'"+MyUtils.getToDateStr()+"')";
		where = where + " and 零售主.日期<dateadd(day,1,'"+MyUtils.getToDateStr()+"')";
		return where;
	}
	
	//输入条码
	private void inputIsbn(){
		// The typed text goes through mHandler as SearchFinish rather than being searched here, so
		// onScanFinish runs on the handler's thread.
		MyDialog.show(context,"请输入拼音码或书号",new InputDlgListener() {
			@Override
			public void onInputFinish(String result) {
				isbn = result;
				mHandler.sendEmptyMessage(SearchFinish);
			}
		},InputType.TYPE_CLASS_TEXT);
	}
	
	//扫描条码
	private void scanIsbn(){
		// On mobile the camera scanner returns through its own callback; otherwise this only
		// starts the UART scan, and the code arrives later in onUartReadFinish.
		if (SystemUtil.isMobile()){
			CaptureActivity.scan(context,new CaptureListener() {
				@Override
				public void onScanFinish(String result) {
					isbn = result;
					mHandler.sendEmptyMessage(SearchFinish);
				}
			});
		}else{
			BraverixBarcode.getInstance().beginUartScan();
		}
	}
	
	@Override
	public void onScanFinish(String result) {
		GLog.d(result);
		if (!result.equals("")){
			isbn = result;
			String where = "书目资料.条码='"+sqlQuote(result)+"'";
			doSearch(where);
		}
	}
	
	/**
	 * 常用查询条件
	 * wheresql
	 */
	private void doSearch(String wheresql){
		String newWhere = "";
		// When an outlet code is typed, it is ANDed onto the condition. If wheresql is empty, the
		// condition becomes just the outlet test; for example, "" with outlet A1 gives
		// 零售主.销点编号='A1'.
		if (!et_fendian.getText().toString().trim().equals("")){
			if (!wheresql.equals("")){
				newWhere = wheresql+" and 零售主.销点编号='"+sqlQuote(et_fendian.getText().toString().trim())+"'";
			}else{
				newWhere = wheresql+"零售主.销点编号='"+sqlQuote(et_fendian.getText().toString().trim())+"'";
			}
		}else{
			newWhere = wheresql;
		}
		
		wheresql = newWhere;
		
		mBeginSearchSum(wheresql);
	}
	
	private void mBeginSearchSum(String wheresql){
		// Uses the same joins as the detail query so the totals cover exactly the listed lines.
		// Receivable is rounded to two decimals per line before summing: 码洋 100, 折扣 0.8 and 会员折扣
		// 0.95 give 76.00, and with 实洋 75 the 差额 is 1.00.
		String sql = "select sum(零售细.数量) as 数量,sum(零售细.码洋) as 码洋,sum(convert(numeric(18,2),零售细.码洋*零售细.折扣*零售细.会员折扣)) as 应收实洋,sum(零售细.实洋) as 实洋,sum((convert(numeric(18,2),零售细.码洋*零售细.折扣*零售细.会员折扣)-零售细.实洋)) as 差额 from (((零售主 left join 零售细 on 零售主.单号=零售细.单号) left join 书目资料 on 零售细.自编号=书目资料.自编号)";
		sql = sql + " left join 会员资料 on 零售主.会员编号=会员资料.编号) left join 业务员资料 on 零售细.业务员=业务员资料.编号";
		sql = sql + " where "+wheresql;
		
		
		GLog.d(wheresql);
		GLog.d(sql);
		DbConnection.doSqlQuery(this,sql,new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// Only the first row is read. A JSONException stops filling at the failing field,
				// so later totals keep their earlier text, and the detail query still runs.
				if (result.length()>0){
					JSONObject oj;
					try {
						oj = result.getJSONObject(0);
						tv_totalnumber.setText(oj.getInt("数量")+"");
						tv_totalmy.setText(MyUtils.twodecimalFormat.format(oj.getDouble("码洋")));
						tv_totalsy.setText(MyUtils.twodecimalFormat.format(oj.getDouble("应收实洋")));
						tv_totalsishousy.setText(MyUtils.twodecimalFormat.format(oj.getDouble("实洋")));
						tv_totalchaer.setText(MyUtils.twodecimalFormat.format(oj.getDouble("差额")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Starting the detail query here makes the two queries run strictly in order.
				beginSearch(wheresql);
			}
		});
	}
	
	private void beginSearch(String wheresql){
		String sql = "select 零售主.销点编号,零售主.日期,零售主.单号,零售细.自编号,书目资料.书籍名称,书目资料.条码,书目资料.类别,书目资料.出版社名称,零售细.定价,零售细.数量,零售细.折扣,零售细.售价,零售细.会员折扣,零售细.码洋,convert(numeric(18,2),零售细.码洋*零售细.折扣*零售细.会员折扣) as 应收实洋,零售细.实洋,(convert(numeric(18,2),零售细.码洋*零售细.折扣*零售细.会员折扣)-零售细.实洋) as 差额,书目资料.供货单位,零售主.操作员,会员资料.姓名,书目资料.套名,零售主.付款方式 from (((零售主 left join 零售细 on 零售主.单号=零售细.单号) left join 书目资料 on 零售细.自编号=书目资料.自编号)";
		sql = sql + " left join 会员资料 on 零售主.会员编号=会员资料.编号) left join 业务员资料 on 零售细.业务员=业务员资料.编号";
		// Sorting by outlet, date and bill number keeps each bill's lines together in the list.
		sql = sql + " where "+wheresql+"  order by 零售主.销点编号,零售主.日期,零售主.单号";
		
		
		GLog.d(wheresql);
		GLog.d(sql);
		DbConnection.doSqlQuery(this,sql,new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// Replaces the whole list; nothing from the previous search is kept.
				adapter.setData(result);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing and resuming the scanner with the activity keeps UART reads tied to this screen
		// while it is in front.
		BraverixBarcode.getInstance().onPause();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Passes this activity, which implements the UART callback, so onUartReadFinish receives
		// the scanned data.
		BraverixBarcode.getInstance().onResume(this);
	};

	@Override
	public void onUartReadFinish(String strData) {
		Log.d("lyx",getLocalClassName()+"串口数据:"+strData);
		// UART data bypasses mHandler and goes straight into the same barcode search.
		isbn = strData;
		onScanFinish(strData);
	};
	
	/**
	 * Bound to the looper of the thread that constructs the activity. SearchFinish is the only
	 * case that starts a search.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case ShowSearchResult:
				JSONArray result = (JSONArray) msg.obj;
				GLog.d(""+result.length());
				break;
			case ShowSearchSum:
				JSONArray obj = (JSONArray) msg.obj;
				break;
			case SearchFinish:
				// Reads isbn, which the sender stored before posting the message.
				onScanFinish(isbn);
				break;
			default:
				break;
			}
        }
        
	};
	
	
}
