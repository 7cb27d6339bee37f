/*
 * Fetches the list from Config.HTTP_CHONGZHI once and shows it in a vertical RecyclerView with
 * dividers. onCreateView builds the views, starts one signed request for page 1 with up to 100
 * records, and then attaches MyJiluAdapter. The response maps each record's notalFee and body into
 * a Type_man and hands the whole list to the adapter; nothing here pages or reloads after that.
 */
package com.evrabex.read.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrabex.read.R;
import com.evrabex.read.adapter.MyJiluAdapter;
import com.evrabex.read.base.BaseFragment_;
import com.evrabex.read.bean.Config;
import com.evrabex.read.bean.Type_man;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.JsonBookUtils;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;
import com.evrabex.read.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChongZhi extends BaseFragment_ {
    private View mView;
    private RecyclerView mRL;
    MyJiluAdapter mAdapter;
    /**
     * Rebuilt from scratch on each successful response and handed whole to the adapter.
     */
    private List<Type_man> types;
    private Dialog mDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_type_woman, null);
        initView();
        // Sent before setAdapter runs. This relies on the response callback arriving after
        // onCreateView returns; otherwise mAdapter would still be null when the response handler
        // calls setmGames.
        getDatas();
        setAdapter();
        return mView;
    }

    /**
     * 设置adapter
     */
    private void setAdapter() {
        mAdapter = new MyJiluAdapter(getActivity());
        // A vertical LinearLayoutManager makes the records one scrolling column.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRL.setLayoutManager(manager);
        mRL.setAdapter(mAdapter);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mRL = (RecyclerView) mView.findViewById(R.id.rl_type);
        mRL.addItemDecoration(new RecycleViewDivider(Config.mContext, LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(R.color.dark_gray)));
        // The dialog must exist before getDatas, which shows it at once.
        mDialog = createLoadingDialog(getActivity(), "正在加载...");
    }

    public void getDatas() {
        HashMap<String, String> map1 = new HashMap<>();
        mDialog.show();
        map1.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map1.put("pageNumber", "1");
        // One request for up to 100 records; there is no later page, so anything beyond that is
        // not shown.
        map1.put("pageSize", "100");
        // The sign covers userid, pageNumber and pageSize because it is computed before it is put
        // into the map.
        map1.put("sign", Md5.getMd5(map1));
        mDialog.show();
        HttpUtilsVolley.post(Config.HTTP_CHONGZHI, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                mDialog.dismiss();
                // A code of 1 shows a toast and leaves the adapter with whatever it held.
                if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                    Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject mJ = new JSONObject(o.toString());
                        JSONArray mJs = mJ.getJSONArray("result");
                        types = new ArrayList<>();
                        for (int i = 0; i < mJs.length(); i++) {
                            JSONObject mJso = mJs.getJSONObject(i);
                            Type_man mtype = new Type_man();
                            // notalFee becomes the row's dec text and body becomes its name text,
                            // both without labels; optString gives an empty string for a missing
                            // key.
                            mtype.setDec(mJso.optString("notalFee"));
                            mtype.setName(mJso.optString("body"));
                            types.add(mtype);
                        }
                        mAdapter.setmGames(types);
                    } catch (JSONException e) {
                        // A parse error leaves the adapter unchanged; the dialog was already
                        // closed at the start of the response.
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
        }, map1);

    }
}
