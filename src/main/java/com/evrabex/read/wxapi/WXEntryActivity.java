/*
 * Receives WeChat's sign-in answer. onCreate and onNewIntent pass the intent to the SDK, which
 * calls onReq or onResp on this activity. onResp posts a granted code to the login address and, on
 * the success status, stores the returned user id, key, login state and avatar; every path ends by
 * finishing the activity.
 */
package com.evrabex.read.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrabex.read.bean.Config;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.SharUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Where WeChat hands back the sign-in answer. A granted SendAuth answer's code is exchanged with
 * the server for that user's id and key, which are stored with the "loaded" state; a refused or
 * cancelled answer stores nothing.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made with the configured app id before handleIntent, which onNewIntent relies on too.
        mWxApi = WXAPIFactory.createWXAPI(this, Config.WEIXIN_APPID, false);
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A non-OK code or a non-SendAuth answer closes the screen without any request.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("code", ((SendAuth.Resp) resp).code);
        HttpUtilsVolley.post(Config.HTTP_WX_LOGIN, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // Only the success status stores anything; another status leaves the stored
                    // values as they were. The sign value becomes the key Md5 appends to later
                    // signatures.
                    if (Config.status.equals(json.optString("status"))) {
                        SharUtils.setUserId(WXEntryActivity.this, Config.HTTP_USER_ID, json.optString("userid"));
                        SharUtils.setUserId(WXEntryActivity.this, Config.HTTP_USER_KEY, json.optString("sign"));
                        SharUtils.setUserId(WXEntryActivity.this, Config.HTTP_USER_LOADING, "loaded");
                        SharUtils.setUserId(WXEntryActivity.this, Config.HTTP_USER_IMG, json.optString("headimgurl"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a JSON error too, so the screen closes whatever the answer held.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("err ", "err" + error.toString());
                finish();
            }
        }, map);
    }
}
