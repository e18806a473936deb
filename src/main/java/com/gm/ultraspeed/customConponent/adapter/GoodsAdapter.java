/*
 * Feeds a list of goods entries to an AdapterView, one row per entry, showing two images, a
 * description and a price string. Every getView call inflates a new row and binds it from the
 * entry at that position. When the price text comes out empty, a second text view in the row is
 * shown in its place.
 */
package com.gm.ultraspeed.customConponent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.ultraspeed.R;
import com.gm.ultraspeed.constant.GoodsEntity;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {
    /**
     * May be null; the count is then 0 and getItem returns null.
     */
    List<GoodsEntity> list = null;
    Context context = null;
    LayoutInflater inflater;
    GoodsEntity info;

    public GoodsAdapter(Context context, List<GoodsEntity> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (this.list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.list == null)
            return null;
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the entries
        // themselves.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        view = inflater.inflate(R.layout.item_shop_zhe, null);

        Vinfo vinfo = new Vinfo();
        // Stored in a field, but only this call reads it after the assignment.
        info = list.get(position);
        vinfo.img_dazhe = (ImageView) view.findViewById(R.id.img_dazhe_item_shop);
        vinfo.img_feiji = (ImageView) view.findViewById(R.id.img_item_shop);
        vinfo.tv_days = (TextView) view.findViewById(R.id.tv_days_item_shop);
        vinfo.tv_money = (TextView) view.findViewById(R.id.tv_money_item_shop);
        vinfo.lodingProgressBar = (TextView) view.findViewById(R.id.defalutPrice);

        vinfo.img_dazhe.setBackgroundResource(info.getImg_dazhe());
        vinfo.tv_days.setText(info.getGoodDiscription());
        vinfo.tv_money.setText(info.getGoodsPriceString());
        vinfo.img_feiji.setBackgroundResource(info.getImg_feiji());
        // Tests the text as set on the view rather than the entry: an empty price shows the other
        // view, and any other price hides it while keeping its space, since it is INVISIBLE rather
        // than GONE.
        if (vinfo.tv_money.getText().length() > 0) {
            vinfo.lodingProgressBar.setVisibility(View.INVISIBLE);
        } else {
            vinfo.lodingProgressBar.setVisibility(View.VISIBLE);
        }


        return view;
    }

    /**
     * Holds the row's views for the length of one getView call; it is not attached to the row.
     */
    class Vinfo {
        ImageView img_dazhe = null;
        ImageView img_feiji = null;
        TextView tv_money = null;
        TextView tv_days = null;

        TextView lodingProgressBar;
    }
}
