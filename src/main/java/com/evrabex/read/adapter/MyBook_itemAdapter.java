/*
 * Binds category entries (Type_man) to RecyclerView rows with an image, a description and a name,
 * and opens BooklistAvtivity with the entry's id and type when a row is tapped. setmGames keeps
 * the caller's list and redraws every row. Before it is called the list is null and getItemCount
 * reports 0.
 */
package com.evrabex.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrabex.read.R;
import com.evrabex.read.activity.BooklistAvtivity;
import com.evrabex.read.bean.Type_man;

import java.util.List;

public class MyBook_itemAdapter  extends RecyclerView.Adapter<MyBook_itemAdapter.ViewHolder>{
    private List<Type_man> types;
    private Context mContext;

    /**
     * Shared by every row: images are cached in memory and on disk and decoded as RGB_565, which
     * halves bitmap memory compared with ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true) // 加载图片时会在内存中加载缓存
            .cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    public MyBook_itemAdapter(Context context) {
        this.mContext = context;
    }
    /**
     * Requires a non-null list, since its size is logged before notifyDataSetChanged.
     */
    public void setmGames(List<Type_man> types) {
        this.types = types;
        Log.e("mGames adapter",""+types.size());
        notifyDataSetChanged();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder  {
        private  RelativeLayout rl_type_item;
        private  TextView tv_dex ,tv_type;
        private  ImageView iv_type;
        public ViewHolder(View itemView) {
            super(itemView);
            //初始化item控件
            tv_dex =  itemView.findViewById(R.id.tv_dec);
            tv_type =  itemView.findViewById(R.id.tv_type);
            iv_type =  itemView.findViewById(R.id.iv_type);
            rl_type_item = itemView.findViewById(R.id.rl_type_item);

        }
    }
    @Override
    public MyBook_itemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化viewholder
        View  convertView = LayoutInflater.from(mContext).inflate(R.layout.type_item,null);
        MyBook_itemAdapter.ViewHolder viewHolder = new MyBook_itemAdapter.ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyBook_itemAdapter.ViewHolder holder, int position) {
        // Final so that the row's click listener can capture this entry.
        final Type_man games=  types.get(position);
        //更新UI，直接对控件赋值即可
        ImageLoader.getInstance().displayImage(games.getImg(),holder.iv_type,options);
        holder.tv_dex.setText(games.getDec());
        holder.tv_type.setText(games.getName());
        // A new listener is set on every bind, so a recycled row opens the entry it now shows.
        holder.rl_type_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,BooklistAvtivity.class);
                // Both "id" and "type" go to BooklistAvtivity as extras; the type is also logged.
                mIntent.putExtra("id",games.getId());
                mIntent.putExtra("type",games.getType());
                Log.e("type","type"+games.getType());
                mContext.startActivity(mIntent);
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return types == null ?0:types.size();
    }
}
