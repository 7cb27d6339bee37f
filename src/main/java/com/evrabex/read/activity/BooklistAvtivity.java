/*
 * Lists books for one category or ranking, chosen by the "id" and "type" extras of the launching
 * Intent. getDatas() reads those extras, loads page 1 of 10 and replaces mBooks. getDatas(int)
 * reuses the stored id and type to append later pages when EndLessOnScrollListener reports more to
 * load. When type is "bangdan", the request goes to HTTP_HUANYIHUAN with a customid parameter;
 * otherwise it goes to HTTP_TYPE_GENGDUO with twoclassid. Each reply's result object supplies both
 * the screen title (titleName) and the books (booktext).
 */
package com.evrabex.read.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrabex.read.R;
import com.evrabex.read.adapter.BookAdapter;
import com.evrabex.read.base.BaseActivity_;
import com.evrabex.read.bean.Book;
import com.evrabex.read.bean.Config;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.JsonBookUtils;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;
import com.evrabex.read.view.EndLessOnScrollListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooklistAvtivity extends BaseActivity_ {
    private Dialog mDialog;
    private TextView tv_title;
    private RelativeLayout rl_title;
    private RecyclerView mrl;
    LinearLayoutManager manager;
    BookAdapter mAdapter;
    private int i;
    /**
     * Holds no list until a page-1 reply is parsed. getDatas(int) adds to it, so it needs that
     * first reply to have arrived.
     */
    private List<Book> mBooks;
    /**
     * Set by getDatas() from the Intent. getDatas(int) reads these fields and does not look at the
     * Intent again.
     */
    String id;
    String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_item);
        initView();
        setAdapter();
        // Unlike BangDanActivity, the adapter is attached before the first request is sent.
        getDatas();
    }

    private void getDatas() {
        Intent mIntent = getIntent();
        id = mIntent.getStringExtra("id");
        type = mIntent.getStringExtra("type");
        mDialog.show();
        // The literal comes first, so a missing "type" extra (null) takes the twoclassid branch
        // and does not throw.
        if ("bangdan".equals(type)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
            map.put("customid", id);
            map.put("pageNumber", "1");
            map.put("pageSize", "10");
            // Same scheme as the ranking screen: the MD5 covers the four parameters, and the
            // result is added as "sign" afterwards.
            Log.e("md5", Md5.getMd5(map));
            map.put("sign", Md5.getMd5(map));
            HttpUtilsVolley.post(Config.HTTP_HUANYIHUAN, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    Log.e("book type ", "000" + o.toString());
                    mDialog.dismiss();
                    // A code of 1 shows only the no-more-data toast. The title stays as set in
                    // initView, with no text yet.
                    if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONArray mJa;
                            // In this reply, result is an object that holds the heading and the
                            // book array, not a bare array.
                            JSONObject mjs = new JSONObject(o.toString()).getJSONObject("result");
                            tv_title.setText(mjs.optString("titleName"));
                            mJa = mjs.getJSONArray("booktext");
                            // Replaces the list, and this becomes the list that later pages add
                            // to.
                            mBooks = JsonBookUtils.getJsonGames(mJa);
                            mAdapter.setmGames(mBooks);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mDialog.dismiss();
                    Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
                }
            }, map);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
            map.put("twoclassid", id);
            map.put("pageNumber", "1");
            map.put("pageSize", "10");
            Log.e("md5", Md5.getMd5(map));
            map.put("sign", Md5.getMd5(map));
            // Same request shape as the ranking branch, except for the endpoint and the twoclassid
            // key.
            HttpUtilsVolley.post(Config.HTTP_TYPE_GENGDUO, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    Log.e("book type ", "000" + o.toString());
                    mDialog.dismiss();
                    if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONArray mJa;
                            // Parsed the same way as the ranking branch: titleName goes to the
                            // header and booktext is turned into Book objects.
                            JSONObject mj = new JSONObject(o.toString()).getJSONObject("result");
                            tv_title.setText(mj.optString("titleName"));
                            mJa = mj.getJSONArray("booktext");
                            mBooks = JsonBookUtils.getJsonGames(mJa);
                            mAdapter.setmGames(mBooks);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mDialog.dismiss();
                    Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
                }
            }, map);
        }

    }

    /**
     * Called only from the scroll listener. The parameter is sent as pageNumber unchanged, and the
     * class keeps no page counter of its own.
     */
    private void getDatas(int i) {
        mDialog.show();
        // Uses the type and id stored by getDatas(), so this follows the same branch as page 1.
        if ("bangdan".equals(type)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
            map.put("customid", id);
            map.put("pageNumber", i + "");
            map.put("pageSize", "10");
            Log.e("md5", Md5.getMd5(map));
            map.put("sign", Md5.getMd5(map));
            HttpUtilsVolley.post(Config.HTTP_HUANYIHUAN, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    Log.e("book type ", "000" + o.toString());
                    mDialog.dismiss();
                    if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONArray mJa;
                            JSONObject mjs = new JSONObject(o.toString()).getJSONObject("result");
                            // Each page's reply sets the title again, so the last reply that
                            // arrives decides the heading.
                            tv_title.setText(mjs.optString("titleName"));
                            mJa = mjs.getJSONArray("booktext");
                            // Adds to the page-1 list and then hands it over again, so the adapter
                            // always sees every page loaded so far.
                            mBooks.addAll(JsonBookUtils.getJsonGames(mJa));
                            mAdapter.setmGames(mBooks);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mDialog.dismiss();
                    Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
                }
            }, map);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
            map.put("twoclassid", id);
            map.put("pageNumber", i + "");
            map.put("pageSize", "10");
            Log.e("md5", Md5.getMd5(map));
            map.put("sign", Md5.getMd5(map));
            HttpUtilsVolley.post(Config.HTTP_TYPE_GENGDUO, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    Log.e("book type ", "000" + o.toString());
                    mDialog.dismiss();
                    if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONArray mJa;
                            JSONObject mjs = new JSONObject(o.toString()).getJSONObject("result");
                            tv_title.setText(mjs.optString("titleName"));
                            mJa = mjs.getJSONArray("booktext");
                            // Same add-then-hand-over step as the ranking branch.
                            mBooks.addAll(JsonBookUtils.getJsonGames(mJa));
                            mAdapter.setmGames(mBooks);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mDialog.dismiss();
                    // Nothing is lowered here. Any retry of a failed page depends on the
                    // listener's own counter.
                    Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
                }
            }, map);
        }

    }

    private void initView() {
        // Must be set before getDatas(), because SharUtils.getUserId and the Toasts read it.
        Config.mContext = this;
        mrl = (RecyclerView) findViewById(R.id.rl_book);
        this.mDialog = createLoadingDialog(this, "正在加载...");
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The text comes later, from titleName in each reply.
        tv_title.setVisibility(View.VISIBLE);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setAdapter() {
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new BookAdapter(this);
        mrl.setLayoutManager(manager);
        mrl.setAdapter(mAdapter);
        // Any page number passed to onLoadMore goes straight to getDatas(int).
        mrl.addOnScrollListener(new EndLessOnScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage) {
                getDatas(currentPage);
            }
        });
    }
}
