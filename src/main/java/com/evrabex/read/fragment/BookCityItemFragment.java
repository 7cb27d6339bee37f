/*
 * An activity screen that lists book sections for the category in the "type" intent extra, under a
 * recommendation banner in a ViewPager, all inside a pull-to-refresh scroll view. onCreate looks
 * up the views and installs MybookAdapter and ImageAdapter. It then calls getDatas(), which resets
 * paging and sends two MD5-signed POSTs: page 1 of the sections and a page of 6 recommendations.
 * Pull-down repeats getDatas(); pull-up raises page and calls getDatas(int), which appends to the
 * shared types list. Every section response or error hides the shared loading dialog and ends the
 * pull indicator; successful ones also stretch the ListView to the height of all its rows.
 */
package com.evrabex.read.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrabex.read.R;
import com.evrabex.read.adapter.ImageAdapter;
import com.evrabex.read.adapter.MybookAdapter;
import com.evrabex.read.base.BaseActivity_;
import com.evrabex.read.bean.Config;
import com.evrabex.read.bean.TuiJian;
import com.evrabex.read.bean.Type;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.JsonBookUtils;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;
import com.evrabex.read.view.PullToRefreshBase;
import com.evrabex.read.view.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCityItemFragment extends BaseActivity_ {


    /**
     * Sections shown by mAdapter; each first-page load replaces this list and each later page
     * appends to it.
     */
    private List<Type> types = new ArrayList<>();
    private ListView mlv;
    MybookAdapter mAdapter;
    private PullToRefreshScrollView mSv;
    /**
     * The page last asked for: reset to 1 by getDatas(), raised on pull-up and lowered again when
     * that page fails.
     */
    private int page = 1;
    private List<TuiJian> mTuiJians;
    ImageAdapter mImage;
    /**
     * One loading dialog, built in initView and shared by both section loaders.
     */
    private Dialog mDialog;
    private ViewPager mViewPage;
    private RelativeLayout rl_title;//title 固定部分
    private TextView tv_title;

    /**
     * Banner views, one per recommendation, each tagged with its book id.
     */
    private ArrayList<ImageView> imageViews;
    /**
     * Banner images are cached in memory and on disk and decoded as 16-bit RGB_565, which uses
     * half the memory of ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡
            .bitmapConfig(Bitmap.Config.RGB_565) //16位色深
            .build();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frgment_bookcity_item_man);
        // initView has to run first, because setAdapter and getDatas use the views and the loading
        // dialog it looks up.
        initView();
        setListener();
        // The adapters must exist before getDatas, because its listeners hand their results to
        // mAdapter and mImage.
        setAdapter();
        getDatas();
    }

    private void setAdapter() {
        mAdapter = new MybookAdapter(BookCityItemFragment.this);
        mlv.setAdapter(mAdapter);
        mImage = new ImageAdapter(BookCityItemFragment.this);
        mViewPage.setAdapter(mImage);
    }

    private void setListener() {

    }

    private void initView() {

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title bar closes this screen.
                BookCityItemFragment.this.finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        mViewPage = (ViewPager) findViewById(R.id.my_vp);
        mlv = (ListView) findViewById(R.id.my_lv);
        mDialog = createLoadingDialog(BookCityItemFragment.this, "正在加载...");
        mSv = (PullToRefreshScrollView) findViewById(R.id.my_sv);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        mSv.setMode(PullToRefreshBase.Mode.BOTH);
        mSv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //进行刷新
                getDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //加载更多数据
                page++;
                // page already holds the new number here: after a first load it goes from 1 to 2,
                // and page 2 is requested.
                getDatas(page);
            }
        });
    }

    /**
     * Loads the first 10 sections and the recommendation banner. type defaults to 4 when the extra
     * is missing, and only 2 and 3 change the title.
     */
    public void getDatas() {
        // the first page is loaded here, so paging continues from it
        page = 1;
        // The category is sent as customfirstid and also gives the recommendation classify value.
        int type = getIntent().getIntExtra("type", 4);
        if (type == 2) {
            tv_title.setText("男频");
        }
        if (type == 3) {
            tv_title.setText("女频");
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map.put("customfirstid", "" + type);
        // The loading dialog is dismissed by the response or error listener.
        mDialog.show();
        // The first page is always fixed at 1 with 10 sections, whatever the field page held.
        map.put("pageNumber", "1");
        map.put("pageSize", "10");
        Log.e("md5", Md5.getMd5(map));
        // sign is the MD5 of the four fields above, put in last so it does not cover itself.
        map.put("sign", Md5.getMd5(map));
        HttpUtilsVolley.post(Config.HTTP_APP_CITY, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    mDialog.dismiss();
                    mSv.onRefreshComplete();
                    // On code 1 the method stops here, and the list and adapter keep their
                    // previous contents.
                    if (JsonBookUtils.getIntCode(o.toString()) == 1) {//说明没有数据了
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        JSONObject mJo = new JSONObject(o.toString());
                        JSONArray mJa = mJo.getJSONArray("result");
                        // A fresh list replaces the old one, so a pull-down refresh drops any
                        // pages appended earlier.
                        types = new ArrayList<Type>();
                        for (int i = 0; i < mJa.length(); i++) {
                            Type type = new Type();
                            JSONObject mJso = mJa.getJSONObject(i);
                            type.setType_id(mJso.optString("customid"));
                            type.setType_name(mJso.optString("customName"));
                            // getJSONArray throws when booktext is missing, which skips setTypes
                            // and leaves the adapter showing its previous data.
                            JSONArray mbks = mJso.getJSONArray("booktext");
                            type.setmBooks(JsonBookUtils.getJsonGames(mbks));
                            type.setType_type(mJso.optString("bookType"));
                            Log.e("type",type.toString());
                            types.add(type);
                        }
                        // The adapter gets the same list object that later pages append to.
                        mAdapter.setTypes(types);
                        //解决listView在scrolleview中，只显示一行的问题
                        setListViewHeight(mlv);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("book city", o.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure clears both the dialog and the pull indicator; page is left as it is.
                mDialog.dismiss();
                mSv.onRefreshComplete();
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        }, map);
        //获取推荐url
        HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        // Worked values: the default type 4 gives classif 3 and classify "03"; type 2 gives "01".
        int classif = type - 1;
        map1.put("type", "1");
        map1.put("classify", "0" + classif);
        map1.put("pageNumber", "1");
        map1.put("pageSize", "6");
        // This request shows no loading dialog, and its error listener below does nothing, so a
        // failure leaves the banner as it was.
        map1.put("sign", Md5.getMd5(map1));
        HttpUtilsVolley.post(Config.HTTP_TUIJIAN_BOOK, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                //如果返回1代表请求失败 ，则说明没有更多数据了！！
                if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                    // On code 1 the banner stays as it was and only a toast is shown.
                    Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject mJo = new JSONObject(o.toString());
                        JSONArray mJs = mJo.getJSONArray("result");
                        // Both lists are rebuilt on each response rather than extended.
                        mTuiJians = new ArrayList<TuiJian>();
                        imageViews=new ArrayList<ImageView>();
                        for (int i = 0; i < mJs.length(); i++) {
                            TuiJian mT = new TuiJian();
                            // This local mImage hides the ImageAdapter field inside the loop;
                            // after the loop, the name refers to the adapter again.
                            ImageView mImage=new ImageView(BookCityItemFragment.this);
                            mImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            JSONObject mJ = mJs.getJSONObject(i);
                            mT.setBookId(mJ.optInt("bookId"));
                            mT.setTuijianUrl(mJ.optString("tuijianUrl"));
                            // The tag is the boxed int book id; it is 0 when bookId is absent,
                            // since optInt defaults to 0.
                            mImage.setTag(mT.getBookId());
                            ImageLoader.getInstance().displayImage(mT.getTuijianUrl(),mImage, options);
                            imageViews.add(mImage);
                            mTuiJians.add(mT);
                        }
                        // Here mImage is the ImageAdapter field, which receives the new views and
                        // their data together.
                        mImage.setImgs(imageViews);
                        mImage.setMlist(mTuiJians);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, map1);
    }

    /**
     * Appends the next page of 10 sections to types, the list of the last first-page response
     * (empty until one has arrived). The title is not set here.
     */
    public void getDatas(int page) {
        // The parameter page hides the field, so the field is changed below only through
        // BookCityItemFragment.this.
        int type = getIntent().getIntExtra("type", 4);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map.put("customfirstid", "" + type);
        mDialog.show();
        // Unlike getDatas(), the number comes from the caller, e.g. 2 after the first pull-up.
        map.put("pageNumber", "" + page);
        map.put("pageSize", "10");
        Log.e("md5", Md5.getMd5(map));
        map.put("sign", Md5.getMd5(map));
        HttpUtilsVolley.post(Config.HTTP_APP_CITY, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    Log.e("----------", "----------" + o.toString());
                    mDialog.dismiss();
                    mSv.onRefreshComplete();
                    if (JsonBookUtils.getIntCode(o.toString()) == 1) {//说明没有数据了
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        JSONObject mJo = new JSONObject(o.toString());
                        JSONArray mJa = mJo.getJSONArray("result");
                        // Rows are added to the existing types list rather than to a new one, so
                        // earlier pages stay listed.
                        for (int i = 0; i < mJa.length(); i++) {
                            Type type = new Type();
                            JSONObject mJso = mJa.getJSONObject(i);
                            type.setType_id(mJso.optString("customid"));
                            type.setType_name(mJso.optString("customName"));
                            JSONArray mbks = mJso.getJSONArray("booktext");
                            type.setmBooks(JsonBookUtils.getJsonGames(mbks));
                            type.setType_type(mJso.optString("bookType"));
                            Log.e("type",type.toString());
                            types.add(type);
                        }
                        mAdapter.setTypes(types);
                        //解决listView在scrolleview中，只显示一行的问题
                        setListViewHeight(mlv);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("book city", o.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mDialog.dismiss();
                mSv.onRefreshComplete();
                // the failed page is asked for again by the next pull-up
                BookCityItemFragment.this.page--;
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        }, map);
    }

    /**
     * @param listView 在很多情况下，项目常会用ScrollView嵌套ListView显示所有数据，但经
     *                 常会遇到ListView只显示一行的问题。
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter, the height is left unchanged.
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
                // Passing null as convertView asks the adapter for a new row view rather than a
                // recycled one, so every row is created just to be measured.
                View listItem = listAdapter.getView(i, null, listView);
                // 0 is MeasureSpec UNSPECIFIED for both width and height, so each row reports its
                // natural size with no width limit.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The height is the rows plus the gaps between them: 3 rows of 100px with a 2px
            // divider give 300 + 2 × 2 = 304. With no rows, the result is minus one divider
            // height.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // Setting the params requests a new layout, so the ListView shows every row inside the
            // scroll view instead of scrolling by itself.
            listView.setLayoutParams(params);
        }
    }


}
