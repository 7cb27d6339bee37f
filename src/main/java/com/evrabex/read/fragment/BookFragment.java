/*
 * Builds a book home screen with a pager of recommended-book images above a list of book
 * categories, both inside a pull-to-refresh scroll view. onCreateView assigns the views, click
 * handlers and adapters, then getDatas() posts two signed requests: one fills the category list,
 * the other builds one ImageView per recommendation for the pager. Pulling down runs getDatas()
 * again, which resets paging and replaces the category list. Pulling up calls getDatas(int) with
 * the next page number, and its categories are appended to the same list. After each list load the
 * ListView is given an explicit height so all its rows show inside the scroll view.
 */
package com.evrabex.read.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrabex.read.R;
import com.evrabex.read.activity.BangDanActivity;
import com.evrabex.read.activity.SearchActivity;
import com.evrabex.read.activity.TypeActivity;
import com.evrabex.read.adapter.ImageAdapter;
import com.evrabex.read.adapter.MybookAdapter;
import com.evrabex.read.base.BaseFragment_;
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

public class BookFragment extends BaseFragment_ implements View.OnClickListener {

    private View mView;
    private ViewPager mViewPage;
    private LinearLayout ll_type, ll_man, ll_woman, ll_search, ll_bangdan;
    /**
     * Category list shown by mAdapter; getDatas() replaces it with a new list and getDatas(int)
     * appends to the current one.
     */
    private List<Type> types = new ArrayList<>();
    MybookAdapter mAdapter;
    ImageAdapter mImage;
    private ListView mlv;
    private PullToRefreshScrollView mSv;
    private Dialog mDialog;
    /**
     * Images are cached in memory and on disk; RGB_565 uses 2 bytes per pixel instead of the 4 of
     * ARGB_8888, which halves bitmap memory but drops transparency.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Rebuilt on each recommendation response alongside imageViews; entry i of each list comes
     * from result i.
     */
    private List<TuiJian> mTuiJians;
    private ArrayList<ImageView> imageViews;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_bookcity, null);
        // The order matters: setListener, setAdapter and getDatas all use the views and dialog
        // assigned in initView. The adapters must also exist before getDatas, because its
        // responses push data into them.
        initView();
        setListener();
        setAdapter();
        getDatas();
        return mView;
    }

    private void setAdapter() {
        mAdapter = new MybookAdapter(getActivity());
        mlv.setAdapter(mAdapter);
        mImage = new ImageAdapter(getActivity());
        mViewPage.setAdapter(mImage);

    }

    private void setListener() {
        ll_woman.setOnClickListener(this);
        ll_man.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        ll_bangdan.setOnClickListener(this);
        ll_search.setOnClickListener(this);
    }

    private void initView() {
        // The one dialog is reused: each list request shows it, and its response or error listener
        // dismisses it.
        mDialog = createLoadingDialog(getActivity(), "正在加载...");
        mViewPage = (ViewPager) mView.findViewById(R.id.my_vp);
        ll_type = (LinearLayout) mView.findViewById(R.id.ll_type);
        ll_bangdan = (LinearLayout) mView.findViewById(R.id.ll_bangdan);
        ll_man = (LinearLayout) mView.findViewById(R.id.ll_man);
        ll_woman = (LinearLayout) mView.findViewById(R.id.ll_women);
        ll_search= (LinearLayout) mView.findViewById(R.id.ll_search);
        mlv = (ListView) mView.findViewById(R.id.my_lv);
        mSv = (PullToRefreshScrollView) mView.findViewById(R.id.my_sv);
        //设置正在刷新的模式
        mSv.setMode(PullToRefreshBase.Mode.BOTH);
        mSv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getDatas();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Incremented before the request so that page names the page being fetched; after
                // the first load page is 1, so the first pull-up asks for page 2.
                page++;
                getDatas(page);
            }
        });
    }

    /**
     * Last list page requested: set to 1 by getDatas(), raised by each pull-up, and lowered again
     * when getDatas(int) fails.
     */
    private int page;

    @Override
    public void onClick(View v) {
        Intent mIntent;
        // Each handled id starts another screen; ll_man and ll_women use the same target and
        // differ only in the "type" extra, 2 versus 3. Ids not listed are ignored.
        switch (v.getId()) {
            case R.id.ll_search:
                mIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(mIntent);
                break;
            case R.id.ll_man:
                mIntent = new Intent(getActivity(), BookCityItemFragment.class);
                mIntent.putExtra("type", 2);
                startActivity(mIntent);
                break;
            case R.id.ll_women:
                mIntent = new Intent(getActivity(), BookCityItemFragment.class);
                mIntent.putExtra("type", 3);
                startActivity(mIntent);
                break;
            case R.id.ll_type:
                mIntent = new Intent(getActivity(), TypeActivity.class);
                startActivity(mIntent);
                break;
            case R.id.ll_bangdan:
                mIntent = new Intent(getActivity(), BangDanActivity.class);
                startActivity(mIntent);
                break;
        }
    }

    public void getDatas() {
        // the first page is loaded here, so paging continues from it
        page = 1;
        HashMap<String, String> map1 = new HashMap<>();
        // The user id is read through SharUtils on every call, so each request uses whatever value
        // is stored at that moment.
        map1.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map1.put("customfirstid", "1");
        map1.put("pageNumber", "1");
        map1.put("pageSize", "10");

        mDialog.show();
        Log.e("md5", Md5.getMd5(map1));
        // The sign is computed before "sign" itself is in the map, so it covers only the four
        // parameters above; a parameter added after this line would not be part of the signature.
        map1.put("sign", Md5.getMd5(map1));
        HttpUtilsVolley.post(Config.HTTP_APP_CITY, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    mDialog.dismiss();
                    // These run first inside the try, so the dialog and the refresh indicator
                    // still end when parsing later throws a JSONException.
                    mSv.onRefreshComplete();
                    // A code of 1 is treated as no more data: a toast is shown and the adapter
                    // keeps its current rows.
                    if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray mJa = new JSONObject(o.toString()).getJSONArray("result");
                        // A new list is built, so a pull-down drops the categories appended by
                        // earlier pages instead of adding to them.
                        types = new ArrayList<>();
                        for (int i = 0; i < mJa.length(); i++) {
                            Type type = new Type();
                            JSONObject mJso = mJa.getJSONObject(i);
                            type.setType_id(mJso.optString("customid"));
                            type.setType_name(mJso.optString("customName"));
                            // getJSONArray throws when "booktext" is absent, which ends the loop;
                            // setTypes is then skipped and the categories parsed so far are not
                            // shown.
                            JSONArray mbks = mJso.getJSONArray("booktext");
                            type.setmBooks(JsonBookUtils.getJsonGames(mbks));
                            type.setType_type(mJso.optString("bookType"));
                            Log.e("type", type.toString());
                            types.add(type);
                        }
                        mAdapter.setTypes(types);
                        // The list sits inside a scroll view, so its height is set to the total of
                        // its rows to lay all of them out.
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
                // Only the list request controls the dialog; the recommendation request never
                // shows or dismisses it.
                mDialog.dismiss();
                mSv.onRefreshComplete();
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        }, map1);
        // This request is posted right after the first one without waiting, so the two responses
        // can arrive in either order.
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map.put("type", "1");
        map.put("classify", "00");
        map.put("pageNumber", "1");
        // Only the first page with at most six entries is requested, so the pager holds six images
        // at most.
        map.put("pageSize", "6");
        map.put("sign", Md5.getMd5(map));
        HttpUtilsVolley.post(Config.HTTP_TUIJIAN_BOOK, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                Log.e("result --imageview", o.toString());
                if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                    Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject mJso;
                    try {
                        JSONArray mJs = new JSONObject(o.toString()).getJSONArray("result");
                        mTuiJians = new ArrayList<TuiJian>();
                        imageViews = new ArrayList<ImageView>();

                        for (int i = 0; i < mJs.length(); i++) {
                            TuiJian mT = new TuiJian();
                            // This local mImage hides the ImageAdapter field only inside the loop;
                            // after the loop the name refers to the field again.
                            ImageView mImage = new ImageView(getActivity());
                            mImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            mJso = mJs.getJSONObject(i);
                            // optInt yields 0 when "bookId" is absent.
                            mT.setBookId(mJso.optInt("bookId"));
                            mT.setTuijianUrl(mJso.optString("tuijianUrl"));
                            // The book id is stored as the view's tag, so code that holds only the
                            // ImageView can read which book it shows.
                            mImage.setTag(mT.getBookId());
                            // The image loads asynchronously into the view using the cache options
                            // defined above.
                            ImageLoader.getInstance().displayImage(mT.getTuijianUrl(), mImage, options);
                            imageViews.add(mImage);
                            mTuiJians.add(mT);
                        }
                        // The adapter receives the images and the entries together, matched by
                        // index.
                        mImage.setImgs(imageViews);
                        mImage.setMlist(mTuiJians);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // A failed recommendation request shows nothing, and the pager keeps whatever it held
            // before.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, map);

    }

    /**
     * Sends the same list request as getDatas(), but for the given page and without the
     * recommendation request. It leaves the page field to its caller, except for lowering it when
     * the request fails.
     */
    public void getDatas(int page) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map.put("customfirstid", "1");
        map.put("pageNumber", page + "");
        map.put("pageSize", "10");

        mDialog.show();
        Log.e("md5", Md5.getMd5(map));
        // As in getDatas(), the sign is taken before "sign" is added, here covering the requested
        // page number.
        map.put("sign", Md5.getMd5(map));
        HttpUtilsVolley.post(Config.HTTP_APP_CITY, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    mDialog.dismiss();
                    mSv.onRefreshComplete();
                    if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray mJa = new JSONObject(o.toString()).getJSONArray("result");
                        for (int i = 0; i < mJa.length(); i++) {
                            Type type = new Type();
                            JSONObject mJso = mJa.getJSONObject(i);
                            type.setType_id(mJso.optString("customid"));
                            type.setType_name(mJso.optString("customName"));
                            JSONArray mbks = mJso.getJSONArray("booktext");
                            type.setmBooks(JsonBookUtils.getJsonGames(mbks));
                            type.setType_type(mJso.optString("bookType"));
                            Log.e("type", type.toString());
                            // This appends to the list built by the last getDatas() response (empty
                            // until one has arrived).
                            types.add(type);
                        }
                        // The same list object is passed again after appending, so the adapter
                        // receives every page loaded since the last getDatas().
                        mAdapter.setTypes(types);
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
                BookFragment.this.page--;
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        }, map);
    }

    /**
     * Sums the measured heights of all rows plus the dividers between them and sets that as the
     * list's height. With no adapter the height is left unchanged.
     */
    public void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                // Passing null as the recycled view makes the adapter create a new row view for
                // each measurement.
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes MeasureSpec UNSPECIFIED for both dimensions, so each row
                // reports the height it wants without limits from the list.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // With n rows there are n - 1 dividers; for example, three rows of 100 px with a 2 px
            // divider give 300 + 2 × 2 = 304 px.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); // 计算子项之间的分割线
            listView.setLayoutParams(params);
        }

    }
}
