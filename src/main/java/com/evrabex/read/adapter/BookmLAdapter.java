/*
 * Binds a book's chapters (Mulu items) to RecyclerView rows and opens ReadActivity at the tapped
 * chapter. setmGames stores the chapters and builds mString, the chapter names in the same order.
 * A tap packs the book id and name, the chosen chapter id and name, and that name list into a
 * BookList, which is passed as the "bookList" extra. Before the new reader starts, any
 * ReadActivity that ActivityCollector still tracks is finished; after it starts, the host Activity
 * is finished too.
 */
package com.evrabex.read.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evrabex.read.R;
import com.evrabex.read.ReadActivity;
import com.evrabex.read.activity.ActivityCollector;
import com.evrabex.read.bean.Mulu;
import com.evrabex.read.db.BookList;

import java.util.ArrayList;
import java.util.List;

public class BookmLAdapter extends RecyclerView.Adapter<BookmLAdapter.ViewHolder> {
    private List<Mulu> mMulu;
    /**
     * Chapter names in chapter order, rebuilt by each non-null setmGames call. A null list leaves
     * the old names here while the count drops to 0.
     */
    private List<String> mString;
    private Activity mContext;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true) // 加载图片时会在内存中加载缓存
            .cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public BookmLAdapter(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException; the tap handler
        // needs it to call finish().
        this.mContext = (Activity) context;
    }

    public void setmGames(List<Mulu> mMulu) {
        this.mMulu = mMulu;
        if (mMulu != null) {
            mString = new ArrayList<>();
            for (int i = 0; i < mMulu.size(); i++) {
                mString.add(mMulu.get(i).getChapterName());
            }
        }
        notifyDataSetChanged();

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rl_type_item;
        private TextView tv_mulu_name;
        private ImageView iv_pay;

        public ViewHolder(View itemView) {
            super(itemView);
            //初始化item控件
            tv_mulu_name = itemView.findViewById(R.id.tv_name);
            rl_type_item = itemView.findViewById(R.id.rl_book_mulu);
            iv_pay = itemView.findViewById(R.id.iv_pay);
        }
    }

    @Override
    public BookmLAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化viewholder
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_book_ml_item, null);
        BookmLAdapter.ViewHolder viewHolder = new BookmLAdapter.ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BookmLAdapter.ViewHolder holder, int position) {
        // The level is checked with "0".equals, which is null-safe. Level "0" shows black text
        // without the pay icon, while any other level, null included, shows the icon and grey
        // text. Both branches set visibility and color because holders are reused.
        final Mulu mulu = mMulu.get(position);
        //更新UI，直接对控件赋值即可

        if ("0".equals(mulu.getLevel())) {
            holder.iv_pay.setVisibility(View.GONE);
            holder.tv_mulu_name.setText(mulu.getChapterName());
            holder.tv_mulu_name.setTextColor(Color.BLACK);
        } else {
            holder.iv_pay.setVisibility(View.VISIBLE);
            holder.tv_mulu_name.setText(mulu.getChapterName());
            holder.tv_mulu_name.setTextColor(0xFFAAAAAA);
        }
        holder.rl_type_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, ReadActivity.class);
                BookList mBook = new BookList();
                mBook.setId(mulu.getBookid());
                mBook.setBookname(mulu.getBookName());
                mBook.setCharsetId(mulu.getChapterid());
                mBook.setCharset(mulu.getChapterName());
                // Every row hands over the same mString, which holds the names of all chapters,
                // not just this one.
                mBook.setCharsetList(mString);
                mIntent.putExtra("int", mulu.getIsAdd());
                mIntent.putExtra("bookList", mBook);
                // Any running ReadActivity is finished first, so only the newly started one
                // remains.
                if (ActivityCollector.isActivityExist(ReadActivity.class)){
                    ReadActivity readActivity = ActivityCollector.getActivity(ReadActivity.class);
                    readActivity.finish();
                }
                mContext.startActivity(mIntent);
                // Finishing the chapter list after startActivity removes it from the back stack,
                // so Back from the reader does not return here.
                mContext.finish();
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mMulu == null ? 0 : mMulu.size();
    }
}
