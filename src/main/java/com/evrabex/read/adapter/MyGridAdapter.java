/*
 * Fills a grid of the user's books on MainActivity, with one cover and name per cell. A Book whose
 * id is 0 becomes an "add book" cell that switches MainActivity to tab 1. For any other book, a
 * tap opens BookDexActivity, a long press reveals the delete mark, and tapping the mark posts type
 * "1" with the book id to HTTP_ADD_BOOK. When that request succeeds, the book is removed from
 * mBooks and the grid redraws. The constructor casts the context to MainActivity, and setTab is
 * called on it.
 */
package com.evrabex.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrabex.read.R;
import com.evrabex.read.activity.BookDexActivity;
import com.evrabex.read.activity.MainActivity;
import com.evrabex.read.bean.Book;
import com.evrabex.read.bean.Config;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.JsonBookUtils;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;

import java.util.HashMap;
import java.util.List;

public class MyGridAdapter extends BaseAdapter {
    private MainActivity mContext;
    private List<Book> mBooks;
    private static final String EXTRA_BOOK = "bookList";
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true) // 加载图片时会在内存中加载缓存
            .cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public MyGridAdapter(Context context) {
        // Any context that is not a MainActivity throws ClassCastException here.
        this.mContext = (MainActivity) context;
    }

    /**
     * The list is kept by reference, so a successful delete also removes the book from the
     * caller's list.
     */
    public void setmBooks(List<Book> mBooks) {
        this.mBooks = mBooks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        if (mBooks != null) {
            Log.e("mbooks", "" + mBooks.size());
            return mBooks.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is reused, so the delete mark is hidden and every listener is set again on each
     * call to match the current position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        Log.e("position", "" + position);
        // On first use a cell is inflated and its views are stored in a ViewHolder set as the
        // view's tag. Reused cells read that holder back instead of calling findViewById again.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bookcity_item, null);
            mViewHolder.iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
            mViewHolder.iv_dele = (ImageView) convertView.findViewById(R.id.iv_dele);
            mViewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_name);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final Book mBook = mBooks.get(position);
        mViewHolder.iv_dele.setVisibility(View.GONE);
        // Id 0 marks the placeholder cell rather than a real book.
        if (mBook.getBook_id() == 0) {
            mViewHolder.iv_book.setImageResource(R.drawable.icon_add_book);
            mViewHolder.tv_book_name.setText("添加书籍");
            mViewHolder.iv_book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.setTab(1);
                }
            });
            // A reused cell may still hold a book's long-press and delete listeners, so they are
            // cleared here.
            mViewHolder.iv_book.setOnLongClickListener(null);
            mViewHolder.iv_dele.setOnClickListener(null);
        } else {
            ImageLoader.getInstance().displayImage(mBook.getBook_img(), mViewHolder.iv_book, options);
            mViewHolder.tv_book_name.setText(mBook.getBook_name().toString().trim());
            // Final copy of this cell's holder, so the listeners below act on the delete mark of
            // this cell.
            final ViewHolder holder = mViewHolder;
            mViewHolder.iv_book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the delete mark shows, a tap only hides it; a second tap then opens
                    // the book details.
                    if (holder.iv_dele.getVisibility() == View.VISIBLE) {
                        holder.iv_dele.setVisibility(View.GONE);
                    } else {
                        Intent mIntent = new Intent(mContext, BookDexActivity.class);
                        mIntent.putExtra("id", mBook.getBook_id());
                        mContext.startActivity(mIntent);
                    }
                }
            });
            mViewHolder.iv_book.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    holder.iv_dele.setVisibility(View.VISIBLE);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
            mViewHolder.iv_dele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
                    Log.e("user id", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
                    map.put("type", "1");
                    map.put("bookid", mBook.getBook_id() + "");
                    Log.e("md5", Md5.getMd5(map));
                    // The sign is an Md5 over userid, type "1" and bookid, added last so it is not
                    // hashed into itself.
                    map.put("sign", Md5.getMd5(map));
                    HttpUtilsVolley.post(Config.HTTP_ADD_BOOK, new Response.Listener() {
                        @Override
                        public void onResponse(Object o) {
                            Log.e("bangdan", o.toString());
                            // A getIntCode result of 1 counts as a failed delete: only a toast is
                            // shown, and the book stays in the grid.
                            if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                                Toast.makeText(Config.mContext, "删除失败!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Config.mContext, "删除成功!", Toast.LENGTH_SHORT).show();
                                holder.iv_dele.setVisibility(View.GONE);
                                // remove(Object) drops the first element equal to mBook, and
                                // notifyDataSetChanged then redraws the grid with one fewer cell.
                                mBooks.remove(mBook);
                                notifyDataSetChanged();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network errors give the same failure toast and leave both the delete
                            // mark and the list unchanged.
                            Toast.makeText(Config.mContext, "删除失败!", Toast.LENGTH_SHORT).show();
                        }
                    }, map);
                }
            });

        }

        return convertView;
    }

    class ViewHolder {
        private ImageView iv_book, iv_dele;
        private TextView tv_book_name;
    }


}
