/*
 * Reads a JSON array of objects with a category string once, at construction, into a list of maps,
 * and binds each entry to a single TextView row. Each map also stores its array position as a Long
 * id, so getItemId(i) returns i. getCategory gives the label for a clicked position.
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

/**
 * Shows category rows with the key category, plus an id equal to the row index.
 */
public class SelectCategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;

	public SelectCategoryAdapter(Context context, JSONArray rs) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = getData(rs);
	}
	@Override
	public int getCount() {
		return mData.size();
	}
	@Override
	public Object getItem(int arg0) {
		// Always null; callers get a row's label through getCategory and its id through getItemId.
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		long id=0;
		try{
			// The id was boxed as Long in getData, so this cast succeeds. An out-of-range position
			// throws inside the try, and the method returns 0.
			id= (Long) mData.get(arg0).get("id");
		}catch(Exception e){

		}
		return id;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_selectcategory, null);
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			AutoResizeText.resizeText((ViewGroup)convertView);
			// This runs only when the view is first inflated, so a recycled row keeps the id of
			// the position it was created for.
			convertView.setId(position);
			holder.tv_category = (TextView)convertView.findViewById(R.id.tv_category);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
		}
		holder.tv_category.setText((String)mData.get(position).get("category"));
		return convertView;
	}
	//JSONArray rs="{category}"
	private List<Map<String, Object>> getData(JSONArray rs) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		try{
			// A null rs, or an item without category, throws and is caught below. The list then
			// keeps only the rows read before the failure.
			int count = rs.length();
			for(int i=0;i<count;i++){
				JSONObject oj=rs.getJSONObject(i);
				map= new HashMap<String, Object>();
				// The (long) cast is required: an Integer here would make the (Long) cast in
				// getItemId fail and return 0.
				map.put("id",(long)i);
				map.put("category", oj.getString("category"));
				list.add(map);
			}
		}catch(Exception e){
			Log.d("lyx",e.toString());
		}
		return list;
	}
	public String getCategory(int position){
		// There is no bounds check; a position outside 0..getCount()-1 throws
		// IndexOutOfBoundsException.
		return (String)mData.get(position).get("category");
	}
	public final class ViewHolder{
		public TextView tv_category;
	}
}
