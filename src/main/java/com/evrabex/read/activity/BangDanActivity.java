/*
 * Shows a ranking list in a vertical RecyclerView, loaded from the HTTP_BANGDAN endpoint in pages
 * of 10. onCreate builds the views, sends the page-1 request and then attaches the adapter. Each
 * time scrolling comes to rest, the page field is increased and getDatas(int) appends that page.
 * Both loaders share mBangDans, mAdapter and the loading dialog. A failed request lowers page, so
 * the next scroll stop asks for the same page again.
 */
package com.evrabex.read.activity;

import android.app.Dialog;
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
import com.evrabex.read.adapter.MyBook_itemAdapter;
import com.evrabex.read.base.BaseActivity_;
import com.evrabex.read.bean.Config;
import com.evrabex.read.bean.Type_man;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.JsonBookUtils;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ranking list screen. The first request loads page 1 with 10 entries. Each later scroll stop asks
 * for the next page of 10 and appends it.
 */
public class BangDanActivity extends BaseActivity_ {
    /**
     * Page counter for getDatas(int). It starts at 1 because page 1 comes from getDatas(), so the
     * first scroll-triggered request asks for page 2. A failed request steps it back, so the next
     * scroll asks for the same page again.
     */
    private int page = 1;
    private Dialog mDialog;
    private TextView tv_title;
    private RelativeLayout rl_title;
    private RecyclerView mrl;
    private MyBook_itemAdapter mAdapter;
    /**
     * The list handed to mAdapter. getDatas() replaces it with a new list, and getDatas(int) adds
     * to whichever list is current.
     */
    private List<Type_man> mBangDans = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bangdan);
        initView();
        // The request is sent before setAdapter runs. This only works because the reply callback
        // uses mAdapter after onCreate has returned.
        getDatas();
        setAdapter();
    }

    private void initView() {
        // A static context that SharUtils and the Toasts in the reply callbacks read. Whichever
        // screen ran initView last owns it, since BooklistAvtivity sets it too.
        Config.mContext = this;
        mrl = (RecyclerView) findViewById(R.id.rl_book);
        this.mDialog = createLoadingDialog(this, "正在加载...");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("榜单");
        tv_title.setVisibility(View.VISIBLE);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mrl.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every stop fires a request, wherever the list rests, even at the top. With page
                // at 1, the first stop asks for page 2 and the next asks for page 3.
                if (newState == recyclerView.SCROLL_STATE_IDLE) {
                    page++;
                    getDatas(page);
                }
            }
        });

    }

    private void setAdapter() {
        mAdapter = new MyBook_itemAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mrl.setLayoutManager(manager);
        mrl.setAdapter(mAdapter);
    }

    /**
     * Loads the first page and replaces mBangDans with a fresh list. getDatas(int) appends to that
     * list, so this reply must come first.
     */
    public void getDatas() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map.put("customfirstid", "6");
        map.put("pageNumber", "1");
        map.put("pageSize", "10");
        // The signature is computed from the map before "sign" is put in. The digest therefore
        // covers only userid, customfirstid, pageNumber and pageSize, and adding sign earlier
        // would change it.
        Log.e("md5", Md5.getMd5(map));
        map.put("sign", Md5.getMd5(map));
        // Shown here and dismissed in both the success and error callbacks, so every request shows
        // the dialog once.
        mDialog.show();
        HttpUtilsVolley.post(Config.HTTP_BANGDAN, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                Log.e("bangdan", o.toString());
                mDialog.dismiss();
                // A code of 1 only shows the no-more-data toast. The list and adapter stay as they
                // were.
                if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                    Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject mJs;
                        JSONArray mJson = new JSONObject(o.toString()).getJSONArray("result");
                        // A new list replaces whatever was held, so page 1 never stacks on top of
                        // older entries.
                        mBangDans = new ArrayList<>();
                        for (int i = 0; i < mJson.length(); i++) {
                            mJs = mJson.getJSONObject(i);
                            Type_man mBang = new Type_man();
                            mBang.setImg(mJs.optString("coverUrl"));
                            mBang.setId(mJs.optString("customid"));
                            // The same tag that BooklistAvtivity compares its type extra with to
                            // pick the customid request.
                            mBang.setType("bangdan");
                            mBang.setName(mJs.optString("customName"));
                            mBang.setDec("");
                            mBangDans.add(mBang);
                        }
                        // The adapter gets this list itself. getDatas(int) then adds to it and
                        // passes it again.
                        mAdapter.setmGames(mBangDans);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mDialog.dismiss();
                // Lowers the field, so a failure here also affects which page the next scroll stop
                // requests.
                page--;
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        }, map);
    }
    /**
     * Loads one more page of 10 and appends it to mBangDans, which holds the list from getDatas()
     * (empty if that failed).
     */
    public void getDatas(int page) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map.put("customfirstid", "6");
        // Set from the parameter, so a value of 3 sends "3".
        map.put("pageNumber", page + "");
        map.put("pageSize", "10");
        Log.e("md5", Md5.getMd5(map));
        map.put("sign", Md5.getMd5(map));
        mDialog.show();
        HttpUtilsVolley.post(Config.HTTP_BANGDAN, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                Log.e("bangdan", o.toString());
                mDialog.dismiss();
                if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                    Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject mJs;
                        JSONArray mJson = new JSONObject(o.toString()).getJSONArray("result");
                        for (int i = 0; i < mJson.length(); i++) {
                            mJs = mJson.getJSONObject(i);
                            Type_man mBang = new Type_man();
                            mBang.setImg(mJs.optString("coverUrl"));
                            mBang.setId(mJs.optString("customid"));
                            mBang.setType("bangdan");
                            mBang.setName(mJs.optString("customName"));
                            mBang.setDec("");
                            // Adds the new entries after the ones already held. The same list is
                            // then passed to the adapter again.
                            mBangDans.add(mBang);
                        }
                        mAdapter.setmGames(mBangDans);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mDialog.dismiss();
                // The qualifier is needed because the parameter page hides the field. Without it,
                // only the local copy would drop and the retry would skip a page.
                BangDanActivity.this.page--;
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        }, map);
    }
}
