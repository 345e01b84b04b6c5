/*
 * Turns a JSON array of book rows into a list of maps with fixed keys and binds them to list items
 * for the book selection screen. The constructor parses the rows once, keeping at most 200.
 * getView inflates or reuses a row and fills its text views from that list. getBookId exposes the
 * bookid value that the selection screen passes back to its caller.
 */
package com.almera.pandian.caigou;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almera.pandian.R;
import com.almera.util.AutoResizeText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectProviderBookAdapter extends BaseAdapter {

	/**
	 * Each map holds a Long "id" equal to its position plus string values under bookid, bookname,
	 * price, publisher, author, provider and thisnumber.
	 */
	private List<Map<String, Object>>mData;
    private LayoutInflater mInflater;
    
    public SelectProviderBookAdapter(Context context,JSONArray rs)
    {
        this.mInflater = LayoutInflater.from(context);
        
        mData = getData(rs);
    }
    
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Always null; rows are read through getBookId instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		long index = 0;
		try
		{
			// The stored id is the row's position, so row 3 returns 3; any failure returns 0.
			index = (Long) mData.get(arg0).get("id");
		}catch(Exception e)
		{}
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view, and its ViewHolder is kept in
		// the tag for reuse.
		if (convertView == null){
            
            holder=new ViewHolder();  
            convertView = mInflater.inflate(R.layout.listview_item_selectbook, null);
            ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);  
            AutoResizeText.resizeText((ViewGroup)convertView);
            convertView.setId(position);
            
            holder.tv_bookid = (TextView)convertView.findViewById(R.id.tv_bookid);
            holder.tv_bookname = (TextView)convertView.findViewById(R.id.tv_bookname);
            holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
            holder.tv_publisher = (TextView)convertView.findViewById(R.id.tv_publisher);
            holder.tv_author = (TextView)convertView.findViewById(R.id.tv_author);
            holder.tv_provider = (TextView)convertView.findViewById(R.id.tv_provider);
            holder.tv_thisnumber = (TextView)convertView.findViewById(R.id.tv_thisnumber);
            
            convertView.setTag(holder);  
        }
        else
        {  
             holder=(ViewHolder)convertView.getTag();
        }
		// Texts are set on every call, so a recycled view always shows the current position's row.
		holder.tv_bookid.setText((String)mData.get(position).get("bookid"));
		holder.tv_bookname.setText((String)mData.get(position).get("bookname"));
		holder.tv_price.setText((String)mData.get(position).get("price"));
		holder.tv_publisher.setText((String)mData.get(position).get("publisher"));
		holder.tv_author.setText((String)mData.get(position).get("author"));
		holder.tv_provider.setText((String)mData.get(position).get("provider"));
		holder.tv_thisnumber.setText((String)mData.get(position).get("thisnumber"));
		return convertView;
	}
	
	private List<Map<String, Object>> getData(JSONArray rs) 
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        
		// index counts the rows added so far and enforces the 200-row cap alongside the array
		// length.
		long index = 0;
		try
		{
	        int length = rs.length();
	        // 最多显示200条
	        for(int i = 0; i < length && index < 200; i++)
	        {
	        	JSONObject oj = rs.getJSONObject(i);
	        	Log.d("lyx", oj.toString());
	        	
	        	Map<String, Object> map = new HashMap<String, Object>();
	        	map.put("id", index);
	        	// The JSON keys are the query's column names; a missing one makes getString throw,
	        	// which ends parsing at that row.
	        	map.put("bookid", oj.getString("自编号"));
	        	map.put("bookname", oj.getString("书籍名称"));
	        	// The price is read as a double and turned into text, e.g. 25 becomes "25.0".
	        	map.put("price", ""+oj.getDouble("定价"));
	        	map.put("publisher", oj.getString("出版社名称"));
	        	map.put("author", oj.getString("作者"));
	        	map.put("provider", oj.getString("供货单位"));
	        	map.put("thisnumber", oj.getString("库存量"));
	        	
	        	list.add(map);
	        	index ++;
	        	Log.d("lyx", ""+index);
	        }
		}catch(Exception e){
			Log.d("lyx", e.toString());
			e.printStackTrace();
		}
        return list;
    }
	
	public String getBookId(int index)
	{
		// index must be below getCount, or the list lookup throws.
		return (String)mData.get(index).get("bookid");
	}
	
	/*
     * 列表项中各控件的缓存
     * */
    public final class ViewHolder{  
        public TextView tv_bookid;
        public TextView tv_price;
        public TextView tv_bookname;
        public TextView tv_publisher;
        public TextView tv_author;
        public TextView tv_provider;
        public TextView tv_thisnumber;
    } 
}
