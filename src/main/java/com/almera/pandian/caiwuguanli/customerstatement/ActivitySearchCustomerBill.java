/*
 * Shows one customer's account statement for a chosen date range. Picking a client posts
 * QUERYCLIENT to mHandler, which runs queryClientInfo. That query's result comes back as
 * SHOWCLIENTINFO and fills the client id and name views. The search buttons set the date fields
 * and call beginSearch. beginSearch runs a stored procedure, copies seven positional amount rows
 * into the summary views and hands the whole result to the list adapter.
 */
package com.almera.pandian.caiwuguanli.customerstatement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.LyxPublicFunction;
import com.almera.pandian.MainUi;
import com.almera.pandian.R;
import com.almera.pandian.SelectClientActivity;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;
import com.braverix.uart.BraverixBarcode;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySearchCustomerBill extends Activity {
	Context context;
	TextView tv_clientid,tv_clientname,tv_beforemoney,tv_currentbill
	,tv_currentpay,tv_letmoney,tv_currentneedpay,tv_totalneedpay,tv_keepmoney;
	Button bt_showselect;
	EditText et_startdate,et_enddate;
	Button buttonSearch,buttonSearch_thismonth,buttonSearch_60day;
	ListView listview;
	AdapterSearchCustomerBill adapter;
	String currClientId;
	private float scaleX;

	private float scaleY;

	private int screenWidth;

	private int screenHeight;
    private LyxPublicFunction lyxPublicFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_search_customerbill);
		
		context = this;
		
		ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
		AutoResizeText.resizeText(viewRoot);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.getPaint().setFakeBoldText(true);
		
		et_startdate = (EditText)findViewById(R.id.et_startdate);
		et_enddate = (EditText)findViewById(R.id.et_enddate);
		// Both dates start as the same date string, so a plain search covers a single day until a
		// range button changes them.
		et_startdate.setText(MyUtils.getToDateStr());
		et_enddate.setText(MyUtils.getToDateStr());
		
		buttonSearch = (Button)findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				beginSearch();
			}
		});
		
		buttonSearch_60day = (Button)findViewById(R.id.buttonSearch_60day);
		buttonSearch_60day.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The range must be written before beginSearch, because beginSearch reads the date
				// fields.
				setDateRange(60);
				beginSearch();
			}
		});
		
		buttonSearch_thismonth = (Button)findViewById(R.id.buttonSearch_thismonth);
		buttonSearch_thismonth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setDateRange(30);
				beginSearch();
			}
		});
		
		listview = (ListView)findViewById(R.id.listview);
		listview.setDivider(new ColorDrawable(Color.BLACK));
		listview.setDividerHeight(2);
		
		adapter = new AdapterSearchCustomerBill(context);
		listview.setAdapter(adapter);
		
		bt_showselect = (Button)findViewById(R.id.bt_showselect);
		bt_showselect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The string the selector returns is treated as the client id. Posting to mHandler
				// runs queryClientInfo on the thread that built mHandler, which is the main
				// thread, since the field is set during the activity's construction.
				SelectClientActivity.show(context,new CaptureListener() {
					@Override
					public void onScanFinish(String result) {
						currClientId = result;
						Message msg = new Message();
						msg.what = QUERYCLIENT;
						mHandler.sendMessage(msg);
					}
				},MainUi.curCompanyId);
			}
		});
		
		tv_clientid = (TextView)findViewById(R.id.tv_clientid);
		tv_clientname = (TextView)findViewById(R.id.tv_clientname);
		tv_beforemoney = (TextView)findViewById(R.id.tv_beforemoney);
		tv_currentbill = (TextView)findViewById(R.id.tv_currentbill);
		tv_currentpay = (TextView)findViewById(R.id.tv_currentpay);
		tv_letmoney = (TextView)findViewById(R.id.tv_letmoney);
		tv_currentneedpay= (TextView)findViewById(R.id.tv_currentneedpay);
		tv_totalneedpay= (TextView)findViewById(R.id.tv_totalneedpay);
		tv_keepmoney= (TextView)findViewById(R.id.tv_keepmoney);
	}
	
	/**
	 * End is today's date string; start is MyUtils.dateSub applied to that same string and the
	 * given day count.
	 */
	private void setDateRange(int day){
		et_enddate.setText(MyUtils.getToDateStr());
		et_startdate.setText(MyUtils.dateSub(MyUtils.getToDateStr(), day));
	}
	
	private void beginSearch(){
		// The check reads the displayed client id, not currClientId. That view is set only by
		// SHOWCLIENTINFO, so the search waits until a client lookup has succeeded. Without one, a
		// dialog with an OK button that does nothing is shown.
		if(tv_clientid.getText().toString().trim().equals("")){
			new AlertDialog.Builder(context).setTitle(R.string.app_name)
			.setMessage("请先选择客户")
			.setPositiveButton("ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}else{
			// single quotes are doubled so input cannot break out of the SQL string literals
			String sql = "exec Procedure_客户对帐单_分期帐 @购货单位编号='"+tv_clientid.getText().toString().trim().replace("'", "''")+"',@nDate='"+et_startdate.getText().toString().trim().replace("'", "''")+"+"+et_enddate.getText().toString().trim().replace("'", "''")+"'";
			// The logged statement sends the start and end dates joined by '+' inside one quoted
			// value, so start A and end B give @nDate='A+B'.
			GLog.d(sql);
			DbConnection.doSqlQuery(this, sql, new OnSqlExcuteListener(){
				@Override
				public void onSqlExcuteFinish(JSONArray result) {
					try {
						// The summary fields map to result rows by position, 0 through 6, each
						// read from its 金额 column.
						JSONObject oj = result.getJSONObject(0);
						// ""+double uses Double.toString, so 1234.5 shows as "1234.5" and
						// 12000000.0 shows as "1.2E7".
						tv_beforemoney.setText(""+oj.getDouble("金额"));
						
						oj = result.getJSONObject(1);
						tv_currentbill.setText(""+oj.getDouble("金额"));
						
						oj = result.getJSONObject(2);
						tv_currentpay.setText(""+oj.getDouble("金额"));
						
						oj = result.getJSONObject(3);
						tv_letmoney.setText(""+oj.getDouble("金额"));
						
						oj = result.getJSONObject(4);
						tv_currentneedpay.setText(""+oj.getDouble("金额"));
						
						oj = result.getJSONObject(5);
						tv_totalneedpay.setText(""+oj.getDouble("金额"));
						
						oj = result.getJSONObject(6);
						tv_keepmoney.setText(""+oj.getDouble("金额"));
					} catch (Exception e) {
						// If there are fewer than seven rows or a 金额 value is missing, filling
						// stops there. Views set earlier show the new figures, and later ones keep
						// their old text.
						e.printStackTrace();
					}
					
					
					
					// This sits after the try, so the adapter gets the full array even when
					// filling the summary failed.
					adapter.setData(result);
				}

				@Override
				public void onSqlExecuteError(String errMsg) {
				}
			});
		}
	}
	
	/**
	 * One switch dispatches every message code below. Only QUERYCLIENT and SHOWCLIENTINFO are
	 * posted by the code in this class.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// This branch only logs the row count and changes no view.
			case ShowSearchResult:

				JSONArray result = (JSONArray) msg.obj;
				GLog.d("" + result.length());
				break;

			// The array in msg.obj is ignored here; the branch just repeats the client lookup.
			case ShowSearchSum:
				JSONArray obj = (JSONArray) msg.obj;
				queryClientInfo();
				break;
				
			case SHOWCLIENTINFO:
				result = (JSONArray) msg.obj;
				try {
					int length = result.length();
					// An empty result leaves the client views unchanged. Only the first row is
					// read.
					if(length>0){
						JSONObject oj = result.getJSONObject(0);
						tv_clientid.setText(oj.getString("clientid"));
						tv_clientname.setText(oj.getString("clientname"));
						
					}
				} catch (Exception e) {
					// A missing key stops the update, which may leave a new id next to the old
					// name.
					e.printStackTrace();
				}
				
				break;

                case QUERYCLIENT:
                    queryClientInfo();
                    break;
			}
		}
	};


    /**
     * Message codes must stay distinct, because the handler's switch tells the messages apart only
     * by what.
     */
    static final int ShowSearchResult = 1001;

	static final int ShowSearchSum = 1002;

	static final int SearchFinish = 1003;

	static final int SHOWCLIENTINFO = 1005;

	static final int QUERYCLIENT = 1004;

    private void queryClientInfo() {
        // The placeholder in the shared SQL template is replaced with the client id. Quotes are
        // doubled, so A'B becomes A''B, and a null id becomes an empty string.
        String sql = MainUi.pixiaotuihuo_queryclientInfosql.replace("__mClientId__", currClientId == null ? "" : currClientId.replace("'", "''"));
        DbConnection.doSqlQuery(this,sql, new com.almera.db.utils.OnSqlExcuteListener() {
            @Override
            public void onSqlExcuteFinish(JSONArray result) {
                Log.d("lyx", "queryClientInfo_onSqlExcuteFinish");

                // The result goes through mHandler, so the views are updated on the handler's
                // thread rather than inside the query callback.
                Message msg = new Message();
                msg.obj = result;
                msg.what = SHOWCLIENTINFO;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onSqlExecuteError(String errMsg) {
                // On failure nothing is posted, so the displayed client, and the id beginSearch
                // uses, stays as it was.
                Log.d("lyx", "onSqlExecuteError "+errMsg);
            }
        });
    }
    @Override
	protected void onPause() {
		super.onPause();
		
		// The barcode reader singleton is paused along with the activity.
		BraverixBarcode.getInstance().onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
