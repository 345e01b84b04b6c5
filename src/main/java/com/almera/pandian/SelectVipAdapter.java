/*
 * Turns a JSONArray of member records into ListView rows showing vipid, barcode, name, gender, tel
 * and address. The constructor parses the array once into a list of maps keyed by those names plus
 * id, the row index. getView fills a recycled or newly inflated row from the map at its position.
 * getItemId returns that index, which SelectVipActivity reports when a row is tapped.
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

public class SelectVipAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * One map per listed row, holding the six text fields and id, the row index as a long.
	 */
	private List<Map<String, Object>> mData;
	public SelectVipAdapter(Context context,JSONArray rs) {

		mInflater = LayoutInflater.from(context);
		mData = getData(rs);
		
	}

	public final class ViewHolder {
		public TextView tv_vipid;
		public TextView tv_barcode;
		public TextView tv_name;
		public TextView tv_gender;
		public TextView tv_tel;
		public TextView tv_address;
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
		// The stored index is returned, so row 4 gives 4; any failed lookup, such as a position
		// out of range, gives 0.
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

		// A view is inflated and its holder built only when there is nothing to recycle; otherwise
		// the holder is read back from the tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listview_item_selectvip, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			AutoResizeText.resizeText((ViewGroup) convertView);

			convertView.setId(position);

			holder.tv_vipid = (TextView)convertView.findViewById(R.id.tv_vipid);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_barcode = (TextView)convertView.findViewById(R.id.tv_barcode);
			holder.tv_gender = (TextView)convertView.findViewById(R.id.tv_gender);
			holder.tv_tel = (TextView)convertView.findViewById(R.id.tv_tel);
			holder.tv_address = (TextView)convertView.findViewById(R.id.tv_address);
			
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// All six fields are rewritten because a recycled view may still hold another member's
		// values.
		holder.tv_vipid.setText((String) mData.get(position).get("vipid"));
		holder.tv_barcode.setText((String) mData.get(position).get("barcode"));
		holder.tv_name.setText((String) mData.get(position).get("name"));
		holder.tv_gender.setText((String) mData.get(position).get("gender"));
		holder.tv_tel.setText((String) mData.get(position).get("tel"));
		holder.tv_address.setText((String) mData.get(position).get("address"));
		Log.d("lyx",""+mData.get(position).get("vipid"));
		return convertView;
	}

	/**
	 * An array of 350 records yields entries 0 to 199. getString throws when a key is missing,
	 * which ends parsing and keeps what was read; a record 5 without tel leaves records 0 to 4.
	 */
	private List<Map<String, Object>> getData(JSONArray rs) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = null;
		try {
			int i = 0;
			int len = rs.length();

			// at most 200 entries are listed
			while ((i < len)&&(i<200)) {
				JSONObject oj = rs.getJSONObject(i);
				map = new HashMap<String, Object>();
				map.put("id", (long) i);
				map.put("vipid", oj.getString("vipid"));
				map.put("barcode", oj.getString("barcode"));
				map.put("name", oj.getString("name"));
				map.put("gender", oj.getString("gender"));
				map.put("tel", oj.getString("tel"));
				map.put("address", oj.getString("address"));
				list.add(map);
				
				
				Log.d("lyx",""+i);
				
				
				i = i + 1;

			}
		} catch (Exception ex) {
			Log.d("lyx", ex.toString());
			ex.printStackTrace();
		}

		return list;
	}
    /**
     * position must be below getCount().
     */
    public String getVipId(int position) {
    	return (String) mData.get(position).get("vipid");
    }

}
