/*
 * Grid adapter for top-up tiers that reuses the item_jilu row layout. setmPays swaps in the list,
 * and getView fills each row with the tier's amount and its price in yuan.
 */
package com.evrabex.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrabex.read.R;
import com.evrabex.read.bean.Pay;

import java.util.List;

/**
 * Top-up tiers of the pay grid: the 看点 each gives and its price.
 */
public class MyPayAdapter extends BaseAdapter {
    private Context mContext;
    private List<Pay> mPays;

    public MyPayAdapter(Context context) {
        this.mContext = context;
    }

    public void setmPays(List<Pay> pays) {
        this.mPays = pays;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPays == null ? 0 : mPays.size();
    }

    @Override
    public Object getItem(int position) {
        return mPays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; only a missing row is inflated, and both text
        // views are looked up again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_jilu, parent, false);
        }
        Pay pay = mPays.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(pay.getDou());
        ((TextView) convertView.findViewById(R.id.tv_dec)).setText("￥" + pay.getMoney());
        return convertView;
    }
}
