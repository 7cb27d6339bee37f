/*
 * Fills a vertical list of second-level categories for classid "14". It posts the stored user id,
 * the classid and a sign to the type endpoint, turns each entry of the reply's result array into a
 * Type_man marked "type", and hands the list to the adapter. A reply code of 1 shows a
 * no-more-data toast instead, and a network error shows a load-failure toast. The loading dialog
 * is closed in both cases.
 */
package com.evrabex.read.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrabex.read.R;
import com.evrabex.read.adapter.MyBook_itemAdapter;
import com.evrabex.read.base.BaseFragment_;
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

public class TypeFragmentMan extends BaseFragment_ {
    private View mView;
    private RecyclerView mRL;
    private Dialog mDialog;
    /**
     * This holds the list from the latest successful reply and is replaced by a new list each
     * time.
     */
    private List<Type_man> types;
    MyBook_itemAdapter mAdapter;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_type_woman, null);
        initView();
        // getDatas runs before setAdapter. This works because Volley delivers the reply later on
        // the main thread, after onCreateView has returned and mAdapter exists.
        getDatas();
        setAdapter();
        return mView;
    }


    private void setAdapter() {
        mAdapter = new MyBook_itemAdapter(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRL.setLayoutManager(manager);
        mRL.setAdapter(mAdapter);
    }

    private void initView() {
        mRL = (RecyclerView) mView.findViewById(R.id.rl_type);
        mDialog = createLoadingDialog(getActivity(), "正在加载...");
    }

    public void getDatas() {

        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        mMap.put("classid", "14");
        // sign is computed over userid and classid, so it must be put after them.
        mMap.put("sign", Md5.getMd5(mMap));
        mDialog.show();
        HttpUtilsVolley.post(Config.HTTP_TYPE, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.e("000pp--ppp---type", "pppp" + response.toString());
                mDialog.dismiss();
                try {
                    // getIntCode reads the reply's code. A code of 1 leaves the list as it was and
                    // only shows a toast.
                    if (JsonBookUtils.getIntCode(response.toString()) == 1) {
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject mJson = new JSONObject(response.toString());
                        JSONArray mJa = mJson.getJSONArray("result");
                        // A fresh list is built on each success, so earlier results are not
                        // appended to.
                        types = new ArrayList<Type_man>();
                        for (int i = 0; i < mJa.length(); i++) {
                            Type_man type_man = new Type_man();
                            JSONObject mjs = mJa.getJSONObject(i);
                            type_man.setId(mjs.optString("twoclassifctionid"));
                            // optString yields "" for a missing key, so trim never sees null; "
                            // text " becomes "text".
                            type_man.setDec(mjs.optString("description").trim());
                            type_man.setImg(mjs.optString("coverUrl"));
                            type_man.setName(mjs.optString("twoclassifctionName"));
                            type_man.setType("type");
                            types.add(type_man);
                        }
                        mAdapter.setmGames(types);
                    }
                } catch (JSONException e) {
                    // A missing or non-array result throws here. The dialog is already closed, no
                    // toast appears, and the adapter keeps its previous list.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the adapter keeps whatever it already had.
                mDialog.dismiss();
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        }, mMap);
    }
}
