/*
 * Backs a list view of return-bill rows: it keeps the rows in memory, draws each one, and lets the
 * user add rows, delete them or change their quantities. Each change notifies the view and
 * rewrites the cached bill list under formName through CacheSharedPreferences, stored as JSON from
 * PixiaotuihuoObjectToJson. A row's id is kept equal to its position in the list; getView shows it
 * one-based and updateNumeric uses it as an index. A quantity change also starts a database query
 * for the client's current return rate, and its callback updates the row and saves again.
 */
package com.almera.pandian.pixiaotuihuo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almera.db.utils.DbConnection;
import com.almera.db.utils.OnSqlExcuteListener;
import com.almera.pandian.CacheSharedPreferences;
import com.almera.pandian.R;
import com.almera.pandian.pixiaotuihuo.buffer.PixiaotuihuoObjectToJson;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterPixiaotuihuo extends BaseAdapter {
	private LayoutInflater mInflater;
	DecimalFormat onedecimalFormat = new DecimalFormat("########0.0");
	DecimalFormat twodecimalFormat = new DecimalFormat("########0.00");
	/**
	 * Rows in display order; addNew and delete keep each row's id equal to its index.
	 */
	private List<PixiaotuihuoRowData> mData;
	Context context;
	String formName;// 需要为界面指定不同的名字
	/**
	 * The adapter itself, used from the query callback in updateNumeric to refresh the view.
	 */
	BaseAdapter thisContext;

	/**
	 * Told about a row just before delete removes it.
	 */
	PixiaoTuihuoRowDataDeleteListener rowDataDeleteListener;

	String currClientId;// 当前的客户编号
	float currRefundrate;//用于当前退货率

	public AdapterPixiaotuihuo(Context aContext, String aFormName, PixiaoTuihuoRowDataDeleteListener rowDataDeleteListener) {
		this.mInflater = LayoutInflater.from(aContext);
		context = aContext;
		thisContext = this;
		this.rowDataDeleteListener = rowDataDeleteListener;
		formName = aFormName;
		mData = new ArrayList<PixiaotuihuoRowData>();
	}

	public String getCurrClientId() {
		return currClientId;
	}
	public void setCurrClientId(String currClientId) {
		this.currClientId = currClientId;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public PixiaotuihuoRowData getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Returns the row's stored id, or 0 when the position is out of range or the lookup throws.
	 */
	@Override
	public long getItemId(int position) {
		try {
			return mData.get(position).getId();
		} catch (Exception e) {
			return 0;
		}
	}

	public final class ViewHolder {
		public TextView tv_id;
		public TextView tv_isbn;
		public TextView tv_bookname;
		public TextView tv_bookprice;
		public TextView tv_buynumber;
		public TextView tv_sellprice;
		public TextView tv_selldiscount;
		public TextView tv_my;
		public TextView tv_sy;
		public TextView tv_refundrate;

		public Button button_del;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_pixiaotuihuo, null);

			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			AutoResizeText.resizeText((ViewGroup) convertView);

			// The view id is set only when a row is first inflated, so a recycled view keeps the
			// position it was created for.
			convertView.setId(position);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_isbn = (TextView) convertView.findViewById(R.id.tv_isbn);
			holder.tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
			holder.tv_bookprice = (TextView) convertView.findViewById(R.id.tv_bookprice);
			holder.tv_buynumber = (TextView) convertView.findViewById(R.id.tv_buynumber);
			holder.tv_sellprice = (TextView) convertView.findViewById(R.id.tv_sellprice);
			holder.tv_selldiscount = (TextView) convertView.findViewById(R.id.tv_selldiscount);
			holder.tv_my = (TextView) convertView.findViewById(R.id.tv_my);
			holder.tv_sy = (TextView) convertView.findViewById(R.id.tv_sy);
			holder.tv_refundrate = (TextView) convertView.findViewById(R.id.tv_refundrate);
			holder.button_del = (Button) convertView.findViewById(R.id.button_del);
			holder.button_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 行视图会被复用，从按钮标签取当前绑定的位置
					final int boundPosition = (Integer) v.getTag();
					new AlertDialog.Builder(context)
							.setTitle(R.string.app_name)
							.setMessage("真要删除？\n\n" + mData.get(boundPosition).getBookname())
							.setPositiveButton("是", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									delete(boundPosition);
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
				}
			});

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Refreshed on every bind, since the click listener above is attached once and reads the
		// position from this tag.
		holder.button_del.setTag(position);
		// Ids are zero-based positions shown one-based, so id 0 displays as 1.
		holder.tv_id.setText("" + (mData.get(position).getId() + 1));
		holder.tv_isbn.setText(mData.get(position).getIsbn());
		holder.tv_bookname.setText(mData.get(position).getBookname());

		holder.tv_bookprice.setText(twodecimalFormat.format(mData.get(position).getBookprice()));
		holder.tv_buynumber.setText("" + mData.get(position).getBuynumber());
		holder.tv_sellprice.setText(twodecimalFormat.format(mData.get(position).getSellprice()));

		// A selldiscount of 1 shows no discount; otherwise the figure is sy/my as a truncated
		// whole percent, e.g. sy 35 and my 50 give (70折).
		if (mData.get(position).getSelldiscount() == 1) {
			holder.tv_selldiscount.setText("");
		} else {
			holder.tv_selldiscount.setText("(" + (int) (mData.get(position).getSy() / mData.get(position).getMy() * 100) + "折)");

		}
		holder.tv_my.setText("" + mData.get(position).getMy());
		holder.tv_sy.setText("" + mData.get(position).getSy());

		// Formats tuihuorex as a percent with up to two decimals, e.g. 0.1234 shows as 12.34%.
		NumberFormat percentform = NumberFormat.getPercentInstance();
		percentform.setMaximumFractionDigits(2);// 百分比率
		holder.tv_refundrate.setText("" + percentform.format(mData.get(position).getTuihuorex()));

		return convertView;
	}

	/**
	 * Sets a row's quantity, discount and sell price, then recomputes my and sy; id is the row's
	 * position. my is bookprice times quantity, and sy is sellprice times quantity, or discount
	 * times my when sellprice is 0, each passed through MyUtils.twodecimalFormat and parsed back
	 * to float. Example: bookprice 20, quantity 3, sellprice 0 and discount 0.7 give my 60 and sy
	 * 42.
	 */
	public void updateNumeric(long id, int newNumeric, float discount, float sellPrice) {
		PixiaotuihuoRowData rowTData;
		rowTData = mData.get((int) id);
		rowTData.setBuynumber(newNumeric);
		rowTData.setDiscount(discount);
		rowTData.setSellprice(sellPrice);
		rowTData.setMy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowTData.getBookprice() * newNumeric)));
		if (rowTData.getSellprice() != 0) {
			rowTData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowTData.getSellprice() * newNumeric)));
		} else {
			rowTData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowTData.getDiscount() * rowTData.getMy())));
		}
		
		
		//-------获取退货率=dbo.FUN_取得客户当前退货率
		String sql = "select dbo.FUN_取得客户当前退货率('"+String.valueOf(currClientId).replace("'", "''")+"','"+String.valueOf(rowTData.getBookid()).replace("'", "''")+"','"+rowTData.getMy()+"','(Auto)app') as returndrate";
		DbConnection.doSqlQuery(context, sql, new OnSqlExcuteListener() {

			@Override
			public void onSqlExcuteFinish(JSONArray result) {
				int length = result.length();
				// An empty result leaves the row's rate unchanged; a missing or non-numeric
				// returndrate column is caught and only its stack trace printed.
				if (length > 0) {
					try {
						JSONObject oj= result.getJSONObject(0);
						currRefundrate =  (float) oj.getDouble("returndrate");
						
						GLog.d("退货率："+currRefundrate);
						
						PixiaotuihuoRowData rowTData;
						// The row is fetched again by the same index, so the rate lands on
						// whatever row sits at that position when the reply arrives.
						rowTData = mData.get((int) id);
						rowTData.setTuihuorex(currRefundrate);
						thisContext.notifyDataSetChanged();
						CacheSharedPreferences.saveBillList(context, formName, PixiaotuihuoObjectToJson.listToJson(mData));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSqlExecuteError(String errMsg) {
				// A failed query is only logged, and the row keeps its previous rate.
				Log.d("lyx", "onSqlExecuteError " + errMsg);
			}
		});
		
		// This runs before the refund rate arrives, so the save below stores the row with its
		// earlier rate until the callback above saves it again.
		notifyDataSetChanged();

		CacheSharedPreferences.saveBillList(context, formName, PixiaotuihuoObjectToJson.listToJson(mData));
	}

	/**
	 * Merges by bookid: a matching row gets the item's buynumber, my and sy added to its own, and
	 * the item is dropped; otherwise the item gets an id equal to the list size and is appended.
	 * Example: a row with 2 copies and my 40 plus an item with 3 copies and my 60 becomes 5 copies
	 * and my 100. Discount, prices and tuihuorex of a matched row are left as they were.
	 */
	public void addNew(PixiaotuihuoRowData item) {
		PixiaotuihuoRowData rowTData = null;
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getBookid().equals(item.getBookid())) {
				rowTData = mData.get(i);
				mData.get(i).setBuynumber(item.getBuynumber() + rowTData.getBuynumber());
				mData.get(i).setMy(item.getMy() + rowTData.getMy());
				mData.get(i).setSy(item.getSy() + rowTData.getSy());
				break;
			}
		}
		if (rowTData == null) {
			item.setId(mData.size());
			mData.add(item);
		}
		notifyDataSetChanged();
		CacheSharedPreferences.saveBillList(context, formName, PixiaotuihuoObjectToJson.listToJson(mData));
	}

	/**
	 * Notifies the listener before removal, then renumbers ids from position onward so each id
	 * matches its new index. Any exception, such as a position out of range, is swallowed, and
	 * then no toast appears.
	 */
	public void delete(int position) {
		try {
			rowDataDeleteListener.onShowRowDataDeleted(mData.get(position));
			mData.remove(position);
			for (int i = position; i < mData.size(); i++) {
				mData.get(i).setId(i);
			}
			notifyDataSetChanged();
			CacheSharedPreferences.saveBillList(context, formName, PixiaotuihuoObjectToJson.listToJson(mData));
			Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {

		}
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
		// Removes the cached bill list instead of saving an empty one.
		CacheSharedPreferences.deleteBillList(context, formName);
	}

	/**
	 * Both getters return the live list, so changes made through it skip the notify and save
	 * steps.
	 */
	public List<PixiaotuihuoRowData> getDataList() {
		return mData;
	}

	public List<PixiaotuihuoRowData> getmData() {
		return mData;
	}

	/**
	 * Adopts the given list as is: ids are not renumbered and nothing is written to the cache.
	 */
	public void setmData(List<PixiaotuihuoRowData> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

}
