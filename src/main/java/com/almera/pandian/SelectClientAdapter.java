/*
 * Converts a JSON array of client rows, each with an id and a name, into a list of maps and shows
 * them in a ListView, two text views per row. The list is built once in the constructor. getView
 * binds rows by position through a ViewHolder kept in the row's tag, and getClientId gives callers
 * the id column.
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

public class SelectClientAdapter extends BaseAdapter {  
	private LayoutInflater mInflater;  
	private List<Map<String, Object>> mData;;  
	
	public SelectClientAdapter(Context context,JSONArray rs){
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
			// Returns the row index stored by getData; any failed lookup, such as an out-of-range
			// position, falls back to 0.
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
			         
			        convertView = mInflater.inflate(R.layout.listview_item_selectclient, null);
			        ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			        AutoResizeText.resizeText((ViewGroup)convertView);
			        convertView.setId(position);
			        holder.tv_clientid = (TextView)convertView.findViewById(R.id.tv_fdid);
			        holder.tv_clientname = (TextView)convertView.findViewById(R.id.tv_fdname);
			       
			        convertView.setTag(holder);
			  
		} else {  
			        holder=(ViewHolder)convertView.getTag(); 
		}  
		// Both texts are reset on every call, so a recycled row does not keep the previous
		// position's values.
		holder.tv_clientid.setText((String)mData.get(position).get("clientid"));
		holder.tv_clientname.setText((String)mData.get(position).get("clientname"));
		
		
		return convertView;  
	} 
	//JSONArray rs="{编号,单位名称}", at most 200 rows are read
	private List<Map<String, Object>> getData(JSONArray rs) {  
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
        Map<String, Object> map;  
        try{
            int count = rs.length();
            long column=0;
            // Reading stops after 200 accepted rows. A row missing either key throws, and the
            // catch ends reading with only the earlier rows kept, so a bad row at index 5 leaves
            // five entries.
            for(int i=0;i<count&&column<200;i++){
            	JSONObject oj=rs.getJSONObject(i);
            	map= new HashMap<String, Object>();      
            	map.put("id", column);
		        map.put("clientid", oj.getString("编号")); 
		        map.put("clientname", oj.getString("单位名称"));
		        list.add(map);
		        Log.d("lyx",""+column);
		        column++;
            }
        }catch(Exception e){
        	Log.d("lyx",e.toString());
        	e.printStackTrace();
        }
        
        return list;  
    }
	public String getClientId(int position){
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
		return  (String)mData.get(position).get("clientid");
		
	}
	public final class ViewHolder{
		public TextView tv_clientid;
		public TextView tv_clientname;
	}
	
	
	
	

}
