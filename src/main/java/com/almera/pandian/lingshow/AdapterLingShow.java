/*
 * Backs a list of LingShowRowData rows, shows each one in an inflated row layout with a delete
 * button, and keeps each row's id equal to its list index. addNew merges a scanned row into an
 * existing row with the same bookid or appends it, and updateNumeric recomputes one row's amounts.
 * delete removes a row after the user confirms and renumbers the rest. Each of these saves the
 * whole list as JSON under the key "LINGSHOW" through CacheSharedPreferences; clear deletes that
 * entry, and setmData replaces the list without saving.
 */
package com.almera.pandian.lingshow;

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
import com.almera.pandian.lingshow.buffer.LingshowObjectToJson;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterLingShow extends BaseAdapter{

	DecimalFormat onedecimalFormat=new DecimalFormat("########0.0");
	DecimalFormat twodecimalFormat=new DecimalFormat("########0.00");
	
	private LayoutInflater mInflater;
	private List<LingShowRowData> mData;
	LingShowRowDataDeleteListener lingShowRowDataDeleteListener;
	Context context;
	
	public final class ViewHolder{
		public TextView tv_id,tv_bookprice,tv_isbn,tv_bookname,tv_kc;
		public TextView tv_buynumber,tv_selldiscount,tv_sellprice,tv_my,tv_sy, tv_vipsy;
		public Button button_del;
	}

	public AdapterLingShow(Context context, LingShowRowDataDeleteListener lingShowRowDataDeleteListener){
		this.mInflater=LayoutInflater.from(context);
		this.context=context;
		this.lingShowRowDataDeleteListener=lingShowRowDataDeleteListener;
		mData=new ArrayList<LingShowRowData>();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public LingShowRowData getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		try {
			// Any failure, such as an out-of-range position, yields 0 instead of throwing.
			id = mData.get(position).getId();
		}catch (Exception e){
			id = 0;
		}
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null){
			
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.listview_item_lingshow, null);
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			AutoResizeText.resizeText((ViewGroup)convertView);  // 根据屏幕分辨率设置字体的大小
			convertView.setId(position);
			
			holder.tv_id=(TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_isbn=(TextView) convertView.findViewById(R.id.tv_isbn);
			holder.tv_bookname=(TextView) convertView.findViewById(R.id.tv_bookname);
			holder.tv_bookprice=(TextView) convertView.findViewById(R.id.tv_bookprice);
			holder.tv_buynumber=(TextView) convertView.findViewById(R.id.tv_buynumber);
			holder.tv_sellprice=(TextView) convertView.findViewById(R.id.tv_sellprice);
			holder.tv_selldiscount=(TextView) convertView.findViewById(R.id.tv_selldiscount);
			holder.tv_my=(TextView) convertView.findViewById(R.id.tv_my);
			holder.tv_sy=(TextView) convertView.findViewById(R.id.tv_sy);
			holder.tv_kc=(TextView) convertView.findViewById(R.id.tv_kc);
			holder.tv_vipsy=(TextView) convertView.findViewById(R.id.tv_vipsy);
			holder.button_del=(Button) convertView.findViewById(R.id.button_del);

			holder.button_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 行号取自按钮当前绑定的位置,复用的视图也指向正确的行
					final int rowPosition = (Integer) v.getTag();
					new AlertDialog.Builder(context)
							.setTitle(R.string.app_name)
							.setMessage("真要删除？\n\n"+mData.get(rowPosition).getBookname())
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									delete(rowPosition);
								}
							})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
				}
			});
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		// This must run outside the creation branch, because the click listener above is attached
		// only once per view.
		holder.button_del.setTag(position);
		
		// Ids start at 0, so the visible number is the id plus one.
		holder.tv_id.setText(""+(mData.get(position).getId()+1));
		holder.tv_isbn.setText(mData.get(position).getIsbn());
		holder.tv_bookname.setText(mData.get(position).getBookname());
		holder.tv_bookprice.setText(twodecimalFormat.format(mData.get(position).getBookprice()));
		holder.tv_buynumber.setText(""+mData.get(position).getBuynumber());
		holder.tv_kc.setText(""+mData.get(position).getKc());
		holder.tv_sellprice.setText(twodecimalFormat.format(mData.get(position).getSellprice()));
		// A sell discount of exactly 1 shows nothing. Otherwise the figure is sy divided by my,
		// times 100, cut to an int: sy 35 and my 50 give "(70折)".
		if(mData.get(position).getSelldiscount()==1) {
			holder.tv_selldiscount.setText("");  //无折扣不显示
		}else{
			float showDiscount =mData.get(position).getSy()/mData.get(position).getMy();
			holder.tv_selldiscount.setText("("+(int)(10*10*showDiscount)+"折)");
		}
		holder.tv_my.setText(""+mData.get(position).getMy());
		holder.tv_sy.setText(""+mData.get(position).getSy());
		holder.tv_vipsy.setText(""+mData.get(position).getVipsy());
		 
		return convertView;
	}

	// 编辑某一行的数量、折扣和卖出价
	public void updateNumeric(long id, int buynumber, float discount, float sellprice) {
		
		// The id is used as the list index, which works only while ids match positions, as addNew
		// and delete keep them.
		LingShowRowData rowData=mData.get((int) id);
		
		rowData.setBuynumber(buynumber);
		// Formatting and then parsing rounds to two decimals: a book price of 12.5 times 3 copies
		// gives my 37.5.
		rowData.setMy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowData.getBookprice()*buynumber)));
		rowData.setDiscount(discount);
		rowData.setSellprice(sellprice);
		// A nonzero sell price sets sy to price times quantity. A zero sell price falls back to
		// discount times my, so 0.8 × 37.5 gives 30.0.
		if(rowData.getSellprice()!=0) {
			rowData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowData.getSellprice()*buynumber)));
		}else {
			rowData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowData.getDiscount()*rowData.getMy())));
		}
		
		//=================	处理会员折扣
		float curSellPrice = rowData.getSellprice();
		float sy = rowData.getSy();
		float vipdiscount = rowData.getVipdiscount();  //会员折扣
		float vipprice = curSellPrice * vipdiscount;   //会员卖出价
		// The member amount is the row's sy scaled by its stored member discount and rounded to
		// two decimals.
		float vipsy = Float.parseFloat(MyUtils.twodecimalFormat.format(sy*vipdiscount)); //会员卖出
		rowData.setSy(sy);
		rowData.setVipsy(vipsy);
		//===============

		notifyDataSetChanged();
		
		CacheSharedPreferences.saveBillList(context, "LINGSHOW", LingshowObjectToJson.listToJson(mData));
	}
	
	// 循环找到bookid相同的一行,累加数量和金额;找不到则新增一行
	public void addNew(LingShowRowData inputScannedRowData) {
		LingShowRowData rowData=null;
		for (int i=0;i<mData.size();i++){
			// This calls equals on each stored row's bookid, so stored rows need a non-null
			// bookid.
			if(mData.get(i).getBookid().equals(inputScannedRowData.getBookid())){
				rowData=mData.get(i);
				// A match adds the quantity, my, sy and member amount to the existing row and
				// keeps its other fields: 2 copies at my 50 plus 1 copy at 25 becomes 3 copies at
				// 75.
				mData.get(i).setBuynumber(inputScannedRowData.getBuynumber()+rowData.getBuynumber());
				mData.get(i).setMy(inputScannedRowData.getMy()+rowData.getMy());
				mData.get(i).setSy(inputScannedRowData.getSy()+rowData.getSy());
				mData.get(i).setVipsy(inputScannedRowData.getVipsy()+rowData.getVipsy());
				break;
			}
		}
		if(rowData==null){
			// A new row takes the next index as its id.
			inputScannedRowData.setId(mData.size());
			mData.add(inputScannedRowData);
		}
		
		notifyDataSetChanged();

		CacheSharedPreferences.saveBillList(context, "LINGSHOW", LingshowObjectToJson.listToJson(mData));
	}

	
	// 删除指定位置的一行
	public void delete(int position) {
		// Any exception, such as one from an out-of-range position, is swallowed, and every later
		// step, including the save and the toast, is skipped.
		try{
			// The listener receives the row before it leaves the list.
			lingShowRowDataDeleteListener.onShowRowDataDeleted(mData.get(position));
			mData.remove(position);
			// 重新设置后续各行的序号
			for (int i = position; i < mData.size(); i++){
				mData.get(i).setId(i);
			}
			notifyDataSetChanged();

			CacheSharedPreferences.saveBillList(context, "LINGSHOW", LingshowObjectToJson.listToJson(mData));
			
			Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
		}catch (Exception e){}
	}

	public void clear() {
		mData.clear();
		
		notifyDataSetChanged();

		// Clearing removes the saved entry rather than saving an empty list.
		CacheSharedPreferences.deleteBillList(context, "LINGSHOW");
	}

	public List<LingShowRowData> getmData() {
		return mData;
	}

	public void setmData(List<LingShowRowData> mData) {
		// Ids in the given list are not renumbered, so they must already match positions before
		// updateNumeric is called.
		this.mData = mData;
		notifyDataSetChanged();
	}

}
