/*
 * Backs a ListView of bill rows held in an in-memory list, binding each row's ISBN, name, prices,
 * count, amounts and stock, with a delete button that asks for confirmation first. addNew merges
 * rows that share a bookid, updateNumeric recomputes one row's amounts and package split, and
 * delete removes a row and renumbers the rest. Every change calls notifyDataSetChanged and then
 * writes the whole list as JSON to the cache under "PIXIAO", which clear deletes. addNew and
 * delete keep each row's id equal to its index, and updateNumeric relies on this by using the id
 * as an index.
 */
package com.almera.pandian.pixiao;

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
import com.almera.pandian.pixiao.buffer.PixiaoObjectToJson;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterPixiao extends BaseAdapter {
    private LayoutInflater mInflater;
    Context context;
    PixiaoRowDataDeleteListener rowDataDeleteListener;
    DecimalFormat onedecimalFormat = new DecimalFormat("########0.0");
    /**
     * Always prints at least two decimals, e.g. 12.5 becomes "12.50".
     */
    DecimalFormat twodecimalFormat = new DecimalFormat("########0.00");
    private List<PixiaoRowData> mData;

    public AdapterPixiao(Context context, PixiaoRowDataDeleteListener listener) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.rowDataDeleteListener = listener;
        mData = new ArrayList<PixiaoRowData>();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PixiaoRowData getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // An out-of-range index or failing lookup yields id 0 instead of an exception.
        long result = 0;
        try {
            result = mData.get(i).getId();
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public View getView(final int position, View convertView, android.view.ViewGroup parent) {
        ViewHolder holder;

        // Views are inflated and bound to a holder only once; recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.listview_item_pixiao, null);
            ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            AutoResizeText.resizeText((ViewGroup) convertView);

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
            holder.tv_kc = (TextView) convertView.findViewById(R.id.tv_kc);
            holder.button_del = (Button) convertView.findViewById(R.id.button_del);

            // The click listener is attached once per inflated view, so it cannot capture position
            // and reads it from the button tag instead.
            holder.button_del.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // the row is read from the tag because recycled views show other rows
                    final int rowPosition = (Integer) v.getTag();
                    new AlertDialog.Builder(context).setTitle(R.string.app_name)
                            .setMessage("真要删除？\n\n" + mData.get(rowPosition).getBookname()).setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive answer deletes; the negative answer just closes
                            // the dialog.
                            delete(rowPosition);
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on every bind, so the shared listener always sees the position this view
        // currently shows.
        holder.button_del.setTag(position);

        // Ids start at 0, so the shown row number is id + 1.
        holder.tv_id.setText("" + (mData.get(position).getId() + 1));
        holder.tv_isbn.setText(mData.get(position).getIsbn());
        holder.tv_bookname.setText(mData.get(position).getBookname());
        holder.tv_bookprice.setText(twodecimalFormat.format(mData.get(position).getBookprice()));
        holder.tv_buynumber.setText("" + mData.get(position).getBuynumber());
        holder.tv_sellprice.setText(twodecimalFormat.format(mData.get(position).getSellprice()));
        // A discount of exactly 1.0 shows nothing; otherwise the shown figure comes from sy / my,
        // not from the stored discount, truncated to an int: sy 45 and my 60 give 0.75 × 100 =
        // "(75折)". A my of 0 gives a float Infinity or NaN, which the cast turns into
        // Integer.MAX_VALUE or 0.
        if (mData.get(position).getSelldiscount() == 1.0f) {
            holder.tv_selldiscount.setText("");
        } else {
            holder.tv_selldiscount.setText("(" + (int) (mData.get(position).getSy() / mData.get(position).getMy() * 100) + "折)");
        }
        holder.tv_my.setText("" + mData.get(position).getMy());
        holder.tv_sy.setText("" + mData.get(position).getSy());
        holder.tv_kc.setText("" + mData.get(position).getKc());

        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs only when a view is inflated.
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
        public Button button_del;
    }

    public void updateNumeric(long id, int newNumeric, float discount, float sellprice) {

        // The id is used as the list index and cast to int, so it must equal the row's position.
        PixiaoRowData pixiaoRowData = mData.get((int) id);
        pixiaoRowData.setBuynumber(newNumeric);
        pixiaoRowData.setDiscount(discount);
        pixiaoRowData.setSellprice(sellprice);
        // my is bookprice × count, rendered through MyUtils.twodecimalFormat and parsed back to a
        // float, e.g. price 12.5 × 3 copies gives 37.5.
        pixiaoRowData.setMy(Float.parseFloat(MyUtils.twodecimalFormat.format(pixiaoRowData.getBookprice() * newNumeric)));

        // A sellprice of 0 means no fixed price, so sy falls back to discount × my: discount 0.8
        // with my 37.5 gives 30.0.
        if (pixiaoRowData.getSellprice() != 0.0f) {
            pixiaoRowData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(pixiaoRowData.getSellprice() * newNumeric)));
        } else {
            pixiaoRowData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(pixiaoRowData.getDiscount() * pixiaoRowData.getMy())));
        }

        // Splits the count into whole packages and loose copies; a bookpackage of 0 gives 0 and 0. A
        // count of 23 with a package of 10 gives "2+3(10)".
        int currRealBao = pixiaoRowData.getBookpackage() == 0 ? 0 : newNumeric / pixiaoRowData.getBookpackage();
        int currRealCe = pixiaoRowData.getBookpackage() == 0 ? 0 : newNumeric % pixiaoRowData.getBookpackage();
        pixiaoRowData.setRealbao(currRealBao);
        pixiaoRowData.setRealce(currRealCe);
        pixiaoRowData.setBaoche(currRealBao + "+" + currRealCe + "(" + pixiaoRowData.getBookpackage() + ")");
        // The cache is overwritten with the full list on each change, so it always mirrors mData.
        notifyDataSetChanged();
        //将数据保存到缓存
        CacheSharedPreferences.saveBillList(context, "PIXIAO", PixiaoObjectToJson.listToJson(mData));
    }

    public void addNew(PixiaoRowData pixiaoRowData) {
        boolean isPresent = false;
        PixiaoRowData pixiaoRowDataMod = null;
        for (int i = 0; i < mData.size(); i++) {
            // Rows with the same bookid are merged: count, my and sy are summed into the existing
            // row, which keeps its id and splits the new count into packages, and the argument is
            // dropped.
            if (mData.get(i).getBookid().equals(pixiaoRowData.getBookid())) {
                pixiaoRowDataMod = mData.get(i);
                mData.get(i).setBuynumber(
                        pixiaoRowData.getBuynumber() + pixiaoRowDataMod.getBuynumber());
                // my and sy are summed as given rather than recomputed from price, so each added
                // row keeps its own amounts.
                mData.get(i).setMy(pixiaoRowData.getMy() + pixiaoRowDataMod.getMy());
                mData.get(i).setSy(pixiaoRowData.getSy() + pixiaoRowDataMod.getSy());
                int bookPackage = pixiaoRowDataMod.getBookpackage();
                // With a bookPackage of 0 the split is not recomputed, and the row keeps its old
                // realbao, realce and baoche.
                if (bookPackage != 0) {
                    // pixiaoRowDataMod is the same object as mData.get(i), so this reads the count
                    // already summed: 8 existing plus 15 new with a package of 10 gives "2+3(10)".
                    int count = pixiaoRowDataMod.getBuynumber();
                    pixiaoRowDataMod.setRealbao(count / bookPackage);
                    pixiaoRowDataMod.setRealce(count % bookPackage);
                    pixiaoRowDataMod.setBaoche(count / bookPackage + "+" + count % bookPackage + "(" + bookPackage + ")");
                }

                isPresent = true;
                break;
            }
        }

        if (!isPresent) {
            // The new row's id is the current size, which is its index once it is appended.
            pixiaoRowData.setId(mData.size());
            mData.add(pixiaoRowData);
        }

        notifyDataSetChanged();
        //将数据保存到缓存
        CacheSharedPreferences.saveBillList(context, "PIXIAO", PixiaoObjectToJson.listToJson(mData));
    }

    public void delete(int position) {
        try {
            // The listener gets the row before it is removed.
            rowDataDeleteListener.onShowRowDataDeleted(mData.get(position));

            mData.remove(position);
            // Later rows shift down, so their ids are reset to their new indexes: deleting index 1
            // of ids 0–3 leaves ids 0, 1, 2.
            for (int i = position; i < mData.size(); i++) {
                mData.get(i).setId(i);
            }
            notifyDataSetChanged();
            //将数据保存到缓存
            CacheSharedPreferences.saveBillList(context, "PIXIAO", PixiaoObjectToJson.listToJson(mData));

            // Any exception, such as an out-of-range position, ends the method silently, skipping
            // the remaining steps and the toast.
            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public void clear() {
        // The cache entry is deleted rather than saved as an empty list.
        mData.clear();
        notifyDataSetChanged();
        //清除缓存的数据
        CacheSharedPreferences.deleteBillList(context, "PIXIAO");
    }

    public List<PixiaoRowData> getmData() {
        // Returns the live list, so changes made through it skip notifyDataSetChanged and the
        // cache save.
        return mData;
    }

    public void setmData(List<PixiaoRowData> mData) {
        // The list is adopted as given: ids are not renumbered and nothing is written to the
        // cache.
        this.mData = mData;
        notifyDataSetChanged();
    }
}
