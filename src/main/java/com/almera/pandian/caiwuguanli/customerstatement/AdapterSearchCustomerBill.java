/*
 * Keeps the JSONArray passed to setData by reference and builds each list row when the list asks
 * for it. A row shows its 1-based number, the 金额 value, and every other column joined into one
 * text line. ViewHolder caches the three TextViews, so a recycled row only has its text replaced.
 */
package com.almera.pandian.caiwuguanli.customerstatement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almera.pandian.R;
import com.almera.util.AutoResizeText;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the customer statement list: every row of Procedure_客户对帐单_分期帐, the summary
 * rows included. Only 金额 is a known column, so the row's other columns are shown as name:value
 * in the order the procedure returns them.
 */
public class AdapterSearchCustomerBill extends BaseAdapter
{
	private LayoutInflater mInflater;
	private JSONArray mData;

	public AdapterSearchCustomerBill(Context context)
	{
		mInflater = LayoutInflater.from(context);
		mData = new JSONArray();
	}

	/**
	 * data must not be null, because getCount calls length() on it.
	 */
	public void setData(JSONArray data)
	{
		mData = data;
		// Without this call the list keeps drawing the rows of the previous array.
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
			convertView = mInflater.inflate(R.layout.listview_item_searchcustomerbill, null);
			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			AutoResizeText.resizeText((ViewGroup) convertView);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// position is 0-based, so the first row reads 1.
		holder.tv_id.setText("" + (position + 1));
		String content = "";
		try
		{
			JSONObject oj = mData.getJSONObject(position);
			Iterator<String> keys = oj.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				// For example, {客户:甲, 金额:12.5} gives content "客户:甲 " and amount 12.5; the trailing
				// space is trimmed at the end.
				if (!key.equals("金额"))
					content += key + ":" + oj.getString(key) + " ";
			}
			// If 金额 is missing or not numeric, getDouble throws, the amount text is not set, and
			// the content built so far is still shown.
			holder.tv_amount.setText("" + oj.getDouble("金额"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		holder.tv_content.setText(content.trim());
		return convertView;
	}

	public final class ViewHolder
	{
		public TextView tv_id;
		public TextView tv_content;
		public TextView tv_amount;
	}
}
