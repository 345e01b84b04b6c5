/*
 * Keeps an editable in-memory list of order rows behind a list view and mirrors the changes to
 * cached preferences under the key "zhengdingdan". addNew merges rows that share a book id,
 * updateNumeric recomputes one row's amounts from a new quantity, and delete removes a row after
 * its delete button's confirmation dialog. Each of these refreshes the view and then saves the
 * whole list as JSON, while clear removes the cached copy. Each row's id is kept equal to its list
 * position; updateNumeric relies on this to find the row, and getView shows the id as a 1-based
 * number.
 */
package com.almera.pandian.zhengdingdan;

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
import com.almera.pandian.zhengdingdan.buffer.ZhengdingObjectToJson;
import com.almera.util.AutoResizeText;
import com.almera.util.MyUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterZhengding   extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ZhengdingRowData> mData;

    /**
     * Returns the live list rather than a copy, so edits made through it need notifyDataSetChanged
     * and are not written to the cache.
     */
    public List<ZhengdingRowData> getmData() {
        return mData;
    }

    /**
     * Adopts the caller's list object and refreshes the view without saving or renumbering. The
     * ids in that list must equal their positions for updateNumeric to find the right row.
     */
    public void setmData(List<ZhengdingRowData> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    DecimalFormat onedecimalFormat = new DecimalFormat("########0.0");
    DecimalFormat twodecimalFormat = new DecimalFormat("########0.00");
    Context context;
    /**
     * Receives each row just before delete removes it.
     */
    ZhengdingRowDataDeleteListener rowDataDeleteListener;
    public AdapterZhengding(   Context context,ZhengdingRowDataDeleteListener rowDataDeleteListener ) {
        mInflater = LayoutInflater.from(context);
        this.context = context ;
        this.rowDataDeleteListener = rowDataDeleteListener ;
        mData=new ArrayList<>();
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ZhengdingRowData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the position is out of range.
        long id = 0;
        try {
            id = mData.get(position).getId();
        }catch (Exception e){

        }
        return id;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //General ListView optimization method
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_pixiao, null);
            ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            AutoResizeText.resizeText((ViewGroup) convertView);
            convertView.setId(position);
            holder.tv_id=convertView.findViewById(R.id.tv_id);
            holder.tv_isbn=convertView.findViewById(R.id.tv_isbn);
            holder.tv_bookname=convertView.findViewById(R.id.tv_bookname);
            holder.tv_bookprice=convertView.findViewById(R.id.tv_bookprice);
            holder.tv_buynumber=convertView.findViewById(R.id.tv_buynumber);
            holder.tv_sellprice=convertView.findViewById(R.id.tv_sellprice);
            holder.tv_selldiscount=convertView.findViewById(R.id.tv_selldiscount);
            holder.tv_my=convertView.findViewById(R.id.tv_my);
            holder.tv_sy=convertView.findViewById(R.id.tv_sy);
            holder.tv_kc=convertView.findViewById(R.id.tv_kc);
            holder.button_del=convertView.findViewById(R.id.button_del);
            // The listener is attached once per inflated view and reads the row position from the
            // button's tag when clicked.
            holder.button_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the row currently bound to this (possibly recycled) view
                    final int rowPosition = (Integer) v.getTag();
                    // The dialog shows the book name; only the positive button deletes, and the
                    // negative one does nothing.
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
            convertView.setTag(holder);//绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
        }

    // Refreshed on every bind so that a recycled row's delete button points at its current
    // position.
    holder.button_del.setTag(position);
    holder.tv_id.setText(""+(mData.get(position).getId()+1));
    holder.tv_isbn.setText(mData.get(position).getIsbn());
    holder.tv_bookname.setText(mData.get(position).getBookname());
    holder.tv_bookprice.setText(twodecimalFormat.format(mData.get(position).getBookprice()));
    holder.tv_buynumber.setText(mData.get(position).getBuynumber()+"");
    holder.tv_sellprice.setText(twodecimalFormat.format(mData.get(position).getSellprice()));
    // A selldiscount of exactly 1 shows an empty label; any other value shows sy as a whole
    // percentage of my.
    if(mData.get(position).getSelldiscount()==1) {
        holder.tv_selldiscount.setText("");
    }else {

        // The cast truncates: sy 68.5 over my 100 gives 68.5, shown as "(68折)".
        holder.tv_selldiscount.setText("(" + (int)((mData.get(position).getSy() / mData.get(position).getMy()) * 100) + "折)");
    }
    holder.tv_my.setText(mData.get(position).getMy()+"");
    holder.tv_sy.setText(mData.get(position).getSy()+"");
    holder.tv_kc.setText(mData.get(position).getKc()+"");



        return convertView;
    }

    /**
     * Treats id as a list index, which holds because ids are kept equal to positions. my is the
     * book price times the quantity, rounded to two decimals by formatting and parsing back.
     */
    public void updateNumeric(long id, int newNumeric,float discount,float sellprice){
        ZhengdingRowData rowData = mData.get((int) id);
        rowData.setBuynumber(newNumeric);
        rowData.setDiscount(discount);
        rowData.setSellprice((sellprice));
        rowData.setMy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowData.getBookprice()*newNumeric)));
        // A nonzero sell price gives sy as sell price times quantity; otherwise sy is discount
        // times my. With price 20, quantity 3, sell price 0 and discount 0.8, my is 60.00 and sy
        // is 48.00.
        if(rowData.getSellprice()!=0) {
            rowData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowData.getSellprice() * newNumeric)));
        }else {
            rowData.setSy(Float.parseFloat(MyUtils.twodecimalFormat.format(rowData.getDiscount()* rowData.getMy())));
        }
        // Splits the quantity into whole packages and loose copies; a package size of 0 gives 0
        // and 0. For 25 copies with a package of 10, this gives 2, 5 and "2+5(10)".
        int curRealBao = rowData.getBookpackage() == 0 ? 0 : newNumeric / rowData.getBookpackage();
        int curRealCe = rowData.getBookpackage() == 0 ? 0 : newNumeric % rowData.getBookpackage();
        rowData.setRealbao(curRealBao);
        rowData.setRealce(curRealCe);
        rowData.setBaoche(curRealBao + "+" + curRealCe + "(" + rowData.getBookpackage() + ")");

        notifyDataSetChanged();
        // Saves the whole list rather than only this row, so the cached bill matches the list
        // after the edit.
        CacheSharedPreferences.saveBillList(context, "zhengdingdan", ZhengdingObjectToJson.listToJson(mData));
    }
    /**
     * Rows with the same book id are merged. Only quantity, my and sy are added together, and the
     * package split is recomputed from the merged quantity; every other field keeps the existing
     * row's value.
     */
    public void addNew(ZhengdingRowData mRowData){

        ZhengdingRowData tOldRowData = null;
        for (int i = 0; i <mData.size() ; i++) {

            // Rows are matched by bookid through equals, and the break means at most one existing
            // row is merged.
            if(mData.get(i).getBookid().equals(mRowData.getBookid())){
                tOldRowData = mData.get(i);
                //只要书籍的数量 码洋 实洋
                mData.get(i).setBuynumber(mRowData.getBuynumber()+tOldRowData.getBuynumber());
                mData.get(i).setMy(mRowData.getMy()+tOldRowData.getMy());
                mData.get(i).setSy(mRowData.getSy()+tOldRowData.getSy());
                int bao = tOldRowData.getBookpackage();
                tOldRowData.setRealbao(bao == 0 ? 0 : tOldRowData.getBuynumber() / bao);
                tOldRowData.setRealce(bao == 0 ? 0 : tOldRowData.getBuynumber() % bao);
                tOldRowData.setBaoche(tOldRowData.getRealbao() + "+" + tOldRowData.getRealce() + "(" + bao + ")");
                break;
            }
        }
        // With no match, the new row goes at the end with an id equal to its index there.
        if(tOldRowData==null) {
            mRowData.setId(mData.size());
            mData.add(mRowData);
        }
        notifyDataSetChanged();
        CacheSharedPreferences.saveBillList(context, "zhengdingdan", ZhengdingObjectToJson.listToJson(mData));

    }

    /**
     * The listener sees the row before it is removed. Any exception aborts the rest and shows a
     * failure toast, so the success toast appears only after a full delete and save.
     */
    public void delete(int position){
        try {
            rowDataDeleteListener.onShowRowDataDeleted(mData.get(position));
            mData.remove(position);
            // Renumbers the rows after the removed one so ids stay equal to positions: deleting
            // index 1 of four rows turns the old ids 2 and 3 into 1 and 2.
            for (int i = position; i < mData.size(); i++) {
                mData.get(i).setId(i);
            }
            notifyDataSetChanged();
            CacheSharedPreferences.saveBillList(context, "zhengdingdan", ZhengdingObjectToJson.listToJson(mData));
            Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
        }
    }

    //清空list
    public void clear(){
        mData.clear();
        notifyDataSetChanged();
        // Removes the cached bill instead of saving an empty list.
        CacheSharedPreferences.deleteBillList(context, "zhengdingdan");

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
        public TextView tv_kc;
        public Button button_del;
    }


}
