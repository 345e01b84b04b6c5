/*
 * Lets the user query 赠书单 lines by date range, by scanned or typed barcode, by 销点编号 and by a
 * chosen client, and shows totals plus the matching lines. Each search path builds a T-SQL WHERE
 * string and calls doSearch, which adds the 销点编号 filter. mBeginSearchSum then adds the client
 * filter and runs a sum query; once that returns, beginSearch runs the detail query and hands the
 * rows to AdapterSearchZengshuMingxi. Camera and dialog barcodes are stored in isbn and posted to
 * mHandler, which calls onScanFinish; picking a client fills the two TextViews that later searches
 * read.
 */
package com.almera.pandian.xiaoshouchaxun.zengshumingxi;

import android.annotation.SuppressLint;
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
import com.almera.pandian.MainUi;
import com.almera.pandian.MyDialog;
import com.almera.pandian.R;
import com.almera.pandian.SelectClientActivity;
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

@SuppressLint("HandlerLeak") public class ActivitySearchZengshuMingxi extends Activity implements CaptureListener,UartComInputCallBack{
	
	
	/**
	 * Message codes for mHandler; SearchFinish, QUERYCLIENT and SHOWCLIENTINFO are the ones this
	 * class posts.
	 */
	static final int ShowSearchResult = 0x3E9;
	static final int ShowSearchSum=0x3EA;
	static final int SearchFinish=0x3EB;
	static final int QUERYCLIENT = 0x3EC;
	static final int SHOWCLIENTINFO = 0x3ED;
	/**
	 * Last scanned or typed code, stored by callbacks before they post SearchFinish so the handler
	 * can read it on the UI thread.
	 */
	String isbn;
	Context context;
	
	/**
	 * Client id chosen in SelectClientActivity; queryClientInfo substitutes it into the client
	 * lookup SQL.
	 */
	String currClientId;
	
	Button buttonScan;
	Button buttonInput;
	EditText et_startdate;
	EditText et_enddate;
	Button buttonSearch;
	Button buttonSearch_today;
	Button buttonSearch_thisweek;
	Button buttonSearch_thismonth;
	TextView tv_totalnumber;
	TextView tv_totalmy;
	TextView tv_totalsy;
	TextView tv_totalsishousy;
	TextView tv_totalchaer;
	ListView listview;
	AdapterSearchZengshuMingxi adapter;
	Button bt_showselect;
	TextView tv_clientid;
	TextView tv_clientname;
	EditText et_fendian;
	Button buttonSelectFendian;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_search_zengshumingxi);
		context=this;
		ViewGroup vewRoot=(ViewGroup) findViewById(R.id.linearRoot);
		AutoResizeText.resizeText(vewRoot);
		TextView tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.getPaint().setFakeBoldText(true);
		buttonScan=(Button)findViewById(R.id.buttonScan);
		buttonScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				scanIsbn();
			}
		});
		buttonInput=(Button)findViewById(R.id.buttonInput);
		buttonInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				inputIsbn();
			}
		});
		et_startdate=(EditText)findViewById(R.id.et_startdate);
		et_enddate=(EditText)findViewById(R.id.et_enddate);
		et_startdate.setText(MyUtils.getToDateStr());
		et_enddate.setText(MyUtils.getToDateStr());
		buttonSearch=(Button)findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The start day is inclusive. The end day becomes inclusive by comparing against
				// the following day with dateadd, so rows at any time on the end day still match.
				String where="赠书单主.日期>='"+escapeSql(et_startdate.getText().toString().trim())+"'";
				where+=" and 赠书单主.日期<dateadd(day,1,'"+escapeSql(et_enddate.getText().toString().trim())+"')";
				doSearch(where);
			}
		});
		buttonSearch_today=(Button)findViewById(R.id.buttonSearch_today);
		buttonSearch_today.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Passing 1 gives dateadd(day,-0,...), so only today's rows match.
				doSearch(getDateWhere(1));
			}
		});
		buttonSearch_thisweek=(Button)findViewById(R.id.buttonSearch_thisweek);
		buttonSearch_thisweek.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				doSearch(getDateWhere(7));
			}
		});
		buttonSearch_thismonth=(Button)findViewById(R.id.buttonSearch_thismonth);
		buttonSearch_thismonth.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				doSearch(getDateWhere(30));
			}
		});
		tv_totalnumber=(TextView)findViewById(R.id.tv_totalnumber);
		tv_totalmy=(TextView)findViewById(R.id.tv_totalmy);
		tv_totalsy=(TextView)findViewById(R.id.tv_totalsy);
		tv_totalsishousy=(TextView)findViewById(R.id.tv_totalsishousy);
		tv_totalchaer=(TextView)findViewById(R.id.tv_totalchaer);		
		listview=(ListView)findViewById(R.id.listview);
		listview.setDivider(new ColorDrawable(Color.BLACK));//设置分割线色
		listview.setDividerHeight(2);
		adapter=new AdapterSearchZengshuMingxi(context);
		listview.setAdapter(adapter);
		
		
		bt_showselect=(Button)findViewById(R.id.bt_showselect);
		bt_showselect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The picker's callback only stores the id and posts QUERYCLIENT, so the lookup
				// query starts from the main thread.
				SelectClientActivity.show(context,new CaptureListener() {
					
					@Override
					public void onScanFinish(String result) {
						currClientId=result;
						Message msg=new Message();
						msg.what=QUERYCLIENT;
						mHandler.sendMessage(msg);
					}
				}, MainUi.curCompanyId);
			}
		});
		tv_clientid=(TextView)findViewById(R.id.tv_clientid);
		tv_clientname=(TextView)findViewById(R.id.tv_clientname);
		et_fendian=(EditText)findViewById(R.id.et_fendian);
		buttonSelectFendian=(Button)findViewById(R.id.buttonSelectFendian);
		buttonSelectFendian.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				SelectFendanActivity.show(context,new CaptureListener() {						
							@Override
							public void onScanFinish(String result) {
								// The text is set through runOnUiThread, so the callback may
								// arrive on any thread.
								runOnUiThread(new Runnable() {													
									@Override
									public void run() {
										et_fendian.setText(result);										
									}
								});
								
							}
						}, "");
			}
		});
	}
	// doubles single quotes so a value stays inside its SQL string literal
	private static String escapeSql(String value){
		return value.replace("'", "''");
	}
	/**
	 * Covers interval calendar days ending today. For example, 7 gives dateadd(day,-6,today) as
	 * the lower bound and the day after today as the exclusive upper bound, which is seven days
	 * including today.
	 */
	private String getDateWhere(int interval){
		return "赠书单主.日期>=dateadd(day,-"+(interval-1)+",'"+MyUtils.getToDateStr()+"') and 赠书单主.日期<dateadd(day,1,'"+MyUtils.getToDateStr()+"')";
	}
	private void inputIsbn(){
		MyDialog.show(context, "请输入拼音码或书号", new InputDlgListener() {			
			@Override
			public void onInputFinish(String text) {
				// The text goes through the handler and onScanFinish, the same as a scanned code,
				// so typed text is matched against 书目资料.条码.
				isbn=text;
				mHandler.sendEmptyMessage(SearchFinish);
			}
		},InputType.TYPE_CLASS_TEXT);
	}	
	private void scanIsbn(){
		// The camera scanner is used when SystemUtil reports a mobile device; otherwise the serial
		// scanner is started, and its text reaches this class in onUartReadFinish.
		if(SystemUtil.isMobile()){
			CaptureActivity.scan(context, new CaptureListener() {
				
				@Override
				public void onScanFinish(String result) {
					isbn=result;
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
		// A blank scan does nothing, so the previous results and totals stay on screen.
		if(result.equals("")){
			return;
		}
		isbn=result;
		// A barcode search carries no date condition; it matches that barcode across all dates,
		// still narrowed by branch and client.
		String where="书目资料.条码='"+escapeSql(result)+"'";
		doSearch(where);
		
	}
	private void doSearch(String wheresql){
		String newWhere=wheresql;
		// The 销点编号 condition is added only when the field is not blank. For example, a field of
		// "A01" appends " and 赠书单主.销点编号='A01'".
		if(!et_fendian.getText().toString().trim().equals("")){
			if(!newWhere.equals("")){
				newWhere+=" and 赠书单主.销点编号='"+escapeSql(et_fendian.getText().toString().trim())+"'";
			}else{
				newWhere+="赠书单主.销点编号='"+escapeSql(et_fendian.getText().toString().trim())+"'";
			}
		}
		mBeginSearchSum(newWhere);
	}
	private void mBeginSearchSum(String where){
		String wheresql=where;
		if(!tv_clientid.getText().toString().trim().equals("")){
			// This is appended with a leading " and ", which relies on the condition being
			// non-empty; every caller of doSearch in this class passes a date or barcode
			// condition.
			wheresql+=" and 购货单位.编号='"+escapeSql(tv_clientid.getText().toString().trim())+"'";
		}
		// The same filter is handed to the detail query, so the totals and the list describe the
		// same rows.
		final String whereForCall=wheresql;
		String sql="select sum(赠书单细.数量) as 数量,sum(赠书单细.码洋) as 码洋,sum(赠书单细.实洋) as 实洋 ";
		sql+="from ((赠书单主 left join 赠书单细 on 赠书单主.单号=赠书单细.单号) left join 购货单位 on 赠书单主.赠书单位编号=购货单位.编号) left join 书目资料 on 赠书单细.自编号=书目资料.自编号 where "+wheresql;
		GLog.d(wheresql);
		GLog.d(sql);
		DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {			
			@Override
			public void onSqlExecuteError(String errMsg) {

			}			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// Only the first row is read, because the query has aggregates and no GROUP BY.
				if(result.length()>0){
					try {
						JSONObject oj=result.getJSONObject(0);
						tv_totalnumber.setText(""+oj.getInt("数量"));
						tv_totalmy.setText(MyUtils.twodecimalFormat.format(oj.getDouble("码洋")));
						tv_totalsy.setText(MyUtils.twodecimalFormat.format(oj.getDouble("实洋")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The detail query starts only after the sum query succeeds; on a query error
				// neither the totals nor the list change.
				beginSearch(whereForCall);
			}
		});
	}
	private void beginSearch(String wheresql){
		String sql="select 赠书单主.销点编号,赠书单主.日期,赠书单主.单号,购货单位.单位名称,书目资料.书籍名称,书目资料.出版社名称,书目资料.类别,赠书单细.定价,赠书单细.数量,赠书单细.码洋,赠书单细.折扣,赠书单细.实洋,赠书单主.备注,赠书单细.自编号,书目资料.供货单位,购货单位.业务员,赠书单主.赠书单位编号,书目资料.套名,购货单位.省市,赠书单主.备注 from ";
		sql+="((赠书单主 left join 赠书单细 on 赠书单主.单号=赠书单细.单号) left join 购货单位 on 赠书单主.赠书单位编号=购货单位.编号) left join 书目资料 on 赠书单细.自编号=书目资料.自编号 where "+wheresql;
		GLog.d(wheresql);
		GLog.d(sql);
		DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {			
			@Override
			public void onSqlExecuteError(String errMsg) {

			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// setData replaces the list, so a search with no matches empties it.
				adapter.setData(result);
			}
		});
	}
	private void queryClientInfo(){		
		// The template's __mClientId__ placeholder is replaced with the escaped id; the result
		// goes to the handler as SHOWCLIENTINFO.
		String sql=MainUi.pixiaotuihuo_queryclientInfosql.replace("__mClientId__", escapeSql(currClientId));
		DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener() {			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Log.d("lyx","queryClientInfo_onSqlExcuteFinish");
				Message msg=new Message();
				msg.obj=result;
				msg.what=SHOWCLIENTINFO;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				Log.d("lyx","onSqlExecuteError "+errMsg);
			}
		});
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the UI thread, so posting here moves callback work onto it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ShowSearchResult:
				JSONArray result=(JSONArray)msg.obj;
				GLog.d(result.length()+"");
				break;
			case ShowSearchSum:
				JSONArray obj=(JSONArray)msg.obj;
				// falls through to the client query
			case QUERYCLIENT:
				queryClientInfo();
				break;
			case SearchFinish:
				// Re-enters onScanFinish with the isbn that the camera or dialog callback stored.
				onScanFinish(isbn);
				break;
			case SHOWCLIENTINFO:
				JSONArray clientInfo=(JSONArray)msg.obj;
				try {
					int length=clientInfo.length();
					// An empty lookup result leaves the previously shown client, and therefore its
					// search filter, in place.
					if(length>0){
						JSONObject oj=clientInfo.getJSONObject(0);
						tv_clientid.setText(oj.getString("clientid"));
						tv_clientname.setText(oj.getString("clientname"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Passes the pause on to the barcode singleton while the activity is in the background.
		BraverixBarcode.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hands this activity to the barcode singleton each time the activity returns to the
		// foreground.
		BraverixBarcode.getInstance().onResume(this);
	}
	

	@Override
	public void onUartReadFinish(String text) {
		Log.d("lyx",getLocalClassName()+"串口数据:"+text);
		// Serial text calls onScanFinish directly instead of posting through the handler.
		isbn=text;
		onScanFinish(text);
	}
}
