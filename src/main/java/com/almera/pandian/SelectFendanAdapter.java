/*
 * Turns a JSON array of company rows into maps of id and name and shows each as a two-field row in
 * a ListView. The list is filled once in the constructor. getView binds rows by position through a
 * ViewHolder kept in the row's tag, and getFendaId returns a row's company id.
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

public class SelectFendanAdapter extends BaseAdapter {  
	private LayoutInflater mInflater;  
	private List<Map<String, Object>> mData;;  
	
	public SelectFendanAdapter(Context context, JSONArray rs) {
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
			         
			        convertView = mInflater.inflate(R.layout.listview_item_selectfendan, null);
			        ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			        AutoResizeText.resizeText((ViewGroup)convertView);
			        convertView.setId(position);
			        holder.tv_companyid = (TextView)convertView.findViewById(R.id.tv_fdid);
			        holder.tv_companyname = (TextView)convertView.findViewById(R.id.tv_fdname);
			       
			        convertView.setTag(holder);
			  
		} else {  
			        holder=(ViewHolder)convertView.getTag(); 
		}  
		// Both texts are rewritten on every bind, so recycled rows show the current position.
		holder.tv_companyid.setText((String)mData.get(position).get("companyid"));
		holder.tv_companyname.setText((String)mData.get(position).get("companyname"));
		
		
		return convertView;  
	} 
	//JSONArray rs="{companyid,companyname}"
	private List<Map<String, Object>> getData(JSONArray rs) {  
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
        Map<String, Object> map;  
        try{
            int count = rs.length();
            // There is no row cap here: rows are read until the array ends or a row lacks a key.
            // In that case the exception stops the loop and the earlier rows are kept.
            for(int i=0;i<count;i++){
            	JSONObject oj=rs.getJSONObject(i);
            	map= new HashMap<String, Object>();      
            	// The index is boxed as a Long so the cast in getItemId succeeds; the row at index
            	// 3 gets id 3.
            	map.put("id",(long)i);
		        map.put("companyid", oj.getString("companyid")); 
		        map.put("companyname", oj.getString("companyname"));
		        list.add(map);
		        
            }
        }catch(Exception e){
        	Log.d("lyx",e.toString());
        	
        }
        
        return list;  
    }
	public String getFendaId(int position){
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
		return  (String)mData.get(position).get("companyid");
		
	}
	public final class ViewHolder{
		public TextView tv_companyid;
		public TextView tv_companyname;
	}
	

}
