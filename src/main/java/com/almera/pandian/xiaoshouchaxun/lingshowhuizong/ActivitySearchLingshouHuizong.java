/*
 * Queries retail sale headers within a date range, optionally limited to one outlet code, and
 * shows the totals in text views and the matching rows in a list. Each search button builds a date
 * where clause and calls doSearch, which adds the outlet filter. mBeginSearchSum then runs an
 * aggregate query, fills the totals, and only from its success callback starts beginSearch, whose
 * detail rows go to the adapter. Because of that chaining, the detail query never runs when the
 * sum query reports an error.
 */
package com.almera.pandian.xiaoshouchaxun.lingshowhuizong;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.almera.pandian.R;
import com.almera.pandian.SelectFendanActivity;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;
import com.braverix.uart.BraverixBarcode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySearchLingshouHuizong extends Activity
{
	EditText et_startdate,et_enddate,et_fendian;
	Button buttonSearch,buttonSearch_today,buttonSearch_thisweek,buttonSearch_thismonth;
	/**
	 * These are the message codes that mHandler's switch compares msg.what against.
	 */
	static final int ShowSearchResult=1001;//显示搜索结果
	static final int ShowSearchSum=1002;//显示搜索结果总条数
	static final int SearchFinish=1003;
	
	Context context;
	TextView tv_totalnumber,tv_totalsy,tv_totalsishousy,tv_totalmy,tv_totalchaer, tv_needhandover,tv_gouwujuan,tv_shuakajine;
	ListView listview;
	AdapterSearchLingshouHuizong adapter;
	Button buttonSelectFendian;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_search_lingshouhuizong);
		context=this;
		ViewGroup viewRoot = (ViewGroup) findViewById(R.id.linearRoot);
		AutoResizeText.resizeText(viewRoot);
		TextView tv_title = (TextView) findViewById(R.id.tv_title); // textview
		tv_title.getPaint().setFakeBoldText(true);
		et_startdate = (EditText) findViewById(R.id.et_startdate);
		et_enddate = (EditText) findViewById(R.id.et_enddate);
		// Both date fields start at today's date, so pressing Search right away covers only today.
		et_startdate.setText(MyUtils.getToDateStr());
		et_enddate.setText(MyUtils.getToDateStr());
		et_fendian=(EditText)findViewById(R.id.et_fendian);
		buttonSelectFendian=(Button)findViewById(R.id.buttonSelectFendian);
		buttonSelectFendian.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				SelectFendanActivity.show(context, new CaptureListener()
				{
					
					@Override
					public void onScanFinish(final String result)
					{
						// runOnUiThread makes sure the EditText is updated on the main thread,
						// whichever thread delivers the selection callback.
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								et_fendian.setText(result);
							}
						});
						
					}
				},"");
			}
		});
		buttonSearch = (Button) findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The upper bound is "< start of the day after the end date", so the whole end day
				// is included; with start and end both set to today, the range is [today,
				// tomorrow).
				String where = "零售主.日期>='"  + escapeSql(et_startdate.getText().toString().trim()) + "'";
				where += " and 零售主.日期<dateadd(day,1,'" + escapeSql(et_enddate.getText().toString().trim()) + "')";
				doSearch(where);
			}
		});
		buttonSearch_today = (Button) findViewById(R.id.buttonSearch_today);
		buttonSearch_today.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Passing 1 gives a range of today only.
				doSearch(getDateWhere(1));
			}
		});
		buttonSearch_thisweek = (Button) findViewById(R.id.buttonSearch_thisweek);
		buttonSearch_thisweek.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Passing 7 covers today plus the six days before it.
				doSearch(getDateWhere(7));
			}
		});
		buttonSearch_thismonth = (Button) findViewById(R.id.buttonSearch_thismonth);
		buttonSearch_thismonth.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Passing 30 covers today plus the 29 days before it.
				doSearch(getDateWhere(30));
			}
		});
		tv_totalnumber = (TextView) findViewById(R.id.tv_totalnumber);
		tv_totalmy = (TextView) findViewById(R.id.tv_totalmy);
		tv_totalsy = (TextView) findViewById(R.id.tv_totalsy);
		tv_totalsishousy=(TextView)findViewById(R.id.tv_totalsishousy);
		tv_totalchaer=(TextView)findViewById(R.id.tv_totalchaer);
		tv_needhandover=(TextView)findViewById(R.id.tv_needhandover);
		tv_gouwujuan=(TextView)findViewById(R.id.tv_gouwujuan);
		tv_shuakajine=(TextView)findViewById(R.id.tv_shuakajine);
		
		
		listview=(ListView)this.findViewById(R.id.listview);
		listview.setDivider(new ColorDrawable(Color.BLACK));
		listview.setDividerHeight(2);
		adapter=new AdapterSearchLingshouHuizong(context);
		listview.setAdapter(adapter);

	}
	// 转义单引号，防止用户输入破坏SQL语句
	private static String escapeSql(String value)
	{
		// Doubling each quote keeps it inside the SQL literal, so O'Neil becomes O''Neil.
		return value.replace("'", "''");
	}
	private String getDateWhere(int day)
	{
		// The lower bound subtracts day-1 days from today; for example, day=7 gives
		// dateadd(day,-6,today), and the upper bound is the start of tomorrow, so exactly 7
		// calendar days are counted.
		return "零售主.日期>=dateadd(day,-" + (day - 1) + ",'" + MyUtils.getToDateStr() + "') and 零售主.日期<dateadd(day,1,'" + MyUtils.getToDateStr() + "')";
	}
	//搜索
	private void doSearch(String wheresql)
	{
		// The outlet filter is added only when the field is non-empty after trimming.
		if(!et_fendian.getText().toString().trim().equals(""))
		{
			// This branch avoids a leading " and" when the clause is empty; every caller in this
			// file passes a non-empty date clause.
			if (!wheresql.equals(""))
			{
				 wheresql += " and 零售主.销点编号='" + escapeSql(et_fendian.getText().toString().trim()) + "'";
			}else
				 wheresql += "零售主.销点编号='" + escapeSql(et_fendian.getText().toString().trim()) + "'";
		}
		mBeginSearchSum(wheresql);
	}
	private void mBeginSearchSum(String wheresql)
	{
		
		// The aggregate query uses the same join as the detail query, so one where clause works
		// for both.
		String sql = "select sum(零售主.总数量) as 数量,sum(零售主.总码洋) as 码洋,sum(零售主.总实洋) 实洋,sum(零售主.应收款) as 应收,sum(零售主.实收) as 实收,sum(零售主.差额) as 差额,";
		sql+="sum(零售主.刷卡金额) as 刷卡金额,sum(零售主.购物券金额) as 购物券,sum(零售主.应缴现金) as 应缴金额,sum(零售主.购物券总面值) from 零售主 left join 会员资料 on 零售主.会员编号=会员资料.编号 where " + wheresql;
		GLog.d(wheresql);
		GLog.d(sql);
		DbConnection.doSqlQuery(ActivitySearchLingshouHuizong.this, sql, new OnSqlExcuteListener()
		{

			@Override
			public void onSqlExcuteFinish(JSONArray result)
			{
				// When no row comes back, the previous totals stay on screen, but the detail query
				// still runs.
				if (result.length() > 0)
				{
					try
					{
						JSONObject oj = result.getJSONObject(0);
						tv_totalnumber.setText("" + oj.getInt("数量"));
						tv_totalmy.setText("" + oj.getDouble("码洋"));
						tv_totalsy.setText("" + oj.getDouble("应收"));
						tv_totalsishousy.setText("" + oj.getDouble("实收"));
						tv_totalchaer.setText("" + oj.getDouble("差额"));
						tv_shuakajine.setText("" + oj.getDouble("刷卡金额"));
						tv_gouwujuan.setText("" + oj.getDouble("购物券"));
						tv_needhandover.setText("" + oj.getDouble("应缴金额"));
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
				// Starting the detail query here puts the two queries in order: totals first, then
				// the list.
				beginSearch(wheresql);
			}

			@Override
			public void onSqlExecuteError(String errMsg)
			{
			}

		});
	}
	private void beginSearch(String wheresql)
	{
		// Rows are sorted by outlet code and then by bill number, and the member name comes from
		// the left join, so it is null when a sale has no matching member.
		String sql = "select 零售主.销点编号,零售主.单号,零售主.日期,零售主.总数量,零售主.总码洋,零售主.总实洋,零售主.应收款,零售主.实收,零售主.差额,零售主.刷卡金额,"
				+ "零售主.购物券金额,零售主.应缴现金,零售主.购物券总面值,零售主.操作员,会员资料.姓名,零售主.导购员,零售主.购物券号,零售主.购物券张数,零售主.付款方式"
				+ " from 零售主 left join 会员资料 on 零售主.会员编号=会员资料.编号 where " + wheresql+ "  order by 零售主.销点编号,零售主.单号";
		GLog.d(wheresql);
		GLog.d(sql);
		DbConnection.doSqlQuery(ActivitySearchLingshouHuizong.this, sql, new OnSqlExcuteListener()
		{

			@Override
			public void onSqlExcuteFinish(JSONArray result)
			{
				// The adapter receives the whole result array for this search, so the list shows
				// only the newest search.
				adapter.setData(result);
			}

			@Override
			public void onSqlExecuteError(String errMsg)
			{
			}

		});
	}
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// A ShowSearchResult message is expected to carry a JSONArray in msg.obj; only its
			// length is logged.
			case ShowSearchResult:
				JSONArray result = (JSONArray) msg.obj;
				GLog.d("" + result.length());

				break;
			case ShowSearchSum:
				JSONArray obj = (JSONArray) msg.obj;

				break;
			}
		};

	};

	@Override
	protected void onPause()
	{
		super.onPause();
		// The shared BraverixBarcode instance is told that this screen is pausing.
		BraverixBarcode.getInstance().onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

}
