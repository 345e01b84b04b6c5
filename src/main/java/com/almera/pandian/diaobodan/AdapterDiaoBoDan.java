/*
 * Backs a list of transfer bill rows, binding each DiaoBoDanRowData to a recycled row view that
 * has a delete button. Each row's id is kept equal to its index in mData: addNew assigns the next
 * index, delete renumbers the rows after the removed one, and updateNumeric and getItemId look
 * rows up by that id. Each method that changes rows refreshes the view and writes the whole list
 * as JSON to the cache under formName, and clear removes that cache entry. setmData only swaps the
 * list and refreshes.
 */
package com.almera.pandian.diaobodan;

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
import com.almera.pandian.diaobodan.buffer.DiaoBoDanObjectToJson;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterDiaoBoDan extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<DiaoBoDanRowData> mData;

	Context context;
	DiaoBoDanRowDataDeleteListener rowDataDeleteListener;
	String formName;

	DecimalFormat onedecimalFormat = new DecimalFormat("########0.0");
	DecimalFormat twodecimalFormat = new DecimalFormat("########0.00");

	public AdapterDiaoBoDan(Context context, String formName,
			DiaoBoDanRowDataDeleteListener rowDataDeleteListener) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.rowDataDeleteListener = rowDataDeleteListener;
		this.formName = formName;
		mData = new ArrayList<DiaoBoDanRowData>();
	}

	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public DiaoBoDanRowData getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Returns the row's stored id, or 0 when the position is out of range, because the lookup
	 * exception is swallowed.
	 */
	@Override
	public long getItemId(int position) {
		long result = 0;
		try {
			result = mData.get(position).getId();
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and their child views looked up only once; recycled views reuse the
		// ViewHolder kept in their tag. Blocking descendant focus stops the button from taking
		// focus away from the row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_diaobodan,
					null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			AutoResizeText.resizeText(((ViewGroup) convertView));
			convertView.setId(position);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_isbn = (TextView) convertView.findViewById(R.id.tv_isbn);
			holder.tv_bookname = (TextView) convertView
					.findViewById(R.id.tv_bookname);
			holder.tv_bookprice = (TextView) convertView
					.findViewById(R.id.tv_bookprice);
			holder.tv_buynumber = (TextView) convertView
					.findViewById(R.id.tv_buynumber);
			holder.tv_sellprice = (TextView) convertView
					.findViewById(R.id.tv_sellprice);
			holder.tv_selldiscount = (TextView) convertView
					.findViewById(R.id.tv_selldiscount);

			holder.tv_my = (TextView) convertView.findViewById(R.id.tv_my);
			holder.tv_sy = (TextView) convertView.findViewById(R.id.tv_sy);
			holder.tv_kc = (TextView) convertView.findViewById(R.id.tv_kc);
			holder.tv_shouhuokc = (TextView) convertView.findViewById(R.id.tv_shouhuokc);
			
			holder.button_del = (Button) convertView
					.findViewById(R.id.button_del);
			holder.button_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// the row position is refreshed on every bind, since views are recycled
					final int rowPosition = (Integer) v.getTag();
					// Confirming deletes the row at the position read when the button was pressed;
					// choosing no does nothing.
					new AlertDialog.Builder(context)
							.setTitle(R.string.app_name)
							.setMessage(
									"真要删除？\n\n"
											+ mData.get(rowPosition).getBookname())
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											delete(rowPosition);
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.button_del.setTag(position);

		// Ids are zero-based, so the first row displays 1.
		holder.tv_id.setText("" + (mData.get(position).getId() + 1));
		holder.tv_isbn.setText(mData.get(position).getIsbn());
		holder.tv_bookname.setText(mData.get(position).getBookname());
		holder.tv_bookprice
				.setText(twodecimalFormat.format(mData.get(position)
						.getBookprice()));
		holder.tv_buynumber.setText(""
				+ mData.get(position).getBuynumber());

		holder.tv_sellprice.setText(twodecimalFormat.format(mData.get(position)
				.getSellprice()));// 实售

		// A selldiscount of exactly 1 shows no label. Otherwise the label is sy / my as a whole
		// percentage, truncated; for example, sy 35 over my 50 gives (70折).
		if (mData.get(position).getSelldiscount() == 1) {
			holder.tv_selldiscount.setText("");
		} else {

			holder.tv_selldiscount.setText("("
					+ (int) (mData.get(position).getSy()
							/ mData.get(position).getMy() * 100) + "折)");
		}
		holder.tv_my.setText(""
				+ mData.get(position).getMy());
		holder.tv_sy.setText(""+mData.get(position).getSy());
		holder.tv_kc.setText("" + mData.get(position).getKc());
		holder.tv_shouhuokc.setText("" + mData.get(position).getShouHuoKc());

		return convertView;
	}

	/**
	 * The id is used directly as an index into mData, which works only because ids are kept equal
	 * to positions.
	 */
	public void updateNumeric(long id, int newNumeric, float discount,
			float sellPrice) {
		DiaoBoDanRowData rowData = mData.get((int) id);

		rowData.setBuynumber(newNumeric);
		rowData.setDiscount(discount);
		rowData.setSellprice(sellPrice);
		// my is the book price times the new quantity, passed through MyUtils.twodecimalFormat and
		// parsed back; for example, 12.5 * 3 gives 37.5.
		rowData.setMy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowData
				.getBookprice() * newNumeric)));
		// 设置实洋
		if (rowData.getSellprice() != 0) {
			rowData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowData
					.getSellprice() * newNumeric)));
		} else {
			// With a selling price of 0, sy falls back to discount times my, so 0.8 * 37.5 gives
			// 30.0; otherwise sy is the selling price times the quantity.
			rowData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowData
					.getDiscount() * rowData.getMy())));
		}
		
		// Splits the quantity into full packages and loose copies. Example: 25 copies with a
		// package of 10 give realbao 2, realce 5 and baoche "2+5(10)". A package size of 0 gives
		// 0 and 0.
		int currRealBao = rowData.getBookpackage() == 0 ? 0 : newNumeric / rowData.getBookpackage();
		int currRealCe = rowData.getBookpackage() == 0 ? 0 : newNumeric % rowData.getBookpackage();
		rowData.setRealbao(currRealBao);
		rowData.setRealce(currRealCe);
		// The package split is also copied into rowPackage and rowPackageEnd, so all four fields
		// and baoche agree.
		rowData.setRowPackage(currRealBao);
		rowData.setRowPackageEnd(currRealCe);
		rowData.setBaoche(currRealBao
				+ "+"
				+ currRealCe
				+ "("
				+ rowData.getBookpackage()
				+ ")");
		this.notifyDataSetChanged();
		// 保存数据到缓存中
		CacheSharedPreferences.saveBillList(context, formName,
				DiaoBoDanObjectToJson.listToJson(mData));
	}

	/**
	 * Rows are merged by bookid. A matching row gets the new buynumber, my and sy added to its
	 * own, its package split recomputed, and the other fields of data are dropped. Otherwise data
	 * is appended with id equal to its index.
	 */
	public void addNew(DiaoBoDanRowData data) {

		DiaoBoDanRowData oldData = null;

		// Only the first row with an equal bookid is merged, because the loop breaks after it;
		// existing rows must have a non-null bookid for equals to be called.
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getBookid().equals(data.getBookid())) {
				oldData = mData.get(i);
				mData.get(i).setBuynumber(
						data.getBuynumber() + oldData.getBuynumber());

				// 添加码洋
				mData.get(i).setMy(data.getMy() + oldData.getMy());
				// 添加实洋
				mData.get(i).setSy(data.getSy() + oldData.getSy());
				int bao = oldData.getBookpackage();
				// oldData is the same object as mData.get(i), so the split uses the merged
				// quantity; for example, 7 old plus 5 new copies with a package of 10 gives
				// 1+2(10).
				oldData.setRealbao(bao == 0 ? 0 : oldData.getBuynumber() / bao);
				oldData.setRealce(bao == 0 ? 0 : oldData.getBuynumber() % bao);
				oldData.setRowPackage(oldData.getRealbao());
				oldData.setRowPackageEnd(oldData.getRealce());
				oldData.setBaoche(oldData.getRealbao() + "+" + oldData.getRealce() + "(" + bao + ")");
				break;
			}
		}
		if (oldData == null) {
			// A new row takes the next index as its id, which keeps its id equal to its position.
			data.setId(mData.size());
			mData.add(data);
		}

		this.notifyDataSetChanged();
		// 保存数据到缓存中
		CacheSharedPreferences.saveBillList(context, formName,
				DiaoBoDanObjectToJson.listToJson(mData));
	}

	public void delete(int position) {
		try {
			// The listener sees the row before removal. An out-of-range position is logged, shown
			// as a failure and leaves the list as it was.
			rowDataDeleteListener.onShowRowDataDeleted(mData.get(position));
			mData.remove(position);
			// The rows after the removed one shift down by one, so their ids are reset; removing
			// position 1 of four rows renumbers the former ids 2 and 3 to 1 and 2.
			for (int i = position; i < mData.size(); i++) {
				mData.get(i).setId(i);
			}
			this.notifyDataSetChanged();
			// 保存数据到缓存中
			CacheSharedPreferences.saveBillList(context, formName,
					DiaoBoDanObjectToJson.listToJson(mData));
			Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void clear() {
		mData.clear();
		this.notifyDataSetChanged();
		// 清空缓存中的内容
		CacheSharedPreferences.deleteBillList(context, formName);
	}

	/**
	 * Both getters return the adapter's own list rather than a copy, so changes made through it do
	 * not save the cache.
	 */
	public List<DiaoBoDanRowData> getDataList() {
		return this.mData;
	}

	public List<DiaoBoDanRowData> getmData() {
		return mData;
	}

	/**
	 * Unlike the other mutators, this does not write the cache. The new list's ids should already
	 * match their positions for updateNumeric and delete to find the right rows.
	 */
	public void setmData(List<DiaoBoDanRowData> mData) {
		this.mData = mData;
		this.notifyDataSetChanged();
	}

	/**
	 * Holds the child views of one inflated row.
	 */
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
		public TextView tv_shouhuokc;
		public Button button_del;
	}
}
