/*
 * Turns a JSON array of bill detail records into row objects and binds each one to a reused
 * list-item layout showing bill number, date, client, book, price, quantity, my, discount and sy.
 * setData replaces every row and numbers each by its array index, and getView shows that index
 * plus one as the row number. clear empties the list. Rows are held only in memory and are never
 * written anywhere.
 */
package com.almera.pandian.xiaoshouchaxun.zengshumingxi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almera.pandian.R;
import com.almera.util.AutoResizeText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows live in mData, which setData replaces as a whole; getDataList hands out this same list, so
 * changes made through it appear only after notifyDataSetChanged.
 */
public class AdapterSearchZengshuMingxi extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SearchZengshuMingxiRowData> mData;
    DecimalFormat onedecimalFormat = new DecimalFormat("########0.0");
    /**
     * Renders the book price with exactly two decimals and no grouping separator: 12.5 becomes
     * "12.50" and 1234567.891 becomes "1234567.89".
     */
    DecimalFormat twodecimalFormat = new DecimalFormat("########0.00");

    Context context;

    public AdapterSearchZengshuMingxi(   Context context ) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        mData = new ArrayList<>();
    }

    //setting data and refresh interface
    public void setData(JSONArray data) {
        // Clearing first makes each call a replacement rather than an append, and an empty array
        // leaves the list empty.
        mData.clear();

        for (int i = 0; i < data.length(); i++) {
            SearchZengshuMingxiRowData rowData = new SearchZengshuMingxiRowData();
            try {
                JSONObject oj = data.getJSONObject(i);
                // The id is the array index, so it matches the list position.
                rowData.setId(i);
                rowData.setBillNo(oj.getString("单号"));
                rowData.setBillDate(oj.getString("日期"));
                rowData.setClientId(oj.getString("赠书单位编号"));
                rowData.setClientName(oj.getString("单位名称"));
                rowData.setZbh(oj.getString("自编号"));
                rowData.setBookName(oj.getString("书籍名称"));
                rowData.setBookPrice((float) oj.getDouble("定价"));
                rowData.setBuyNumber(oj.getInt("数量"));
                rowData.setMy((float) oj.getDouble("码洋"));
                rowData.setDiscount(oj.getString("折扣"));
                rowData.setSy((float) oj.getDouble("实洋"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mData.add(rowData);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SearchZengshuMingxiRowData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Falls back to 0 when the position is out of range or the lookup throws for any other
        // reason.
        long l = 0;
        try {
            int value = mData.get(position).getId();
            l = value;
        } catch (Exception e) {

        }
        return l;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //General ListView optimization method
        final ViewHolder holder;
        // A new row view is inflated and its text views are looked up once; a recycled view reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_searchpixiaoandtuihuomingxi, null);
            ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            AutoResizeText.resizeText((ViewGroup) convertView);
            convertView.setId(position);
            holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            holder.tv_billno = (TextView) convertView.findViewById(R.id.tv_billno);
            holder.tv_billdate = (TextView) convertView.findViewById(R.id.tv_billdate);
            holder.tv_zbh = (TextView) convertView.findViewById(R.id.tv_zbh);
            holder.tv_clientname = (TextView) convertView.findViewById(R.id.tv_clientname);
            holder.tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
            holder.tv_bookprice = (TextView) convertView.findViewById(R.id.tv_bookprice);
            holder.tv_buynumber = (TextView) convertView.findViewById(R.id.tv_buynumber);
            holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
            holder.tv_my = (TextView) convertView.findViewById(R.id.tv_my);
            holder.tv_sy = (TextView) convertView.findViewById(R.id.tv_sy);
            convertView.setTag(holder);//绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
        }


        // Shows a 1-based row number, so the row with id 0 reads "1".
        holder.tv_id.setText("" + (mData.get(position).getId() + 1));
        holder.tv_billno.setText(mData.get(position).getBillNo());
        holder.tv_billdate.setText(mData.get(position).getBillDate());
        holder.tv_zbh.setText(mData.get(position).getZbh());
        holder.tv_clientname.setText(mData.get(position).getClientName());
        holder.tv_bookname.setText(mData.get(position).getBookName());
        // Only the book price goes through twodecimalFormat; quantity, my, discount and sy use
        // string concatenation, so a float sy of 48 shows as "48.0".
        holder.tv_bookprice.setText(twodecimalFormat.format(mData.get(position).getBookPrice()));
        holder.tv_buynumber.setText(mData.get(position).getBuyNumber() + "");
        holder.tv_my.setText(mData.get(position).getMy() + "");
        holder.tv_discount.setText(mData.get(position).getDiscount() + "");
        holder.tv_sy.setText(mData.get(position).getSy() + "");


        return convertView;
    }

    //清空list
    public void clear() {
        // Empties only the in-memory rows.
        mData.clear();
        notifyDataSetChanged();
    }

    public List<SearchZengshuMingxiRowData> getDataList() {
        return mData;
    }


    public final class ViewHolder {
        public TextView tv_id;
        public TextView tv_zbh;
        public TextView tv_billno;
        public TextView tv_billdate;
        public TextView tv_clientname;
        public TextView tv_bookname;
        public TextView tv_bookprice;
        public TextView tv_buynumber;
        public TextView tv_discount;
        public TextView tv_my;
        public TextView tv_sy;
    }

}
