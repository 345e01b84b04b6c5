/*
 * Backs a purchase-list ListView with an in-memory list of CaigouRowData. Every add, quantity edit
 * and delete writes the whole list back to CacheSharedPreferences under formName. Rows are merged
 * by bookid when added. Each row's id is kept equal to its list index, which getView shows plus
 * one and the delete button uses to find its row. updateNumeric and addNew also recompute the
 * derived amount and package fields. The list starts empty, and setmData swaps in another list
 * without saving it.
 */
package com.almera.pandian.caigou;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almera.pandian.CacheSharedPreferences;
import com.almera.pandian.R;
import com.almera.pandian.caigou.buffer.CaigouObjectToJson;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterCaigou extends BaseAdapter {
	
    private LayoutInflater mInflater;  
    /**
     * This is the live list: getDataList, getmData and setmData hand out or replace this same
     * object, so changes made through those references show up here.
     */
    private List<CaigouRowData> mData;  
	Context context;
	/**
	 * Key under which the list is saved to, and deleted from, CacheSharedPreferences.
	 */
	private String formName;
	DecimalFormat onedecimalFormat = new DecimalFormat("########0.0");
	DecimalFormat twodecimalFormat = new DecimalFormat("########0.00");
	/**
	 * Told about a row just before delete removes it.
	 */
	CaigouRowDataDeleteListener rowDataDeleteListener;
    public AdapterCaigou(Context context,String _formName,CaigouRowDataDeleteListener _rowDataDeleteListener)   {  
        mInflater = LayoutInflater.from(context);  
        this.context = context;
        rowDataDeleteListener = _rowDataDeleteListener;
        formName = _formName;
        mData = new ArrayList<CaigouRowData>();
    }  
	  
    @Override  
    public int getCount() {  
        return mData.size();  
    }  
  
    @Override  
    public CaigouRowData getItem(int position) {  
        return mData.get(position);  
    }  
  
    
    @Override  
    public long getItemId(int position)   {  
    	// Falls back to 0 when the lookup throws, such as for an index past the end of the list.
    	long id = 0;
    	try{
    		id = mData.get(position).getId();
    	}catch (Exception e) {
		}
        return id;     
    }  
    
    
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent)   {  
        ViewHolder holder = null;  
        // Views are inflated and their holder and delete listener are set up only once; reused
        // views only rebind the texts below.
        if (convertView == null)   {  
            holder=new ViewHolder();    
            convertView = mInflater.inflate(R.layout.listview_item_caigou, null);
            ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//这一句是来处理adapter 中有可聚焦的按钮的，点击某行禁止再获取焦点  
  		  	AutoResizeText.resizeText((ViewGroup) convertView);
            convertView.setId(position);
	        holder.tv_id  = (TextView)convertView.findViewById(R.id.tv_id);
	     	holder.tv_isbn  = (TextView)convertView.findViewById(R.id.tv_isbn);
	     	holder.tv_bookname  = (TextView)convertView.findViewById(R.id.tv_bookname);
	        holder.tv_bookprice = (TextView) convertView.findViewById(R.id.tv_bookprice);
	        holder.tv_buynumber = (TextView) convertView.findViewById(R.id.tv_buynumber);
	        holder.tv_sellprice = (TextView) convertView.findViewById(R.id.tv_sellprice);
	        holder.tv_selldiscount = (TextView) convertView.findViewById(R.id.tv_selldiscount);
	        holder.tv_my = (TextView) convertView.findViewById(R.id.tv_my);
	        holder.tv_sy = (TextView) convertView.findViewById(R.id.tv_sy);
	        holder.tv_package = (TextView) convertView.findViewById(R.id.tv_package);
	        holder.button_del = (Button) convertView.findViewById(R.id.button_del);
	        holder.button_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 行视图会被复用，以按钮上记录的当前行为准
					final int rowPosition = (Integer) v.getTag();
				       // Asks for confirmation and shows the book name; only the positive button
				       // deletes, and the negative one just closes the dialog.
				       new AlertDialog.Builder(context) 
		                .setTitle(R.string.app_name).setMessage("真要删除？\n\n"+mData.get(rowPosition).getBookname())
		                .setPositiveButton("是", new DialogInterface.OnClickListener() {
		                            
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	delete(rowPosition);
		                    }
		                }).setNegativeButton("否", new DialogInterface.OnClickListener() { 
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {   
		                   	                        						 
		                    }
		                })

		            .show(); 
				}
			});
	        convertView.setTag(holder);  
        }  
        else   
        {  
            holder = (ViewHolder)convertView.getTag();  
        }  
        // Runs on every bind, including reuse, so the tag always matches the row now shown.
        holder.button_del.setTag(position);
        
        // Ids start at 0, so the first row shows 1.
        holder.tv_id.setText(""+(mData.get(position).getId()+1));
        holder.tv_isbn.setText(mData.get(position).getIsbn());
        holder.tv_bookname.setText(mData.get(position).getBookname());
        holder.tv_bookprice.setText(twodecimalFormat.format(mData.get(position).getBookprice()));
        holder.tv_buynumber.setText(""+mData.get(position).getBuynumber());
        holder.tv_sellprice.setText(twodecimalFormat.format(mData.get(position).getSellprice()));
        // Skipped when my is 0, so the division never puts Infinity or NaN on screen.
        if(mData.get(position).getMy()!=0)
        {
        	// For example, sy 30 and my 40 give 0.75, shown as (75折); the int cast drops any
        	// fraction.
        	float showDiscount = mData.get(position).getSy()/mData.get(position).getMy();
        	holder.tv_selldiscount.setText("("+(int)(100 * showDiscount)+"折)");
        }else{
        	holder.tv_selldiscount.setText("");
        }        
        holder.tv_my.setText(""+mData.get(position).getMy());
        holder.tv_sy.setText(""+mData.get(position).getSy());
        holder.tv_package.setText(mData.get(position).getBaoche());
        return convertView;  
    }  
    
    public final class ViewHolder{   
        public TextView tv_id;
        public TextView tv_isbn;
        public TextView tv_bookname;
        public TextView tv_bookprice;
        public TextView tv_buynumber;
        public TextView tv_sellprice;
        public TextView tv_selldiscount;
        public TextView tv_my;
        public TextView tv_sy;
        public TextView tv_package;
        public Button button_del;
    }  
    
    /**
     * selectRowId is used directly as the list index, so it must be a current id. my becomes
     * bookprice times the count, formatted with MyUtils.twodecimalFormat and parsed back; for
     * example, bookprice 12.5 and 4 copies give my 50.
     */
    public void updateNumeric(long selectRowId,int newNumeric,float _discount,float _sellprice)
    {
    	CaigouRowData currData = mData.get((int)selectRowId);
    	currData.setBuynumber(newNumeric);
    	currData.setDiscount(_discount);
    	currData.setSellprice(_sellprice);
    	currData.setMy(Float.parseFloat(MyUtils.twodecimalFormat.format(currData.getBookprice()*(newNumeric))));
    	if(currData.getSellprice()!=0)//如果浮动价格不为0以浮动价格为准，否则按照折扣计算价格
    	{
    		currData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(currData.getSellprice()*(newNumeric))));
    	}else{
    		// With sellprice 0 and discount 0.7, a my of 50 gives sy 35.
    		currData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format((currData.getDiscount())*(currData.getMy()))));
    	}
    	// A bookpackage of 0 gives 0 and 0. For example, 25 copies with a package of 10 gives
    	// realbao 2, realce 5 and baoche "2+5(10)".
    	int currRealBao = currData.getBookpackage()==0 ? 0 : newNumeric/currData.getBookpackage();
    	int currRealCe = currData.getBookpackage()==0 ? 0 : newNumeric%currData.getBookpackage();
    	currData.setRealbao(currRealBao);
    	currData.setRealce(currRealCe);
    	currData.setBaoche(currRealBao+"+"+currRealCe+"("+currData.getBookpackage()+")");
    	// Refreshes the list first, then saves the whole list rather than only the changed row.
    	notifyDataSetChanged();
    	CacheSharedPreferences.saveBillList(context, formName,CaigouObjectToJson.listToJson(mData));
    }
    
    /**
     * Rows with the same bookid are merged: only buynumber, my and sy are added, and realbao,
     * realce and baoche are recomputed from the merged buynumber. The other fields of addData are
     * dropped.
     */
    public void addNew(CaigouRowData addData)
    {
    	// Stays null when no row matches, which sends addData down the append branch below.
    	CaigouRowData yuanData = null;
    	for(int i=0;i<mData.size();i++)
    	{
    		if(mData.get(i).getBookid().equals(addData.getBookid()))
    		{
    			yuanData = mData.get(i);
    			mData.get(i).setBuynumber(addData.getBuynumber()+yuanData.getBuynumber());	
    			mData.get(i).setMy(addData.getMy()+yuanData.getMy());
    			mData.get(i).setSy(addData.getSy()+yuanData.getSy());
    			int bao = yuanData.getBookpackage();
    			// Uses the merged buynumber, so 8 existing copies plus 17 added, with a package of
    			// 10, give 2+5(10).
    			yuanData.setRealbao(bao==0 ? 0 : yuanData.getBuynumber()/bao);
    			yuanData.setRealce(bao==0 ? 0 : yuanData.getBuynumber()%bao);
    			yuanData.setBaoche(yuanData.getRealbao()+"+"+yuanData.getRealce()+"("+bao+")");
    			break;
    		}
    	}
    	if(yuanData==null)
    	{
			// The id is the index the row is about to take, keeping ids equal to indices.
			addData.setId(mData.size());  		    		
			mData.add(addData);
    	}
    	notifyDataSetChanged();
    	CacheSharedPreferences.saveBillList(context, formName,CaigouObjectToJson.listToJson(mData));
    }
    
    
    /**
     * The listener sees the row before it is removed. The rows after it are renumbered so ids keep
     * matching indices. Any failure, such as a bad index, shows a failure toast.
     */
    public void delete(int selectRowId)
    {
    	try{
    		rowDataDeleteListener.onShowRowDataDeleted(mData.get(selectRowId));
        	mData.remove(selectRowId);
        	// For example, ids 0,1,2,3 with 1 deleted leave 0,2,3, which are renumbered to 0,1,2.
        	for(int i=selectRowId;i<mData.size();i++)
        	{
        		mData.get(i).setId(i);
        	}
        	notifyDataSetChanged();
        	CacheSharedPreferences.saveBillList(context, formName,CaigouObjectToJson.listToJson(mData));
    	Toast.makeText(context, "删除成功",Toast.LENGTH_SHORT).show();
    	}catch (Exception e) {
    		Toast.makeText(context, "删除失败",Toast.LENGTH_SHORT).show();
		}
    }
    
    public void clear()
    {
    	// Deletes the saved entry instead of saving an empty list, and the delete listener is not
    	// called.
    	mData.clear();
    	notifyDataSetChanged();
    	CacheSharedPreferences.deleteBillList(context,formName);
    }
    
    public List<CaigouRowData> getDataList()
    {
    	return mData;
    }


	public List<CaigouRowData> getmData() {
		return mData;
	}


	/**
	 * Does not save the new list or renumber its ids; later adds and deletes change the passed
	 * list itself.
	 */
	public void setmData(List<CaigouRowData> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}
}
