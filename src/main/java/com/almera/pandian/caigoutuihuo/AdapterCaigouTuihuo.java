/*
 * Backs a list view of return-bill rows held in mData and keeps a JSON copy of the whole list in
 * shared preferences under formName. Rows are added with addNew, which merges rows that share a
 * book id, changed with updateNumeric, or removed with delete; each of these refreshes the view
 * and re-saves the list, while clear removes the saved entry. addNew and delete keep each row's id
 * equal to its index, and updateNumeric and the refund-rate callback rely on that to find a row by
 * id. updateNumeric recomputes a row's totals and package split, then runs a database query whose
 * listener stores the returned refund rate on the row and refreshes the view again. Each delete
 * button carries its row's position as a tag and asks for confirmation before delete, which
 * reports the row to the delete listener first.
 */
package com.almera.pandian.caigoutuihuo;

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
import com.almera.pandian.caigoutuihuo.buffer.CaigouTuihuoObjectToJson;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;
import com.lorravel.sdk.util.GLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AdapterCaigouTuihuo extends BaseAdapter {
	//保留小数点后一位
	DecimalFormat onedecimalFormat = new DecimalFormat("########0.0");
	/**
	 * Formats prices for display with two decimals, e.g. 12.5 shows as "12.50".
	 */
	DecimalFormat twodecimalFormat = new DecimalFormat("########0.00");
	
	/**
	 * Backing rows; addNew and delete keep each row's id equal to its index here.
	 */
	private List<CaigouTuihuoRowData> mData;
	private LayoutInflater mInflater;
	/**
	 * Provider id sent in the refund-rate query, so it must be set before updateNumeric is called.
	 */
	private String currProviderId;

	Context context;
	/**
	 * The adapter itself, so the anonymous SQL listener can call notifyDataSetChanged.
	 */
	BaseAdapter thisContext;
	/**
	 * Receives each row before delete removes it from the list.
	 */
	CaigouRowDataDeleteListener rowDataDeleteListener;
	/**
	 * Key under which the list is saved and deleted in CacheSharedPreferences.
	 */
	private String formName;

	public AdapterCaigouTuihuo(Context context,
			String formName,CaigouRowDataDeleteListener rowDataDeleteListener

	) {
		super();
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.thisContext = this;
		this.rowDataDeleteListener = rowDataDeleteListener;
		this.formName = formName;
		this.mData = new ArrayList<CaigouTuihuoRowData>();
	}

	public int getCount() {
		return mData.size();
	}

	public CaigouTuihuoRowData getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Returns the row's stored id, or 0 when the lookup throws, for example for a position outside
	 * the list.
	 */
	public long getItemId(int position) {
		long id = 0;
		try {
			id = mData.get(position).getId();
		} catch (Exception e) {
 
		}
		return id;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_caigoutuihuo,
					null);
			
			 
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			AutoResizeText.resizeText((ViewGroup) convertView);
			convertView.setId(position);

			holder.tv_id =  (TextView) convertView.findViewById(R.id.tv_id);

			holder.tv_isbn = (TextView) convertView.findViewById(R.id.tv_isbn);
			holder.tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
			holder.tv_bookprice = (TextView) convertView.findViewById(R.id.tv_bookprice);
			holder.tv_buynumber = (TextView) convertView.findViewById(R.id.tv_buynumber);
			holder.tv_sellprice = (TextView) convertView.findViewById(R.id.tv_sellprice);
			holder.tv_selldiscount = (TextView) convertView.findViewById(R.id.tv_selldiscount);
			holder.tv_my = (TextView) convertView.findViewById(R.id.tv_my);
			holder.tv_sy = (TextView) convertView.findViewById(R.id.tv_sy);
			holder.tv_kc = (TextView) convertView.findViewById(R.id.tv_kc);
		    holder.button_del = (Button) convertView.findViewById(R.id.button_del);
			holder.tv_refundrate = (TextView) convertView.findViewById(R.id.tv_refundrate);
		
			// Attached once per inflated view; the row to delete is read from the button's tag at
			// click time, so a recycled view deletes the row it currently shows.
			holder.button_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int rowPosition = (Integer) v.getTag();
					new AlertDialog.Builder(context)
							.setTitle(R.string.app_name)
							.setMessage("真要删除？\n\n" + mData.get(rowPosition).getBookname())
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the positive button deletes; the negative button just
									// closes the dialog.
									delete(rowPosition);
								}
							})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled views alike so the tag always matches the position being
		// bound.
		holder.button_del.setTag(position);

		// Shows the id plus one, so the row with id 0 is numbered "1".
		holder.tv_id.setText("" + (mData.get(position).getId() + 1));
		holder.tv_isbn.setText(mData.get(position).getIsbn());
		holder.tv_bookname.setText(mData.get(position).getBookname());
		holder.tv_bookprice.setText( twodecimalFormat.format(mData.get(position).getBookprice()));
		holder.tv_buynumber.setText("" + mData.get(position).getBuynumber());
		holder.tv_sellprice.setText( twodecimalFormat.format(mData.get(position).getSellprice()));
		// A discount of exactly 1 shows no label; otherwise the label is sy/my*100 truncated to
		// int, e.g. sy 7.49 and my 10 give "(74折)".
		if (mData.get(position).getSelldiscount() == 1) {
			holder.tv_selldiscount.setText("");
		} else {
			holder.tv_selldiscount.setText("("
					+ (int) ((mData.get(position).getSy() )
							/ (mData.get(position).getMy()) * 100) + "折)");
		}
		holder.tv_my.setText("" + mData.get(position).getMy());
		holder.tv_sy.setText("" + mData.get(position).getSy());
		holder.tv_kc.setText("" + mData.get(position).getKc());

		// Percent format with at most two fraction digits, e.g. a rate of 0.1234 shows as
		// "12.34%".
		NumberFormat num = NumberFormat.getPercentInstance();
		num.setMaximumFractionDigits(2);
	
		holder.tv_refundrate.setText("" +   num.format(mData.get(position).getRefundRate()) );

		return convertView;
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
		public TextView tv_kc;
		
		public TextView tv_refundrate;
		
		
		public Button button_del;

	}

	
	/**
	 * @return the currProviderId
	 */
	public String getCurrProviderId() {
		return currProviderId;
	}

	/**
	 * @param currProviderId the currProviderId to set
	 */
	public void setCurrProviderId(String currProviderId) {
		this.currProviderId = currProviderId;
	}

	// Doubles single quotes so a value can be placed inside a SQL string literal
	private static String sqlQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	 
	/**
	 * id:操作的listview item行
	 * newNumeric:该行的购买数量
	 * discount:该行的折扣数据
	 * sellprice:该行的销售单价
	 * */
	public void updateNumeric(long id, int newNumeric,float discount,float sellprice) {
		// Uses id as the list index, which holds because ids match positions.
		CaigouTuihuoRowData rowTData = mData.get((int) id);
		
		
		rowTData.setBuynumber(newNumeric);
		rowTData.setDiscount(discount); 
		rowTData.setSellprice(sellprice);
		// my is bookprice times quantity, passed through MyUtils.twodecimalFormat and parsed back
		// to float, e.g. price 12.5 and quantity 4 give 50.
		rowTData.setMy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowTData.getBookprice() * newNumeric)));
		// With a non-zero sell price, sy is sellprice times quantity; with sell price 0 it is
		// discount times my, e.g. discount 0.8 and my 50 give 40.
		if(rowTData.getSellprice() != 0)
		{
			rowTData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowTData.getSellprice()  * newNumeric)));
		}else
		{
		rowTData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowTData.getDiscount()  * rowTData.getMy())));
		}
		//包+车7(20)
		int currRealBao = rowTData.getBookpackage() == 0 ? 0 : newNumeric/ rowTData.getBookpackage();
		int currRealce = rowTData.getBookpackage() == 0 ? 0 : newNumeric%rowTData.getBookpackage();
		rowTData.setRealbao(currRealBao);
		rowTData.setRealce(currRealce);
		rowTData.setBaoche( currRealBao + "+" + currRealce + "("+
				rowTData.getBookpackage()+")");
		
	// Provider id and book id go through sqlQuote; my is inserted as its float text.
	String sql = "select dbo.fun_取得供货商当前退货率('"+sqlQuote(currProviderId)+"','"+sqlQuote(rowTData.getBookid())+"','"+rowTData.getMy()+"','(Auto)app') as returndrate";
		
		DbConnection.doSqlQuery(context,  sql,
				new OnSqlExcuteListener() {

					@Override
					public void onSqlExcuteFinish(JSONArray result) {

						// An empty result leaves the row's refund rate as it was; only the
						// returndrate column of the first result row is read.
						int len = result.length() ;
						
						if(len > 0)
						{
							try {
								float currRefundrate = (float) result
										.getJSONObject(0).getDouble(
												"returndrate");
								GLog.d("退货率："+currRefundrate);
								
								// Looks the row up again by id before storing the rate.
								CaigouTuihuoRowData rowTData = mData.get((int) id);
								rowTData.setRefundRate(currRefundrate);
								thisContext.notifyDataSetChanged();
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onSqlExecuteError(String msg) {
						// Query errors are only logged and the refund rate is left unchanged.
						Log.d("lyx", "onSqlExecuteError " + msg);
					}
				});	
		// The view is refreshed and the list saved here whatever the query returns.
		notifyDataSetChanged();
		CacheSharedPreferences.saveBillList(context, formName,
				CaigouTuihuoObjectToJson.listToJson(mData));
	}

	/**
	 * When a row with the same book id exists, the new quantity, my and sy are added to it and its
	 * package split is redone, e.g. 15 plus 10 with package 20 becomes 25 shown as "1+5(20)"; its
	 * discount, sell price and refund rate stay as before. Otherwise the new row is appended.
	 */
	public void addNew(CaigouTuihuoRowData newDataRow) {
		CaigouTuihuoRowData rowTData = null;
 
 
			for (int i = 0; i < mData.size(); i++) {

				if (mData.get(i).getBookid()
						.equals(newDataRow.getBookid())) {
					
					rowTData = mData.get(i);
					// rowTData is the same object as mData.get(i), so the sums read the old values
					// before each setter replaces them.
					mData.get(i).setBuynumber(newDataRow.getBuynumber()+rowTData.getBuynumber());
					
					mData.get(i).setMy(newDataRow.getMy()+rowTData.getMy());
					mData.get(i).setSy(newDataRow.getSy()+rowTData.getSy());
					int bao = rowTData.getBookpackage();
					rowTData.setRealbao(bao == 0 ? 0 : rowTData.getBuynumber() / bao);
					rowTData.setRealce(bao == 0 ? 0 : rowTData.getBuynumber() % bao);
					rowTData.setBaoche(rowTData.getRealbao() + "+" + rowTData.getRealce() + "(" + bao + ")");
					break;
				}
			}

			if (rowTData == null) {

				// The new id equals the index the row is about to take.
				newDataRow.setId(mData.size());
				mData.add(newDataRow);
			}

		 
	 
		notifyDataSetChanged();
		CacheSharedPreferences.saveBillList(context, formName,
				CaigouTuihuoObjectToJson.listToJson(mData));

	}

	/**
	 * The listener sees the row while it is still in the list; if it throws, nothing is removed
	 * and the failure toast shows. After removal later rows are renumbered, so deleting position 1
	 * of 4 leaves ids 0, 1, 2.
	 */
	public void delete(int position) {
		try {

			rowDataDeleteListener.onShowRowDataDeleted(mData.get(position));
			mData.remove(position);
			for (int i = position; i < mData.size(); i++) {
				mData.get(i).setId(i);
			}

			notifyDataSetChanged();
			CacheSharedPreferences.saveBillList(context, formName,
					CaigouTuihuoObjectToJson.listToJson(mData));
			Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Deletes the saved entry instead of saving an empty list.
	 */
	public void clear() {
		mData.clear();
		notifyDataSetChanged();
		CacheSharedPreferences.deleteBillList(context, formName);
	}

	/**
	 * Returns the live list itself; changes made through it neither refresh the view nor update
	 * the saved copy.
	 */
	public List<CaigouTuihuoRowData> getDataList() {
		return mData;
	}

 
	
	public List<CaigouTuihuoRowData> getmData() {
		return mData;
	}

	/**
	 * @param mData the mData to set
	 */
	public void setmData(List<CaigouTuihuoRowData> mData) {
		// Replaces the list without renumbering ids or saving it.
		this.mData = mData;
		notifyDataSetChanged();
	}

}
