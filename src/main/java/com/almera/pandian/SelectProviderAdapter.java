/*
 * Turns a JSONArray of supplier query rows into ListView rows that show each row's 编号 and 单位名称.
 * The constructor parses the array once into a list of maps. getView binds a map to a recycled or
 * newly inflated row, and getClientId gives the 编号 for a position.
 */
package com.almera.pandian;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almera.util.AutoResizeText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectProviderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * One map per row, with keys id (the row index as a long), clientid and clientname.
	 */
	private List<Map<String, Object>> mData;
	public SelectProviderAdapter(Context context,JSONArray rs) {

		mInflater = LayoutInflater.from(context);
		// Parsed once here, so later changes to rs are not shown.
		mData = getData(rs);
	}

	public final class ViewHolder {
		public TextView tv_clientid;
		public TextView tv_clientname;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		long l=0;
		try
		{
			l=(Long) mData.get(arg0).get("id");
		}
		catch(Exception ex)
		{
			
		}
		return l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A row is inflated only when there is no view to recycle; a recycled view reuses the
		// holder kept in its tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listview_item_selectclient, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			AutoResizeText.resizeText((ViewGroup) convertView);

			convertView.setId(position);

			holder.tv_clientid = (TextView)convertView.findViewById(R.id.tv_fdid);
			holder.tv_clientname = (TextView)convertView.findViewById(R.id.tv_fdname);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every call because a recycled view may still show another row.
		holder.tv_clientid.setText((String) mData.get(position).get("clientid"));
		holder.tv_clientname.setText((String) mData.get(position).get("clientname"));
		return convertView;
	}

	/**
	 * getString throws when a key is missing, which stops the loop and keeps the rows already
	 * read; if row 2 lacks 单位名称, the list holds rows 0 and 1.
	 */
	private List<Map<String, Object>> getData(JSONArray rs) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = null;
		try {
			int i = 0;
			int len = rs.length();

			while (i < len) {
				JSONObject oj = rs.getJSONObject(i);
				map = new HashMap<String, Object>();
				map.put("id", (long) i);
				map.put("clientid", oj.getString("编号"));
				map.put("clientname", oj.getString("单位名称"));
				list.add(map);
				i = i + 1;

			}
		} catch (Exception ex) {
			Log.d("lyx", ex.toString());
		}

		return list;
	}
    /**
     * position must be below getCount().
     */
    public String getClientId(int position) {
    	return (String) mData.get(position).get("clientid");
    }

}
