/*
 * Searches the V_批销明细与批销退货明细 view. It shows the summed 数量, 码洋 and 实洋 in labels, then lists the
 * matching detail rows. A search starts either from a date clause (typed dates or a window ending
 * today) or from a barcode clause (camera, serial reader or typed text). doSearch adds the 销点编号
 * and 类别 filters, mBeginSearchSum adds the client filter and runs the sum query, and only after
 * that query finishes does beginSearch run the detail query with the same clause. Scan and input
 * callbacks store the code in isbn and post SearchFinish to mHandler, which re-enters
 * onScanFinish. Picking a client stores currClientId and posts QUERYCLIENT, whose lookup fills
 * tv_clientid, the label the client filter reads.
 */
package com.almera.pandian.xiaoshouchaxun.pixiaoandtuihuomingxi;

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
import android.widget.CheckBox;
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

/**
 * CaptureListener lets barcode results arrive through onScanFinish, and UartComInputCallBack
 * receives serial-reader text through onUartReadFinish.
 */
public class ActivitySearchPixiaoAndTuihuoMingxi extends Activity implements CaptureListener,UartComInputCallBack{

	Context context;
	EditText et_startdate;
	EditText et_enddate;
	Button buttonScan;
	Button buttonInput;
	Button buttonSearch;
	Button buttonSearch_today;
	Button buttonSearch_thisweek;
	Button buttonSearch_thismonth;
	EditText et_fendian;
	 Button buttonSelectFendian;
	
	TextView tv_totalnumber;
	TextView tv_totalmy,tv_totalsy,tv_totalsishousy,tv_totalchaer;
	ListView listview;
	AdapterSearchPixiaoAndTuihuoMingxi adapter;
	
	 Button bt_showselect;
	 TextView tv_clientid;
		TextView tv_clientname;
	 
		
	 CheckBox chkpixiao;
	 CheckBox chkpitui;
	
	/**
	 * Last code from any scan or input source; the SearchFinish message reads it back into
	 * onScanFinish.
	 */
	String isbn;
	/**
	 * Set by the client picker and substituted into the client lookup SQL by queryClientInfo.
	 */
	String currClientId;
	
	/**
	 * Message what-values dispatched by mHandler.
	 */
	final static int ShowSearchResult = 1001;
	final static int ShowSearchSum = 1002;
	final static int SearchFinish = 1003;
	
	final static int QUERYCLIENT = 1004;
	final static int SHOWCLIENTINFO = 1005;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Keeps the screen on while this activity is shown.
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_search_pixiaoandtuihuomingxi);
		context = this;
		
		ViewGroup viewRoot = (ViewGroup)findViewById(R.id.linearRoot);
		
		AutoResizeText.resizeText(viewRoot);
		
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.getPaint().setFakeBoldText(true);
		
		buttonScan = (Button)findViewById(R.id.buttonScan);
		buttonScan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			scanIsbn();	
			}
		});
		
		buttonInput = (Button)findViewById(R.id.buttonInput);
		buttonInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				inputIsbn();
			}
		});
		
		et_startdate = (EditText)findViewById(R.id.et_startdate);
		et_enddate = (EditText)findViewById(R.id.et_enddate);
		// Both fields start at the same date string getDateWhere uses as its anchor, so an
		// immediate search covers one day.
		et_startdate.setText(MyUtils.getToDateStr());
		et_enddate.setText(MyUtils.getToDateStr());
		
		
		buttonSearch = (Button)findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The end bound is "before the end date plus one day", so rows at any time on the
				// end date match; start equal to end selects that single day.
				String where = "V_批销明细与批销退货明细.日期>='" + escapeSql(et_startdate.getText().toString().trim()) + "'";
				where += " and V_批销明细与批销退货明细.日期<dateadd(day,1,'" + escapeSql(et_enddate.getText().toString().trim()) + "')";
				doSearch(where);
			}
		});
		
		buttonSearch_today = (Button)findViewById(R.id.buttonSearch_today);
		buttonSearch_today.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Windows of 1, 7 and 30 days all end today; see getDateWhere for the arithmetic.
				doSearch(getDateWhere(1));	
			}
		});
		
		buttonSearch_thisweek = (Button)findViewById(R.id.buttonSearch_thisweek);
		buttonSearch_thisweek.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doSearch(getDateWhere(7));	
			}
		});
		
		buttonSearch_thismonth = (Button)findViewById(R.id.buttonSearch_thismonth);
		buttonSearch_thismonth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doSearch(getDateWhere(30));	
			}
		});
		
		
		tv_totalnumber = (TextView)findViewById(R.id.tv_totalnumber);
		tv_totalmy = (TextView)findViewById(R.id.tv_totalmy);
		tv_totalsy = (TextView)findViewById(R.id.tv_totalsy);
		tv_totalsishousy = (TextView)findViewById(R.id.tv_totalsishousy);
		tv_totalchaer = (TextView)findViewById(R.id.tv_totalchaer);
		
		
		listview=(ListView)findViewById(R.id.listview);
		listview.setDivider(new ColorDrawable(Color.BLACK));// 设置分隔条颜色
		listview.setDividerHeight(2); 
		
		adapter = new AdapterSearchPixiaoAndTuihuoMingxi(context);
		listview.setAdapter(adapter);
		
		
		 bt_showselect = (Button) findViewById(R.id.bt_showselect);
	     bt_showselect.setOnClickListener(new OnClickListener() {
		
          public void onClick(View arg0) {
			// The picked client id is stored and QUERYCLIENT is posted, so the lookup and label
			// update run through mHandler, which belongs to the thread that created the activity.
			SelectClientActivity.show(context, new CaptureListener() {
				
				@Override
				public void onScanFinish(String result) {
					currClientId = result;
					Message msg = new Message();
					msg.what = QUERYCLIENT;
					mHandler.sendMessage(msg);
					
					
				}
			}, MainUi.curCompanyId);
		}
	      });
	     
	     tv_clientid = (TextView)findViewById(R.id.tv_clientid);
			tv_clientname = (TextView)findViewById(R.id.tv_clientname);
			
			et_fendian = (EditText)findViewById(R.id.et_fendian);
			buttonSelectFendian = (Button)findViewById(R.id.buttonSelectFendian);
			buttonSelectFendian.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					SelectFendanActivity.show(context, new CaptureListener() {
						
						@Override
						public void onScanFinish(String result) {
							// The picked outlet code is written on the UI thread; doSearch reads
							// it at the next search.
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
			
			chkpixiao = (CheckBox)findViewById(R.id.chkpixiao);
			chkpitui = (CheckBox)findViewById(R.id.chkpitui);
		
			
		
	}
	
	/**
	 * Builds a window of count days ending today: count 7 gives dates from today minus 6 up to,
	 * but not including, tomorrow, and count 1 gives today only.
	 */
	private String getDateWhere(int count){
		String where = "V_批销明细与批销退货明细.日期"
				+ ">=dateadd(day,-" + (count-1) + ",'" + MyUtils.getToDateStr() + "')"
				+ " and V_批销明细与批销退货明细.日期"
				+ "<dateadd(day,1,'" + MyUtils.getToDateStr() + "')";
		return where;
	}
	
	private void inputIsbn(){
		// Typed text is handled like a scan: stored in isbn and matched against 书目资料.条码 via
		// SearchFinish and onScanFinish.
		MyDialog.show(context, "请输入拼音码或书号", new InputDlgListener() {
			
			@Override
			public void onInputFinish(String text) {
				isbn = text;
				mHandler.sendEmptyMessage(SearchFinish);
			}
		}, InputType.TYPE_CLASS_TEXT);
	}

	private void scanIsbn(){	
		// On devices where isMobile is true the camera scanner is used; otherwise the serial
		// reader starts, and its text arrives later in onUartReadFinish.
		if (SystemUtil.isMobile()) {
			CaptureActivity.scan(context, new CaptureListener() {
				
				@Override
				public void onScanFinish(String result) {
					isbn = result;		
					mHandler.sendEmptyMessage(SearchFinish);
				}
				});
		} else {
			BraverixBarcode.getInstance().beginUartScan();
		}
	}
	
	@Override
	public void onScanFinish(String result) {
		GLog.d(result);
		// Empty results are ignored. The barcode clause replaces any date clause, so a barcode
		// search is not limited by date, though the outlet, category and client filters still
		// apply.
		if(!result.equals("")){
			isbn = result;
			String where="书目资料.条码='" + escapeSql(result) + "'";
			doSearch(where);
		}
		
		}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value){
		// For example, a value of O'Neil becomes O''Neil, which stays one literal inside the
		// surrounding quotes.
		return value.replace("'", "''");
	}
	
	private void doSearch(String wheresql){	
		// A blank outlet field adds no outlet filter; otherwise the trimmed code is matched
		// exactly.
		if(!et_fendian.getText().toString().trim().equals("")){ 		
			if(!wheresql.equals("")){
				wheresql += " and V_批销明细与批销退货明细.销点编号='" + escapeSql(et_fendian.getText().toString().trim()) + "'"; 
			}else{
				wheresql += "V_批销明细与批销退货明细.销点编号='" + escapeSql(et_fendian.getText().toString().trim()) + "'"; 
			}
		}
	
		// If both boxes or neither box is checked, no 类别 filter is added. If only one is checked,
		// a three-value OR group is appended, wrapped in parentheses so the ORs do not escape the
		// preceding ANDs.
		if(chkpixiao.isChecked() && chkpitui.isChecked()){
		
		}else if (!chkpixiao.isChecked() && !chkpitui.isChecked()){
	
		}else{
			if(chkpixiao.isChecked()){
				wheresql += " and (V_批销明细与批销退货明细.类别='批发销售'"
						+ " or V_批销明细与批销退货明细.类别='订单发货'"
						+ " or V_批销明细与批销退货明细.类别='调货')";
			}else if (chkpitui.isChecked()){//批退
				wheresql += " and (V_批销明细与批销退货明细.类别='批销退货'"
						+ " or V_批销明细与批销退货明细.类别='调退'"
						+ " or V_批销明细与批销退货明细.类别='异常退货')";
			}
			
		}
		
		
		mBeginSearchSum(wheresql);	
	}
	
	private void mBeginSearchSum(String where){
		
		// Final copy of the finished clause so the anonymous listener can pass it unchanged to
		// beginSearch.
		final String whereForCall;
		String wheresql;
		// The client filter comes from the tv_clientid label, which is filled only after a
		// SHOWCLIENTINFO lookup returns a row; a blank label means all clients.
		if(tv_clientid.getText().toString().trim().equals("")){
		  wheresql = where;
		}else{
	      wheresql = where + " and 购货单位编号='"
			+ escapeSql(tv_clientid.getText().toString().trim()) + "'";
		}
		
		
		whereForCall = wheresql;
		
		// Uses the same three left joins as the detail query, so clauses that refer to 书目资料 or
		// 购货单位 columns resolve in both queries.
		String sql = "select sum(V_批销明细与批销退货明细.数量) as 数量"
			    + ",sum(V_批销明细与批销退货明细.码洋) as 码洋"
			    + ",sum(V_批销明细与批销退货明细.实洋) as 实洋"
			    + " from (("
			       + "V_批销明细与批销退货明细"
			       + " left join 购货单位"
			       + " on V_批销明细与批销退货明细.购货单位编号"
			       + "=购货单位.编号"
			       + ") left join 书目资料"
			       + " on V_批销明细与批销退货明细.自编号"
			       + "=书目资料.自编号"
			       + ") left join 子客户资料 on "
			       + "V_批销明细与批销退货明细.子客户编号"
			       + "=子客户资料.子客户编号"
			       +" where "+whereForCall;
		
		
		
		GLog.d(wheresql);
		GLog.d(sql);
		DbConnection.doSqlQuery(context, sql, new OnSqlExcuteListener() { 
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// An empty result leaves the previous totals shown. A field that cannot be read
				// stops the remaining labels from updating. Either way the detail query still
				// runs, but only on success; the error callback runs nothing, so the list keeps
				// its old rows.
				if (result.length()>0) {
					try {
						JSONObject oj = result.getJSONObject(0);
						tv_totalnumber.setText(""+oj.getInt("数量"));
						tv_totalmy.setText(MyUtils.twodecimalFormat.format(oj.getDouble("码洋")));
						tv_totalsy.setText(MyUtils.twodecimalFormat.format(oj.getDouble("实洋")));
					} catch (JSONException e) {
						e.printStackTrace();
					}		
				}
				beginSearch(whereForCall);	
			}
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				
			}
		});
	}
	
	private void beginSearch(String wheresql){
		
		// Detail rows ordered by 日期, then 单号, then 序号, with names pulled in from the three joined
		// tables.
		String sql = "select "
			    + "V_批销明细与批销退货明细.销点编号"
			    + ",V_批销明细与批销退货明细.日期"
			    + ",V_批销明细与批销退货明细.单号"
			    + ",V_批销明细与批销退货明细.购货单位编号"
			    + ",购货单位.单位名称"
			    + ",V_批销明细与批销退货明细.自编号"
			    + ",书目资料.书籍名称"
			    + ",书目资料.出版社名称"
			    + ",书目资料.供货单位"
			    + ",V_批销明细与批销退货明细.定价"
			    + ",V_批销明细与批销退货明细.数量"
			    + ",V_批销明细与批销退货明细.码洋"
			    + ",V_批销明细与批销退货明细.打印折扣"
			    + ",V_批销明细与批销退货明细.实洋"
			    + ",V_批销明细与批销退货明细.包册"
			    +",购货单位.业务员"
			    +",书目资料.类别"
			    +",V_批销明细与批销退货明细.操作员"
			    
			    +",V_批销明细与批销退货明细.类别"
			    +",V_批销明细与批销退货明细.子客户编号"
			    +",子客户资料.子客户名称"
			    +",购货单位.省市"
			    +",书目资料.套名"
			    +",书目资料.作者"
			    + "  from (("
			       + "V_批销明细与批销退货明细"
			       + " left join 购货单位"
			       + " on V_批销明细与批销退货明细.购货单位编号"
			       + "=购货单位.编号"
			       + ") left join 书目资料"
			       + " on V_批销明细与批销退货明细.自编号"
			       + "=书目资料.自编号"
			       + ") left join 子客户资料 on "
			       + "V_批销明细与批销退货明细.子客户编号"
			       + "=子客户资料.子客户编号"
			       + " where "+wheresql 
			       + " order by V_批销明细与批销退货明细.日期"
			       + ",V_批销明细与批销退货明细.单号"
			       + ",V_批销明细与批销退货明细.序号";
		
		
		
		GLog.d(wheresql);
		GLog.d(sql);
		
	      DbConnection.doSqlQuery(context, sql, new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// Hands the whole result to the adapter, replacing what the list showed before.
				adapter.setData(result);
				
			}
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				
			}
		});
	}
	
	
	
	private Handler mHandler = new Handler(){
		
		// Runs on the thread that owns the handler, so the label updates here happen there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ShowSearchResult:
			{
				JSONArray result = (JSONArray)msg.obj;
				GLog.d(result.length()+"");
			}
				
				break;
			case ShowSearchSum:
			{
				JSONArray obj = (JSONArray)msg.obj;
				
			}
			// falls through to QUERYCLIENT
             case QUERYCLIENT:
				
				queryClientInfo();
				break;
            case SearchFinish:
				
				// Re-enters the shared barcode path with the code stored by the scan or input
				// callback.
				onScanFinish(isbn);
				break;
             case SHOWCLIENTINFO:
            	 // Only the first row is used, via its clientid and clientname fields. An empty
            	 // result leaves the labels unchanged, and any read failure is printed and
            	 // ignored.
            	 JSONArray result = (JSONArray)msg.obj;
            	 try {
     				int length = result.length();
     				if(length>0){
     					JSONObject oj = result.getJSONObject(0);
     					tv_clientid.setText(oj.getString("clientid"));
     					tv_clientname.setText(oj.getString("clientname"));
     				}
     			} catch (Exception e) {
     				e.printStackTrace();
     			}
            	 break;
            	  
			default:
				break;
			}
		}
		
	};	
	private void queryClientInfo(){
		// Fills the __mClientId__ placeholder in the shared template from MainUi with the escaped
		// client id.
		String sql = MainUi.pixiaotuihuo_queryclientInfosql.replace("__mClientId__", escapeSql(currClientId));
		DbConnection.doSqlQuery(context, sql, new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Log.d("lyx", "queryClientInfo_onSqlExcuteFinish");
				
				// The result goes back through mHandler as SHOWCLIENTINFO so the labels are set by
				// handleMessage.
				Message msg = new Message();
				msg.obj = result;
				msg.what = SHOWCLIENTINFO;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onSqlExecuteError(String errMsg) {
				Log.d("lyx", "onSqlExecuteError "+errMsg);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the lifecycle to the shared reader instance; onResume passes this activity so
		// serial reads reach onUartReadFinish.
		BraverixBarcode.getInstance().onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BraverixBarcode.getInstance().onResume(this);
		
	}

	@Override
	public void onUartReadFinish(String text) {//串口回调
		Log.d("lyx", this.getLocalClassName()+"串口数据:"+text);
		// Serial text takes the same route as a camera scan, including the empty-text check in
		// onScanFinish.
		isbn = text;
		onScanFinish(text);
	}
	
	
}
