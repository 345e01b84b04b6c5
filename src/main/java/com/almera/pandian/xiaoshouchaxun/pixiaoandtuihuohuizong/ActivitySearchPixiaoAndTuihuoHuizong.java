/*
 * Runs a date-ranged summary search over a sales-and-returns view, shows the column totals, then
 * lists the matching rows. Each search button builds a date condition. doSearch adds the outlet
 * and type filters, and mBeginSearchSum adds the client filter and runs a SUM query whose first
 * row fills the total text views. Only after that query succeeds does it pass the same condition
 * to beginSearch, which fills the adapter. Choosing a client stores its id in currClientId and
 * posts QUERYCLIENT; queryClientInfo then looks the client up and posts SHOWCLIENTINFO, which
 * writes tv_clientid and tv_clientname, and later searches read those views as the client filter.
 */
package com.almera.pandian.xiaoshouchaxun.pixiaoandtuihuohuizong;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.MainUi;
import com.almera.pandian.R;
import com.almera.pandian.SelectClientActivity;
import com.almera.pandian.SelectFendanActivity;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;
import com.braverix.uart.BraverixBarcode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySearchPixiaoAndTuihuoHuizong extends Activity {
    Context context;
    TextView tv_totalnumber;// 合计数量
    TextView tv_totalmy;// 合计码洋
    TextView tv_totalsy;// 合计实洋
    TextView tv_otherfei;// 合计其他费用
    TextView tv_needpay;// 合计应收金额
    TextView tv_realpay;// 合计已结算金额
    TextView tv_difference;// 合计余额
    ListView listview;
    AdapterSearchPixiaoAndTuihuoHuizong adapter;
    EditText et_startdate,et_enddate;
    Button buttonSearch,buttonSearch_today,buttonSearch_thisweek,buttonSearch_thismonth;

	Button buttonSelectFendian;
	EditText et_fendian;
	
    /**
     * tv_clientid's text is the client filter read by mBeginSearchSum; only the SHOWCLIENTINFO
     * handler sets it, so it stays empty, and unfiltered, until a client is chosen.
     */
    TextView tv_clientid,tv_clientname;
    CheckBox chkpixiao,chkpitui;
    Button bt_showselect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_search_pixiaoandtuihuohuizong);
        context = this;
        ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
        AutoResizeText.resizeText(viewRoot);

		TextView tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.getPaint().setFakeBoldText(true);
		
		et_startdate=(EditText)findViewById(R.id.et_startdate);
		et_enddate=(EditText)findViewById(R.id.et_enddate);
		// Both fields default to today's date string, so pressing buttonSearch without editing
		// them searches today only.
		et_startdate.setText(MyUtils.getToDateStr());
		et_enddate.setText(MyUtils.getToDateStr());
        buttonSearch=(Button)findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Apostrophes are doubled so typed text stays inside the SQL literal; the end
				// bound is "< end date plus one day", so every time on the end date itself is
				// included.
				String wheresql="V_销退汇总查询.日期>='"+et_startdate.getText().toString().trim().replace("'", "''")+"'";
				wheresql+=" and V_销退汇总查询.日期<dateadd(day,1,'"+et_enddate.getText().toString().trim().replace("'", "''")+"')";
				doSearch(wheresql);
            }
        });

		buttonSearch_today=(Button)findViewById(R.id.buttonSearch_today);
        buttonSearch_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				String wheresql=getDateWhere(1);
				doSearch(wheresql);
            }
        });
		buttonSearch_thisweek=(Button)findViewById(R.id.buttonSearch_thisweek);
        buttonSearch_thisweek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				String wheresql=getDateWhere(7);
				doSearch(wheresql);
            }
        });
		buttonSearch_thismonth=(Button)findViewById(R.id.buttonSearch_thismonth);
        buttonSearch_thismonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				String wheresql=getDateWhere(30);
				doSearch(wheresql);
            }
        });
		
		tv_totalnumber=(TextView)findViewById(R.id.tv_totalnumber);
		tv_totalmy=(TextView)findViewById(R.id.tv_totalmy);
		tv_totalsy=(TextView)findViewById(R.id.tv_totalsy);
		tv_otherfei=(TextView)findViewById(R.id.tv_otherfei);
		tv_needpay=(TextView)findViewById(R.id.tv_needpay);
		tv_realpay=(TextView)findViewById(R.id.tv_realpay);
		tv_difference=(TextView)findViewById(R.id.tv_difference);
		
		
        listview = (ListView) findViewById(R.id.listview);
        listview.setDivider(new ColorDrawable(Color.BLACK));
        listview.setDividerHeight(2);
		adapter=new AdapterSearchPixiaoAndTuihuoHuizong(context);
        listview.setAdapter(adapter);

		bt_showselect=(Button)findViewById(R.id.bt_showselect);
        bt_showselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The chosen id arrives in the callback, which only stores it and posts
				// QUERYCLIENT; the lookup and the view updates happen later through mHandler.
				SelectClientActivity.show(context, new CaptureListener() {
					@Override
					public void onScanFinish(String result) {
						currClientId = result;
						Message msg=new Message();
						msg.what=QUERYCLIENT;
						mHandler.sendMessage(msg);
					}	
				},MainUi.curCompanyId);
            }
        });
        tv_clientid=(TextView)findViewById(R.id.tv_clientid);
        tv_clientname=(TextView)findViewById(R.id.tv_clientname);	
		
		
		et_fendian=(EditText)findViewById(R.id.et_fendian);
		buttonSelectFendian=(Button)findViewById(R.id.buttonSelectFendian);
		buttonSelectFendian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				SelectFendanActivity.show(context, new CaptureListener() {
					
					@Override
					public void onScanFinish(final String result) {
						// The text is set through runOnUiThread so et_fendian is only touched on
						// the UI thread, whatever thread delivers the result.
						runOnUiThread(new Runnable() {
							public void run() {
								et_fendian.setText(result);
							}
						});
					}
				},"");
            }
        });
		

        chkpixiao=(CheckBox)findViewById(R.id.chkpixiao);
        chkpitui=(CheckBox)findViewById(R.id.chkpitui);
       
    }

    /**
     * Builds a window of i calendar days ending today: the lower bound is today minus (i-1) days
     * and the upper bound is the start of tomorrow; e.g. i=7 gives dateadd(day,-6,today) up to
     * dateadd(day,1,today), seven days in total, and i=1 gives today alone.
     */
    private String getDateWhere(int i){
		String wheresql="V_销退汇总查询.日期>=dateadd(day,-"+(i-1)+",'"+MyUtils.getToDateStr()+"')";
		wheresql+=" and V_销退汇总查询.日期<dateadd(day,1,'"+MyUtils.getToDateStr()+"')";
		return wheresql;
	}
	
    /**
     * Appends an outlet condition when et_fendian is not blank, then a type condition when exactly
     * one checkbox is ticked, and hands the result to mBeginSearchSum.
     */
    private void doSearch(String wheresql) {
		if(!et_fendian.getText().toString().trim().equals("")){
			if(!wheresql.equals("")){
				wheresql+=" and V_销退汇总查询.销点编号='"+et_fendian.getText().toString().trim().replace("'", "''")+"'";
			}else{
				wheresql+="V_销退汇总查询.销点编号='"+et_fendian.getText().toString().trim().replace("'", "''")+"'";	
			}			
		}
        // Both ticked or both unticked adds no type condition, so rows of every type are included;
        // only a single ticked box narrows the list to that box's group of types.
        if ((chkpixiao.isChecked() && chkpitui.isChecked()) ||
                (!chkpixiao.isChecked() && !chkpitui.isChecked())) {

        }else{
			if(chkpixiao.isChecked()){
				wheresql+=" and (V_销退汇总查询.类型='批发销售' or V_销退汇总查询.类型='订单发货' or V_销退汇总查询.类型='调货')";
			}else if(chkpitui.isChecked()){
				wheresql+=" and (V_销退汇总查询.类型='批销退货' or V_销退汇总查询.类型='调退' or V_销退汇总查询.类型='异常退货')";
			}
        }
		mBeginSearchSum(wheresql);
    }


    private void mBeginSearchSum(String wheresql){
		
		// The client filter is added here, before the condition is copied, so the sum query and
		// the detail query share it.
		if(!tv_clientid.getText().toString().trim().equals("")){			
			wheresql+=" and 购货单位编号='"+tv_clientid.getText().toString().trim().replace("'", "''")+"'";
		}
		
		// A final copy is needed for the anonymous listener; passing that same string to
		// beginSearch keeps the totals and the listed rows in step.
		final String whereForCall=wheresql;
		
		String sql="select sum(V_销退汇总查询.数量) as 数量";
		sql+=",sum(V_销退汇总查询.码洋) as 码洋";
		sql+=",sum(V_销退汇总查询.实洋) as 实洋";
		sql+=",sum(V_销退汇总查询.其他费用) as 其他费用";
		sql+=",sum(V_销退汇总查询.应收金额) as 应收金额";
		sql+=",sum(V_销退汇总查询.已结算金额) as 已结算金额";
		sql+=",sum(V_销退汇总查询.余额) as 余额";
		// This FROM clause matches the one in beginSearch; the left joins keep view rows that have
		// no matching client or sub-client record.
		sql+=" from (V_销退汇总查询 left join 购货单位 on V_销退汇总查询.购货单位编号=购货单位.编号) left join 子客户资料 on V_销退汇总查询.子客户编号=子客户资料.子客户编号 where ";
		sql+=wheresql;
		
		GLog.d(wheresql);
		GLog.d(sql);		
		DbConnection.doSqlQuery(this,sql,new OnSqlExcuteListener() {
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				// The SUM query yields a single row; if the result is empty, the totals keep their
				// previous values. Quantity is shown as an integer and the money columns through
				// MyUtils.twodecimalFormat.
				if(result.length()>0){
					try {
						JSONObject oj=result.getJSONObject(0);
						tv_totalnumber.setText(""+oj.getInt("数量"));
						tv_totalmy.setText(""+MyUtils.twodecimalFormat.format(oj.getDouble("码洋")));
						tv_totalsy.setText(""+MyUtils.twodecimalFormat.format(oj.getDouble("实洋")));
						tv_otherfei.setText(""+MyUtils.twodecimalFormat.format(oj.getDouble("其他费用")));
						tv_needpay.setText(""+MyUtils.twodecimalFormat.format(oj.getDouble("应收金额")));
						tv_realpay.setText(""+MyUtils.twodecimalFormat.format(oj.getDouble("已结算金额")));
						tv_difference.setText(""+MyUtils.twodecimalFormat.format(oj.getDouble("余额")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The detail query starts only from this success callback, so the two queries run
				// one after the other and the list loads after the totals.
				beginSearch(whereForCall);
			}
			@Override
			public void onSqlExecuteError(String errMsg) {
			}
		});
	}	
	
    private void beginSearch(String wheresql){
		
		String sql="select V_销退汇总查询.类型,V_销退汇总查询.销点编号,V_销退汇总查询.日期,V_销退汇总查询.单号,购货单位.单位名称,V_销退汇总查询.省市,V_销退汇总查询.数量,V_销退汇总查询.平均折扣,V_销退汇总查询.码洋,V_销退汇总查询.实洋,V_销退汇总查询.其他费用,V_销退汇总查询.应收金额,V_销退汇总查询.已结算金额,V_销退汇总查询.余额,V_销退汇总查询.备注,V_销退汇总查询.业务员,V_销退汇总查询.操作员,V_销退汇总查询.子客户编号,子客户资料.子客户名称,V_销退汇总查询.购货单位编号"; 
		sql+=" from (V_销退汇总查询 left join 购货单位 on V_销退汇总查询.购货单位编号=购货单位.编号) left join 子客户资料 on V_销退汇总查询.子客户编号=子客户资料.子客户编号 where ";
		sql+=wheresql;		
		// Rows come back sorted by date, then by client, then by document number.
		sql+=" order by V_销退汇总查询.日期,V_销退汇总查询.客户,V_销退汇总查询.单号";
		
		GLog.d(wheresql);
		GLog.d(sql);
		
		DbConnection.doSqlQuery(this,sql,new OnSqlExcuteListener() {
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				adapter.setData(result);
			}
			@Override
			public void onSqlExecuteError(String errMsg) {
			}
		});
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
	    BraverixBarcode.getInstance().onPause();//关闭串口输入模块
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	static final int ShowSearchResult=1001;
	static final int ShowSearchSum=1002;
	static final int SearchFinish=1003;
    static final int QUERYCLIENT=1004;
    /**
     * Set by the client-selection callback and read by queryClientInfo; it holds the raw id before
     * quote escaping.
     */
    String currClientId;
    static final int SHOWCLIENTINFO=1005;//查询货主完毕，显示货主信息
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread; the database callbacks post messages here so that views are updated on that
	 * thread.
	 */
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case ShowSearchResult:
				{
					JSONArray result=(JSONArray)msg.obj;
					GLog.d(""+result.length());				
				}
				break;
			case ShowSearchSum:
				{
					JSONArray obj=(JSONArray)msg.obj;
				}
			case QUERYCLIENT:
				ActivitySearchPixiaoAndTuihuoHuizong.this.queryClientInfo();
				break;
			case SHOWCLIENTINFO:
                // Only the first row is used; an empty result leaves the previously shown client,
                // and so the previous client filter, in place.
                JSONArray result = (JSONArray) msg.obj;
                try {
                    int length = result.length();
                    if (length > 0) {
                        JSONObject oj = result.getJSONObject(0);
                        tv_clientid.setText(oj.getString("clientid"));
                        tv_clientname.setText(oj.getString("clientname"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;			
			}
		}
	};
	/**
	 * Takes the SQL template in MainUi.pixiaotuihuo_queryclientInfosql, puts currClientId with
	 * quotes doubled in place of __mClientId__, and posts the rows back as SHOWCLIENTINFO.
	 */
	private void queryClientInfo() {
		String mClientId=currClientId;
		String sql=MainUi.pixiaotuihuo_queryclientInfosql;
		sql=sql.replace("__mClientId__", mClientId.replace("'", "''"));
		DbConnection.doSqlQuery(this,sql,new OnSqlExcuteListener() {
			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				Log.d("dbg", "queryClientInfo_onSqlExcuteFinish");
				Message msg = new Message();
				msg.obj = result;
				msg.what = SHOWCLIENTINFO;
				mHandler.sendMessage(msg);
			}
			@Override
			public void onSqlExecuteError(String errMsg) {
				Log.d("dbg", "onSqlExecuteError "+errMsg);
			}
		});
	}
}
