/*
 * Turns a JSON array of bill summaries into row objects and draws each one as a list row with its
 * totals, a print button and a details button. setData replaces the whole list and refreshes the
 * view, and getView then reads rows by position, so the shown number and the bill used by both
 * buttons come from that same list. Pressing details runs an asynchronous SQL query for the lines
 * of that one bill, hands the result to a nested detail adapter and grows the nested ListView to
 * fit every line. Pressing print sends the bill number to the shared printer, with the print kind
 * chosen from the bill type.
 */
package com.almera.pandian.xiaoshouchaxun.pixiaoandtuihuohuizong;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.R;
import com.almera.pandian.xiaoshouchaxun.pixiaoandtuihuomingxi.AdapterSearchPixiaoAndTuihuoMingxi;
import com.almera.printer.DoPrint;
import com.almera.util.AutoResizeText;
import com.lorravel.sdk.util.GLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterSearchPixiaoAndTuihuoHuizong extends BaseAdapter
{

	private LayoutInflater mInflater;
	/**
	 * Rows in display order: replaced as a whole by setData, emptied by clear and returned as this
	 * same list by getDataList.
	 */
	private List<SearchPixiaoAndTuihuoHuizongRowData> mData;
	Context context;
	DoPrint doPrint;
	DecimalFormat onedecimalFormat= new java.text.DecimalFormat("########0.0");
	DecimalFormat twodecimalFormat = new java.text.DecimalFormat("########0.00");
	 
	/**
	 * The context must be an Activity, because it is cast to one for the printer helper; any other
	 * context throws ClassCastException here.
	 */
	public AdapterSearchPixiaoAndTuihuoHuizong(Context context)
	{
		mInflater = LayoutInflater.from(context);
		this.context = context;
		doPrint=DoPrint.getInstance((Activity) context);
		mData = new ArrayList<SearchPixiaoAndTuihuoHuizongRowData>();
	}

	/**
	 * Each JSON object becomes one row whose id is its index in the array, so ids run 0, 1, 2 in
	 * order. If a key is missing or has the wrong type, the JSONException stops filling that row,
	 * but the row is still added with the fields set before the failure and default values for the
	 * rest.
	 */
	public void setData(JSONArray data)
	{
		this.mData.clear();
		for(int i=0;i<data.length();i++)
		{
			SearchPixiaoAndTuihuoHuizongRowData row=new SearchPixiaoAndTuihuoHuizongRowData();
			try
			{
				JSONObject item=data.getJSONObject(i);
				row.setId(i);
				row.setFendian(item.getString("销点编号"));
				row.setBillno(item.getString("单号"));
				row.setClientid(item.getString("购货单位编号"));
				row.setClientname(item.getString("单位名称"));
				row.setBilldate(item.getString("日期"));
				row.setTotalnumber(item.getInt("数量"));
				row.setTotalmy((float)item.getDouble("码洋"));
				row.setTotalsy((float)item.getDouble("实洋"));
				row.setOtherfei((float)item.getDouble("其他费用"));
				row.setTotalneedpay((float)item.getDouble("应收金额"));
				row.setTotalrealpay((float)item.getDouble("已结算金额"));
				row.setDifference((float)item.getDouble("余额"));
				String typeStr=item.getString("类型");
				// 销售类单据记为1，其他记为2
				if(typeStr.equals("批发销售")||typeStr.equals("订单发货")||typeStr.equals("调货"))
					row.setBillType(1);
				else
					row.setBillType(2);
				row.setMemo(item.getString("备注"));
			}
			catch (JSONException e)
			{
				 
				e.printStackTrace();
			}
			this.mData.add(row);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public SearchPixiaoAndTuihuoHuizongRowData getItem(int position)
	{
		return mData.get(position);
	}

	/**
	 * Returns the stored id, which equals the position after setData; an out-of-range position is
	 * caught and gives 0.
	 */
	@Override
	public long getItemId(int position)
	{
		long id=0;
		try
		{
			id=mData.get(position).getId();
		}
		catch(Exception e){}
		return id;
	}

	/**
	 * A fresh row view and a fresh detail adapter are built on every call, and convertView is
	 * never reused, so a row drawn again starts with an empty detail list and its details button
	 * shown.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(
				R.layout.listview_item_searchpixiaoandtuihuohuizong, null);
		((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		AutoResizeText.resizeText((ViewGroup)convertView);
		convertView.setId(position);
		
		holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
		holder.tv_billdate = (TextView) convertView
				.findViewById(R.id.tv_billdate);
		holder.tv_billno = (TextView) convertView.findViewById(R.id.tv_billno);
		holder.tv_clientname = (TextView) convertView.findViewById(R.id.tv_clientname);
		holder.tv_totalnumber = (TextView) convertView.findViewById(R.id.tv_totalnumber);
		holder.tv_totalmy = (TextView) convertView.findViewById(R.id.tv_totalmy);
		holder.tv_totalsy = (TextView) convertView.findViewById(R.id.tv_totalsy);
		holder.tv_totalneedpay = (TextView) convertView.findViewById(R.id.tv_totalneedpay);
		holder.tv_totalrealpay = (TextView) convertView.findViewById(R.id.tv_totalrealpay);
		holder.tv_difference = (TextView) convertView.findViewById(R.id.tv_difference);
		holder.tv_otherfei = (TextView) convertView.findViewById(R.id.tv_otherfei);
		holder.tv_memo = (TextView) convertView.findViewById(R.id.tv_memo);
		
		holder.bt_print = (Button) convertView.findViewById(R.id.bt_print);
		final Button bt_details = (Button) convertView.findViewById(R.id.bt_details);
		holder.bt_details = bt_details;
		holder.lv_details = (ListView) convertView.findViewById(R.id.lv_details);
		final ListView lv_show_details = holder.lv_details;
		final AdapterSearchPixiaoAndTuihuoMingxi adapter = new AdapterSearchPixiaoAndTuihuoMingxi(
				context);
		lv_show_details.setAdapter(adapter);
		lv_show_details
				.setDivider(new ColorDrawable(Color.rgb(0, 0, 0)));
		lv_show_details.setDividerHeight(2);
		holder.bt_details.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				showDetails(position, lv_show_details, bt_details, adapter);				
			}
		});		
		holder.bt_print.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// The row is looked up in mData at click time. Type 1 prints with the PIXIAO kind
				// and every other type prints with PIXIAOTUIHUO.
				if (mData.get(position).getBillType() == 1)
					doPrint.print(mData.get(position).getBillno(), DoPrint.PIXIAO);
				else
					doPrint.print(mData.get(position).getBillno(), DoPrint.PIXIAOTUIHUO);
			}
		});		
		convertView.setTag(holder);

		// The id is zero-based, so the first row shows 1.
		holder.tv_id.setText("" + (mData.get(position).getId()+1));
		holder.tv_billno.setText(mData.get(position).getBillno());
		holder.tv_billdate.setText(mData.get(position).getBilldate());
		holder.tv_clientname.setText(mData.get(position).getClientname());
		// Numbers become text by string concatenation, so a float total of 100 shows as 100.0 and
		// 12.5 shows as 12.5.
		holder.tv_totalnumber.setText(""+mData.get(position).getTotalnumber());
		holder.tv_totalmy.setText(""+mData.get(position).getTotalmy());
		holder.tv_totalsy.setText(""+mData.get(position).getTotalsy());
		holder.tv_totalneedpay.setText(""+mData.get(position).getTotalneedpay());
		holder.tv_totalrealpay.setText(""+mData.get(position).getTotalrealpay());
		holder.tv_difference.setText(""+mData.get(position).getDifference());
		holder.tv_otherfei.setText(""+mData.get(position).getOtherfei());
		holder.tv_memo.setText(mData.get(position).getMemo());
		
		return convertView;

	}
	
	/**
	 * Queries every line of the bill at this position, joined with the client, book and sub-client
	 * tables and ordered by date, bill number and line sequence. On success the listener fills the
	 * given detail adapter, resizes the list so all lines show, and hides the details button.
	 */
	private void showDetails(final int position, final ListView listView, final Button button, final AdapterSearchPixiaoAndTuihuoMingxi adapter) {
		String billno=mData.get(position).getBillno();
		// 单号中的单引号需转义，以免破坏SQL语句
		String wheresql="V_批销明细与批销退货明细.单号='"+(billno==null?null:billno.replace("'", "''"))+"'";
		String sql="select V_批销明细与批销退货明细.销点编号,V_批销明细与批销退货明细.日期,V_批销明细与批销退货明细.单号,V_批销明细与批销退货明细.购货单位编号,"
					+ "购货单位.单位名称,V_批销明细与批销退货明细.自编号,书目资料.书籍名称,书目资料.出版社名称,书目资料.供货单位,V_批销明细与批销退货明细.定价,"
					+ "V_批销明细与批销退货明细.数量,V_批销明细与批销退货明细.码洋,V_批销明细与批销退货明细.打印折扣,V_批销明细与批销退货明细.实洋,"
					+ "V_批销明细与批销退货明细.包册,购货单位.业务员,书目资料.类别,V_批销明细与批销退货明细.操作员,V_批销明细与批销退货明细.类别,"
					+ "V_批销明细与批销退货明细.子客户编号,子客户资料.子客户名称,购货单位.省市,书目资料.套名,书目资料.作者 "
					+ " from "
					+ "((V_批销明细与批销退货明细 left join 购货单位 on V_批销明细与批销退货明细.购货单位编号=购货单位.编号) "
					+ "left join 书目资料 on V_批销明细与批销退货明细.自编号=书目资料.自编号) "
					+ "left join 子客户资料 on V_批销明细与批销退货明细.子客户编号=子客户资料.子客户编号 "
					+ "where "+wheresql+" order by V_批销明细与批销退货明细.日期,V_批销明细与批销退货明细.单号,V_批销明细与批销退货明细.序号";

		GLog.d(wheresql);
		GLog.d(sql);
		// The error callback changes nothing, so after a failed query the button stays visible and
		// can be pressed again.
		DbConnection.doSqlQuery(context, sql, new OnSqlExcuteListener() {
			
			@Override
			public void onSqlExecuteError(String errMsg) {
			}
			
			@Override
			public void onSqlExcuteFinish(JSONArray array) {
				adapter.setData(array);
				setListViewHeightBasedOnChildren(listView);
				button.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Sets the list's height to the sum of every item's measured height plus the dividers between
	 * them, so a list nested in a row shows all items without scrolling on its own. With three
	 * items of 50 pixels and the divider height of 2 set in getView, the height becomes 150 + 2 ×
	 * 2 = 154.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)   
    {  
        // 获取listview的adapter   
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {   
            return;   
        }   
        int totalHeight = 0;   
        int len=listAdapter.getCount();
        for (int i = 0; i < len; i++) {  //listAdapter.getCount()返回数据项的数目  
              
            View listItem = listAdapter.getView(i, null, listView);  
            // A spec of 0 means unspecified for both width and height, so each item reports its
            // natural size.
            listItem.measure(0, 0);  //计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);   
    }  
	
	public void clear()
	{
		mData.clear();
		notifyDataSetChanged();
	}
	/**
	 * Returns the live list itself; changes made through it are not announced to the list view by
	 * this adapter.
	 */
	public List<SearchPixiaoAndTuihuoHuizongRowData> getDataList(){
		return mData;
	}	
	
	/**
	 * Holds the views found in one row. It is set as the row's tag, but getView builds a new
	 * holder on every call rather than reading that tag back.
	 */
	public final class ViewHolder
	{
		public TextView tv_id;
		public TextView tv_billdate;
		public TextView tv_billno;
		public TextView tv_clientname;
		public TextView tv_totalnumber;
		public TextView tv_totalmy;
		public TextView tv_totalsy;
		public TextView tv_totalneedpay;
		public TextView tv_totalrealpay;
		public TextView tv_difference;
		public TextView tv_otherfei;
		public TextView tv_memo;
		
		public Button bt_print;
		public Button bt_details;
		public ListView lv_details;
	}
}
