/*
 * Pager adapter over a prepared list of ImageViews. setImgs supplies the pages and setMlist
 * supplies the banners, and the two are matched by position, so mlist needs an entry for every
 * image position a user can tap.
 */
package com.evrabex.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrabex.read.activity.BookDexActivity;
import com.evrabex.read.bean.TuiJian;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages: one image each; a tapped banner opens BookDexActivity with its book id.
 */
public class ImageAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<ImageView> mImgs;
    private List<TuiJian> mlist;

    public ImageAdapter(Context context) {
        this.mContext = context;
    }

    public void setImgs(ArrayList<ImageView> imgs) {
        this.mImgs = imgs;
        notifyDataSetChanged();
    }

    public void setMlist(List<TuiJian> list) {
        this.mlist = list;
    }

    @Override
    public int getCount() {
        return mImgs == null ? 0 : mImgs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The same ImageView from the list is added each time, so destroyItem must remove it
        // before it can be added again.
        ImageView image = mImgs.get(position);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, BookDexActivity.class);
                // mlist is read when the image is tapped, so a list set later by setMlist still
                // applies.
                mIntent.putExtra("id", mlist.get(position).getBookId());
                mContext.startActivity(mIntent);
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged,
        // so new images from setImgs show up.
        return POSITION_NONE;
    }
}
