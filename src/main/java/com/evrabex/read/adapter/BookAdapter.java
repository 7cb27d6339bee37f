/*
 * Binds a list of Book items to RecyclerView rows that show cover, description, author and name,
 * and opens BookDexActivity with the book id when a row is tapped. The list is null until
 * setmGames is called, so getItemCount reports 0 until then. setmGames keeps the caller's list by
 * reference and redraws every row.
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
import com.evrabex.read.activity.BookDexActivity;
import com.evrabex.read.bean.Book;

import java.util.List;

public class BookAdapter  extends RecyclerView.Adapter<BookAdapter.ViewHolder>{
    private List<Book> mBook;
    private Context mContext;

    /**
     * One options object serves every cover: images are cached in memory and on disk and decoded
     * as RGB_565, which takes 2 bytes per pixel instead of the 4 of ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true) // 加载图片时会在内存中加载缓存
            .cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    public BookAdapter(Context context) {
        this.mContext = context;
    }
    /**
     * The list must not be null, because its size is logged before the redraw.
     */
    public void setmGames(List<Book> types) {
        this.mBook = types;
        Log.e("mGames adapter",""+types.size());
        notifyDataSetChanged();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder  {
        private  RelativeLayout rl_type_item;
        private  TextView tv_dex ,tv_type ,tv_name ,tv_aur;
        private  ImageView iv_type;
        public ViewHolder(View itemView) {
            super(itemView);
            //初始化item控件
            tv_dex =  itemView.findViewById(R.id.tv_book_dec);
            tv_name =  itemView.findViewById(R.id.tv_book_name);
            tv_aur =  itemView.findViewById(R.id.tv_book_author);
            iv_type =  itemView.findViewById(R.id.iv_book_img);
            rl_type_item = itemView.findViewById(R.id.rl_book);

        }
    }
    @Override
    public BookAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化viewholder
        View  convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_item_book,null);
        BookAdapter.ViewHolder viewHolder = new BookAdapter.ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BookAdapter.ViewHolder holder, int position) {
        // Final so that the click listener created below captures this row's book.
        final Book games=  mBook.get(position);
        //更新UI，直接对控件赋值即可
        ImageLoader.getInstance().displayImage(games.getBook_img(),holder.iv_type,options);
        holder.tv_dex.setText(games.getBook_dex());
        holder.tv_aur.setText(games.getBook_aur());
        holder.tv_name.setText(games.getBook_name());
        // A new listener is set on each bind, so a recycled row opens the book now bound to it,
        // not the one it showed before.
        holder.rl_type_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,BookDexActivity.class);
                mIntent.putExtra("id",games.getBook_id());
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
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return mBook == null ?0:mBook.size();
    }
}
