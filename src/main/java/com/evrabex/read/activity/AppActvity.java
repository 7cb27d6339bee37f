/*
 * The user id request runs only when no id is stored, and its success leads into initKey, so the
 * key request runs only once a user id is in storage. initKey's success is the single path to
 * MainActivity. Both requests go through HttpUtilsVolley, and their callbacks report and store
 * results through Config.mContext, which onCreate sets before anything else.
 */
package com.evrabex.read.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.evrabex.read.base.BaseActivity_;
import com.evrabex.read.bean.Config;
import com.evrabex.read.util.CommonUtil;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.MeSever;
import com.evrabex.read.util.SharUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Startup screen with no layout. It ensures a stored user id and key, starts push, then opens
 * MainActivity. When a request fails it says so and closes.
 */
public class AppActvity extends BaseActivity_ {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before any request so that the callbacks, which read and store values
        // through Config.mContext, use this activity.
        Config.mContext = this;
        initData();
    }

    private void initData() {
        initUser();
        //初始化推送
        PushManager.getInstance().initialize(this, MeSever.class);

    }

    public void initUser() {
        String userId = SharUtils.getUserId(this, Config.HTTP_USER_ID);
        // A stored "0" counts as no user yet and triggers registration using the device id. Any
        // other value goes straight to the key request.
        if ("0".equals(userId)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("appid", "androidapp");
            map.put("child_para_id", Config.CONFIG_STATIC);
            map.put("openid", CommonUtil.getDeviceId(this));
            HttpUtilsVolley.post(Config.HTTP_USER_TUICHU,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            Log.e("userid ", "userid " + response.toString());
                            try {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                String status = jsonObject.optString("status");
                                // Only a status equal to Config.status stores the id and moves on.
                                // Any other status, or a JSON error, leaves this layout-less
                                // screen open with nothing further happening.
                                if (Config.status.equals(status)) {
                                    SharUtils.setUserId(Config.mContext, Config.HTTP_USER_ID, jsonObject.optString("userid"));
                                    initKey();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("err ", "err" + error.toString());
                            Toast.makeText(AppActvity.this, "加载失败!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }, map
            );

        } else {
            initKey();
        }
    }

    private void initKey() {
        HashMap<String, String> map1 = new HashMap<>();
        // The id is read back from storage, so on the registration path it is the one that was
        // just saved.
        map1.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        HttpUtilsVolley.post(Config.HTTP_KEY,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        Log.e("key ", "key response received");
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.optString("status");
                            if (Config.status.equals(status)) {
                                // The key is saved with the same setter as the user id, but under
                                // HTTP_USER_KEY.
                                SharUtils.setUserId(Config.mContext, Config.HTTP_USER_KEY, jsonObject.optString("result"));
                                Intent mIntent = new Intent(AppActvity.this, MainActivity.class);
                                // MainActivity starts only here, after both the user id and the
                                // key are stored. Calling finish then removes this screen from the
                                // back stack.
                                startActivity(mIntent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("err ", "err" + error.toString());
                        Toast.makeText(AppActvity.this, "加载失败!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, map1
        );
    }
}
