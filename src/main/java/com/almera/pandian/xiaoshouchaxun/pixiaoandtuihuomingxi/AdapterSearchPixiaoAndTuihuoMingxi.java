/*
 * Turns a JSON array of bill-line records into row objects and shows them in a list, one inflated
 * item layout per row. setData copies each object's fields by their Chinese keys into a
 * SearchPixiaoAndTuihuoMingxiRowData whose id is its array index, then notifies the list. getView
 * reads the same list to fill a cached ViewHolder. clear and setData replace the whole list, and
 * getDataList returns the list object the adapter itself holds.
 */
package com.almera.pandian.xiaoshouchaxun.pixiaoandtuihuomingxi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almera.pandian.R;
import com.almera.util.AutoResizeText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterSearchPixiaoAndTuihuoMingxi extends BaseAdapter {
	Context context;
	DecimalFormat onedecimalFormat=new DecimalFormat("########0.0");
	/**
	 * Keeps at least one integer digit and exactly two decimals, so 12.5 becomes "12.50"; only the
	 * price column uses it.
	 */
	DecimalFormat twodecimalFormat=new DecimalFormat("########0.00");
	private LayoutInflater mInflater;
	private List<SearchPixiaoAndTuihuoMingxiRowData> mData;
	/**
	 * Holds the item's TextViews so a recycled row skips every findViewById lookup; it is stored
	 * in the row view's tag.
	 */
	public final class ViewHolder{
		public TextView tv_id;
		public TextView tv_zbh;
		public TextView tv_billno;
		public TextView tv_billdate;
		public TextView tv_clientname;
		public TextView tv_bookname;
		public TextView tv_bookprice;
		public TextView tv_buynumber;
		public TextView tv_discount;
		public TextView tv_my;
		public TextView tv_sy;
	}
	public AdapterSearchPixiaoAndTuihuoMingxi(Context context){
		mInflater =LayoutInflater.from(context);
		this.context=context;
		mData=new ArrayList<SearchPixiaoAndTuihuoMingxiRowData>();
	}
	/**
	 * Replaces all rows, so an empty array leaves the list empty. The loop index becomes each
	 * row's id, which getItemId returns and getView shows as id+1.
	 */
	public void setData(JSONArray data){
		mData.clear();
		for(int i=0;i<data.length();i++){
			SearchPixiaoAndTuihuoMingxiRowData rowData=new SearchPixiaoAndTuihuoMingxiRowData();
			JSONObject oj;
			try {
				oj = data.getJSONObject(i);
				rowData.setId(i);
				rowData.setBillNo(oj.getString("单号"));
				rowData.setBillDate(oj.getString("日期"));
				rowData.setClientId(oj.getString("购货单位编号"));
				rowData.setClientName(oj.getString("单位名称"));
				rowData.setZbh(oj.getString("自编号"));
				rowData.setBookName(oj.getString("书籍名称"));
				rowData.setBookPrice((float)oj.getDouble("定价"));
				rowData.setBuyNumber(oj.getInt("数量"));
				rowData.setMy((float)oj.getDouble("码洋"));
				rowData.setDiscount(oj.getString("打印折扣"));
				rowData.setSy((float)oj.getDouble("实洋"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The row is added even when a key is missing or has the wrong type: fields read
			// before the JSONException keep their values and the later ones are never set.
			mData.add(rowData);
		}
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mData.size();
	}
	@Override
	public SearchPixiaoAndTuihuoMingxiRowData getItem(int position) {
		return mData.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Returns 0 instead of throwing when position is outside the list.
		long l=0;
		try{
			int value=mData.get(position).getId();
			l=value;
		}catch(Exception ex){
			
		}
		return l;
	}
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;  
		if (convertView == null) {  
			holder=new ViewHolder();
			convertView =mInflater.inflate(R.layout.listview_item_searchpixiaoandtuihuomingxi, null);
			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// Text sizing runs once, when the layout is inflated; recycled rows reuse the already
			// sized views.
			AutoResizeText.resizeText((ViewGroup)convertView);
			convertView.setId(position);
			holder.tv_id=(TextView)convertView.findViewById(R.id.tv_id);
			holder.tv_billno=(TextView)convertView.findViewById(R.id.tv_billno);
			holder.tv_billdate=(TextView)convertView.findViewById(R.id.tv_billdate);
			holder.tv_zbh=(TextView)convertView.findViewById(R.id.tv_zbh);
			holder.tv_clientname=(TextView)convertView.findViewById(R.id.tv_clientname);
			holder.tv_bookname=(TextView)convertView.findViewById(R.id.tv_bookname);
			holder.tv_bookprice=(TextView)convertView.findViewById(R.id.tv_bookprice);
			holder.tv_buynumber=(TextView)convertView.findViewById(R.id.tv_buynumber);
			holder.tv_discount=(TextView)convertView.findViewById(R.id.tv_discount);
			holder.tv_my=(TextView)convertView.findViewById(R.id.tv_my);
			holder.tv_sy=(TextView)convertView.findViewById(R.id.tv_sy);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Every field is set again on each call because a recycled view still shows the previous
		// row's text.
		holder.tv_id.setText((mData.get(position).getId()+1)+"");
		holder.tv_billno.setText(mData.get(position).getBillNo());
		holder.tv_billdate.setText(mData.get(position).getBillDate());
		holder.tv_zbh.setText(mData.get(position).getZbh());
		holder.tv_clientname.setText(mData.get(position).getClientName());
		holder.tv_bookname.setText(mData.get(position).getBookName());
		holder.tv_bookprice.setText(twodecimalFormat.format(mData.get(position).getBookPrice()));
		holder.tv_buynumber.setText(mData.get(position).getBuyNumber()+"");
		// Only the price goes through twodecimalFormat; 码洋 and 实洋 use float string concatenation,
		// so a value of 25 shows as "25.0" here but as "25.00" in the price column.
		holder.tv_my.setText(mData.get(position).getMy()+"");
		holder.tv_discount.setText(mData.get(position).getDiscount()+"");
		holder.tv_sy.setText(mData.get(position).getSy()+"");
		
		return convertView;
	}
	public void clear(){
		mData.clear();
		this.notifyDataSetChanged();
	}
	public List<SearchPixiaoAndTuihuoMingxiRowData> getDataList(){
		return mData;
	}
}
