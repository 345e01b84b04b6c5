/*
 * List adapter for the sale-detail search: setData turns each JSON row from the detail query into
 * a row object, and getView binds it to a recycled item view through a ViewHolder kept in the
 * view's tag. Each new result set replaces the whole list and refreshes the view.
 */
package com.almera.pandian.xiaoshouchaxun.lingshoumingxi;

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

public class AdapterSearchLingshouMingxi extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<SearchLingshouMingxiRowData> mData;
	Context context;
	DecimalFormat onedecimalFormat = new DecimalFormat("########0.0");
	/**
	 * Always two decimals and at least one integer digit: 5 shows as 5.00 and 0.5 shows as 0.50.
	 */
	DecimalFormat twodecimalFormat = new DecimalFormat("########0.00");
	
	public AdapterSearchLingshouMingxi(Context context){
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mData = new ArrayList<SearchLingshouMingxiRowData>();
	}
	
	/**
	 * The row id is the array index, so the displayed number is index+1. A row whose parsing fails
	 * partway is still added, with the fields read before the failing key filled in and the rest
	 * at their defaults.
	 */
	public void setData(JSONArray data){
		mData.clear();
		for(int i=0;i<data.length();i++){
			SearchLingshouMingxiRowData rowData = new SearchLingshouMingxiRowData();
			JSONObject oj;
			try {
				oj = data.getJSONObject(i);
				rowData.setId(i);
				rowData.setBillno(oj.getString("单号"));
				rowData.setBillDate(oj.getString("日期"));
				rowData.setIsbn(oj.getString("条码"));
				rowData.setZbh(oj.getString("自编号"));
				rowData.setBookname(oj.getString("书籍名称"));
				rowData.setBookprice((float)oj.getDouble("定价"));
				rowData.setBuynumber(oj.getInt("数量"));
				rowData.setSellPrice((float)oj.getDouble("售价"));
				rowData.setDiscount((float)oj.getDouble("折扣"));
				rowData.setMy((float)oj.getDouble("码洋"));
				rowData.setShishousy((float)oj.getDouble("实洋"));
				rowData.setYingshousy((float)oj.getDouble("应收实洋"));
				rowData.setChae((float)oj.getDouble("差额"));
				rowData.setVipname(oj.getString("姓名"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			mData.add(rowData);
		}
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return mData.size();
	}
	
	

	@Override
	public SearchLingshouMingxiRowData getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Falls back to 0 when the lookup throws, for example for an out-of-range position.
		long id = 0;
		try{
			id = mData.get(position).getId();
		}catch(Exception e){
			
		}
		return id;
	}

	@Override
	public View getView(final int position, View outerconvertView, ViewGroup parent) {
		View convertView = null;
		ViewHolder holder;
		// A new item is inflated only when the list has no view to recycle. The holder is stored
		// in the tag so reused views skip the findViewById calls. setId records only the position
		// the view was first built for and is not updated on reuse.
		if(outerconvertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_searchlingshoumingxi, null);
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//设置ListView中的焦点全部失效
			AutoResizeText.resizeText((ViewGroup)convertView); 

			convertView.setId(position);
			holder.tv_billno = (TextView) convertView.findViewById(R.id.tv_billno);
			holder.tv_billdate = (TextView) convertView.findViewById(R.id.tv_billdate);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_isbn = (TextView) convertView.findViewById(R.id.tv_isbn);
			holder.tv_zbh = (TextView) convertView.findViewById(R.id.tv_zbh);
			holder.tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
			holder.tv_bookprice = (TextView) convertView.findViewById(R.id.tv_bookprice);
			holder.tv_buynumber = (TextView) convertView.findViewById(R.id.tv_buynumber);
			holder.tv_sellprice = (TextView) convertView.findViewById(R.id.tv_sellprice);
			holder.tv_selldiscount = (TextView) convertView.findViewById(R.id.tv_selldiscount);
			holder.tv_my = (TextView) convertView.findViewById(R.id.tv_my);
			holder.tv_yingshousy = (TextView) convertView.findViewById(R.id.tv_yingshousy);
			holder.tv_shishousy = (TextView) convertView.findViewById(R.id.tv_shishousy);
			holder.tv_chae = (TextView) convertView.findViewById(R.id.tv_chae);
			holder.tv_vipname = (TextView) convertView.findViewById(R.id.tv_vipname);
			
			convertView.setTag(holder);
		}else{
			convertView = outerconvertView;
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_id.setText(""+(mData.get(position).getId()+1));
		holder.tv_billno.setText(mData.get(position).getBillno());
		holder.tv_billdate.setText(mData.get(position).getBillDate());
		holder.tv_isbn.setText(mData.get(position).getIsbn());
		holder.tv_zbh.setText(mData.get(position).getZbh());
		holder.tv_bookname.setText(mData.get(position).getBookname());
		holder.tv_bookprice.setText(twodecimalFormat.format(mData.get(position).getBookprice()));
		holder.tv_buynumber.setText(""+mData.get(position).getBuynumber());
		// A zero sale price is shown blank instead of 0.00.
		if (mData.get(position).getSellPrice()==0f){
			holder.tv_sellprice.setText("");
		}else{
			holder.tv_sellprice.setText(twodecimalFormat.format(mData.get(position).getSellPrice()));
		}
		// These figures use float's default text, unlike the formatted list price: 0.8 shows as
		// 0.8 and 76 as 76.0.
		holder.tv_selldiscount.setText(mData.get(position).getDiscount()+"");
		holder.tv_my.setText(mData.get(position).getMy()+"");
		holder.tv_yingshousy.setText(mData.get(position).getYingshousy()+"");
		holder.tv_shishousy.setText(mData.get(position).getShishousy()+"");
		holder.tv_chae.setText(mData.get(position).getChae()+"");
		holder.tv_zbh.setText(mData.get(position).getZbh());
		holder.tv_vipname.setText(mData.get(position).getVipname());
		
		return convertView;
	}

	public final class ViewHolder{  
		public TextView tv_id;
		public TextView tv_billno;
		public TextView tv_billdate;
		public TextView tv_isbn;
		public TextView tv_zbh;
		public TextView tv_bookname;
		public TextView tv_bookprice;
		public TextView tv_buynumber;
		public TextView tv_sellprice;
		public TextView tv_selldiscount;
		public TextView tv_my;
		public TextView tv_yingshousy;
		public TextView tv_shishousy;
		public TextView tv_chae;
		public TextView tv_vipname;
    }

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the adapter's own list rather than a copy, so a caller's edits change what is
	 * displayed once notifyDataSetChanged is called.
	 */
	public List<SearchLingshouMingxiRowData> getDataList(){
		return mData;
	}
}
