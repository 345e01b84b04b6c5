/*
 * Turns a JSON array of book rows into a list of string maps and shows them in a ListView, one row
 * of seven text fields per entry. The constructor runs getData once, so the list stays fixed for
 * the adapter's lifetime. getView binds each row by position through a ViewHolder kept in the
 * row's tag. getBookId gives callers the "bookid" value of a row.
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

public class SelectBookAdapter extends BaseAdapter {  
	private LayoutInflater mInflater;  
	/**
	 * One map per accepted JSON row, keyed by the names getView reads; its size is what getCount
	 * reports.
	 */
	private List<Map<String, Object>> mData;;  
	
	public SelectBookAdapter(Context context,JSONArray rs){  
       this.mInflater = LayoutInflater.from(context); 
       this.mData = getData(rs);
       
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
		// Returns the row index that getData stored as "id". Any failed lookup, such as an
		// out-of-range position, is swallowed and 0 is returned.
		long id=0;
		try{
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
			         
			        // The row is inflated without a parent, and its descendants are blocked from
			        // taking focus, so the row itself gets the focus.
			        convertView = mInflater.inflate(R.layout.listview_item_selectbook, null);
			        ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			        AutoResizeText.resizeText((ViewGroup)convertView);
			        convertView.setId(position);
			        holder.tv_bookid = (TextView)convertView.findViewById(R.id.tv_bookid);
			        holder.tv_bookname = (TextView)convertView.findViewById(R.id.tv_bookname);
			        holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
			        holder.tv_publisher = (TextView)convertView.findViewById(R.id.tv_publisher);
			        holder.tv_author = (TextView)convertView.findViewById(R.id.tv_author);
			        holder.tv_provider=(TextView)convertView.findViewById(R.id.tv_provider); 
			        holder.tv_thisnumber = (TextView)convertView.findViewById(R.id.tv_thisnumber);
			        // The holder is stored as the row's tag, and the else branch reads it back, so
			        // every reused row must have come from this branch.
			        convertView.setTag(holder);
			  
		} else {  
			        holder=(ViewHolder)convertView.getTag(); 
		}  
		// Every field is rewritten on each call, since a recycled row still shows the values of
		// the position it last held.
		holder.tv_bookid.setText((String)mData.get(position).get("bookid"));
		holder.tv_bookname.setText((String)mData.get(position).get("bookname"));
		holder.tv_price.setText((String)mData.get(position).get("price"));
		holder.tv_publisher.setText((String)mData.get(position).get("publisher"));
		holder.tv_author.setText((String)mData.get(position).get("author"));
		holder.tv_provider.setText((String)mData.get(position).get("provider"));
		holder.tv_thisnumber.setText((String)mData.get(position).get("thisnumber"));
		
		return convertView;  
	} 
	// reads at most 200 rows
	private List<Map<String, Object>> getData(JSONArray rs) {  
        // A row missing any key makes getString or getDouble throw, and the catch then ends the
        // whole loop. The list keeps only the rows before it, so a bad fourth row leaves three
        // entries.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
        Map<String, Object> map;  
        try{
            int count = rs.length();
            long column=0;
            for(int i=0;i<count&&column<200;i++){
            	JSONObject oj=rs.getJSONObject(i);
            	Log.d("lyx",oj.toString());
            	map= new HashMap<String, Object>();      
            	map.put("id", column);
		        map.put("bookid", oj.getString("自编号")); 
		        map.put("bookname", oj.getString("书籍名称"));
		        // The price is read as a number and then turned into text, so a stored 25 shows as
		        // "25.0".
		        map.put("price", ""+oj.getDouble("定价"));
		        map.put("publisher", oj.getString("出版社名称"));
		        map.put("author", oj.getString("作者"));
		        map.put("provider", oj.getString("供货单位"));
		        map.put("thisnumber", oj.getString("库存量"));
		        list.add(map);
		        // column counts accepted rows and also serves as the cap in the loop test; with
		        // 250 input rows the list holds ids 0 to 199.
		        column++;
		        Log.d("lyx",""+column);
            }
        }catch(Exception e){
        	Log.d("lyx",e.toString());
        	e.printStackTrace();
        }
        
        return list;  
    }
	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
	 */
	public String getBookId(int position){
		return  (String)mData.get(position).get("bookid");
		
	}
	public final class ViewHolder{
		public TextView tv_bookid;
		public TextView tv_bookname;
		public TextView tv_price;
		public TextView tv_publisher;
		public TextView tv_author;
		public TextView tv_provider;
		public TextView tv_thisnumber;
		
	}
	
	
	
	

}
