/*
 * Shows the rows of the JSONArray given to setData, one list row each. Each row shows a 1-based
 * number and eleven bill fields read by key. ViewHolder caches the twelve TextViews found when a
 * row is first inflated, so a recycled row only has its text replaced. The adapter keeps the array
 * reference, and setData triggers the redraw.
 */
package com.almera.pandian.xiaoshouchaxun.lingshowhuizong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almera.pandian.R;
import com.almera.util.AutoResizeText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the retail bill summary list: one row per 零售主 bill, shown straight from the rows
 * of the detail query.
 */
public class AdapterSearchLingshouHuizong extends BaseAdapter
{
	private LayoutInflater mInflater;
	private JSONArray mData;

	public AdapterSearchLingshouHuizong(Context context)
	{
		mInflater = LayoutInflater.from(context);
		mData = new JSONArray();
	}

	public void setData(JSONArray data)
	{
		// data must not be null, because getCount calls length() on it.
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mData.length();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.opt(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			// The row is inflated without a parent, so the root's layout width and height
			// attributes are not applied, and the list supplies its own layout params.
			convertView = mInflater.inflate(R.layout.listview_item_searchlingshouhuizong, null);
			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			AutoResizeText.resizeText((ViewGroup) convertView);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_billno = (TextView) convertView.findViewById(R.id.tv_billno);
			holder.tv_billdate = (TextView) convertView.findViewById(R.id.tv_billdate);
			holder.tv_vipname = (TextView) convertView.findViewById(R.id.tv_vipname);
			holder.tv_totalnumber = (TextView) convertView.findViewById(R.id.tv_totalnumber);
			holder.tv_totalmy = (TextView) convertView.findViewById(R.id.tv_totalmy);
			holder.tv_totalsy = (TextView) convertView.findViewById(R.id.tv_totalsy);
			holder.tv_totalsishousy = (TextView) convertView.findViewById(R.id.tv_totalsishousy);
			holder.tv_totalchaer = (TextView) convertView.findViewById(R.id.tv_totalchaer);
			holder.tv_shuakajine = (TextView) convertView.findViewById(R.id.tv_shuakajine);
			holder.tv_gouwujuan = (TextView) convertView.findViewById(R.id.tv_gouwujuan);
			holder.tv_needhandover = (TextView) convertView.findViewById(R.id.tv_needhandover);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The number shown is the position plus one, not a value from the row.
		holder.tv_id.setText("" + (position + 1));
		try
		{
			// 与汇总栏相同：应收款显示为实洋，实收、差额、刷卡、购物券、应缴现金各一栏
			JSONObject oj = mData.getJSONObject(position);
			// Fields are filled in this order. If a key is missing or has the wrong type, the
			// getter throws, and every later field keeps the text its recycled view last held.
			holder.tv_billno.setText(oj.getString("单号"));
			holder.tv_billdate.setText(oj.getString("日期"));
			holder.tv_vipname.setText(oj.getString("姓名"));
			// getInt drops any fraction, so 3.7 shows as 3.
			holder.tv_totalnumber.setText("" + oj.getInt("总数量"));
			// Doubles go through Double.toString, so 12 shows as 12.0 and 10000000 shows as 1.0E7.
			holder.tv_totalmy.setText("" + oj.getDouble("总码洋"));
			holder.tv_totalsy.setText("" + oj.getDouble("应收款"));
			holder.tv_totalsishousy.setText("" + oj.getDouble("实收"));
			holder.tv_totalchaer.setText("" + oj.getDouble("差额"));
			holder.tv_shuakajine.setText("" + oj.getDouble("刷卡金额"));
			holder.tv_gouwujuan.setText("" + oj.getDouble("购物券金额"));
			holder.tv_needhandover.setText("" + oj.getDouble("应缴现金"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * One holder per inflated row is kept in the view's tag, so rebinding skips the twelve
	 * findViewById calls.
	 */
	public final class ViewHolder
	{
		public TextView tv_id;
		public TextView tv_billno;
		public TextView tv_billdate;
		public TextView tv_vipname;
		public TextView tv_totalnumber;
		public TextView tv_totalmy;
		public TextView tv_totalsy;
		public TextView tv_totalsishousy;
		public TextView tv_totalchaer;
		public TextView tv_shuakajine;
		public TextView tv_gouwujuan;
		public TextView tv_needhandover;
	}
}
