/*
 * RecyclerView adapter for two-line record rows. setmGames swaps in the list and refreshes,
 * onCreateViewHolder inflates item_jilu, and onBindViewHolder copies each item's name and
 * description into the cached views.
 */
package com.evrabex.read.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrabex.read.R;
import com.evrabex.read.bean.Type_man;

import java.util.List;

/**
 * Record rows (chapters bought, top-ups paid): each shows its name and description.
 */
public class MyJiluAdapter extends RecyclerView.Adapter<MyJiluAdapter.ViewHolder> {
    private List<Type_man> mGames;
    private Context mContext;

    public MyJiluAdapter(Context context) {
        this.mContext = context;
    }

    public void setmGames(List<Type_man> games) {
        this.mGames = games;
        // The list is held by reference, not copied, and a null list shows no rows.
        notifyDataSetChanged();
    }

    /**
     * Looks up the two text views once per row view, so binding needs no findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_dec;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_dec = itemView.findViewById(R.id.tv_dec);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params apply.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_jilu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Type_man item = mGames.get(position);
        holder.tv_name.setText(item.getName());
        holder.tv_dec.setText(item.getDec());
    }

    @Override
    public int getItemCount() {
        return mGames == null ? 0 : mGames.size();
    }
}
