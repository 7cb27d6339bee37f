/*
 * Shows the account screen. On every resume it posts the stored user id with a sign to the
 * user-info endpoint and fills in the nickname, remaining balance, user id and rounded photo from
 * the reply. The login/logout button reads a stored login flag. When the flag equals "loaded", a
 * click posts a logout request, stores the returned userid, sign, photo and a "load" flag, then
 * reloads. Otherwise the click starts a WeChat authorization through the IWXAPI that onCreateView
 * registered. One loading dialog is shared by every request and is closed by each reply, each
 * error, or onPause.
 */
package com.evrabex.read.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evrabex.read.R;
import com.evrabex.read.activity.AboutActivity;
import com.evrabex.read.activity.ActivitySearchPay;
import com.evrabex.read.activity.PayActivity;
import com.evrabex.read.base.BaseFragment_;
import com.evrabex.read.bean.Config;
import com.evrabex.read.util.CommonUtil;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用微信进行登录
 */
public class MeFragment extends BaseFragment_ implements View.OnClickListener {

    private View mView;
    private Dialog mDialog;
    private RelativeLayout rl_chongzhi;
    private RelativeLayout rl_payjilu;
    private RelativeLayout rl_my_weixin;

    private RelativeLayout ll_gengxin;
    private RelativeLayout ll_about;
    private Button btn_ok;
    private TextView tv_chongzhi;
    private TextView tv_shudou;
    private TextView tv_username;

    private String userName;
    private String fee;
    private String topUpDian;
    private String userid;
    private ImageView iv_userphoto;
    private String headimgurl;

    private DisplayImageOptions options;


    private IWXAPI mWxApi;

    {
        // Runs at construction, before onCreateView, so options exist for every displayImage call.
        // Photos are cached in memory and on disk, drawn through RoundedBitmapDisplayer with
        // radius 360 so they appear rounded, and decoded as RGB_565, which takes two bytes per
        // pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before setListener, because the listeners attach to the views it looks
        // up. registToWX runs here so that mWxApi exists before any click can reach wxLogin. Data
        // is not loaded here; onResume loads it.
        mView = inflater.inflate(R.layout.fragment_me, null);
        initView();
        setListener();
        registToWX();
        return mView;
    }

    private void getDatas() {
        // The button label is set from the stored flag before the request is sent, so it matches
        // the stored state even if the request fails.
        mDialog.show();
        if ("loaded".equals(SharUtils.getUserId(Config.mContext, Config.HTTP_USER_LOADING))) {
            btn_ok.setText("退出");
        } else {
            btn_ok.setText("登录");
        }

        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        // The sign is computed from the map as it stands, holding only userid, so it must be the
        // last entry put.
        mMap.put("sign", Md5.getMd5(mMap));
        HttpUtilsVolley.post(Config.HTTP_USER_INF, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The dialog is dismissed before parsing, so it closes even when the reply is not
                // valid JSON.
                mDialog.dismiss();
                Log.e("-------", "--------" + response.toString());
                try {
                    JSONObject mJson = new JSONObject(response.toString());
                    userName = mJson.optString("nickname");
                    fee = mJson.optString("fee");
                    topUpDian = mJson.optString("topUpDian");
                    // When the stored photo value is "0", the server's headimgurl is used. Any
                    // other stored value, such as the URL saved by the logout reply, overrides the
                    // server's photo.
                    if ("0".equals(SharUtils.getUserId(Config.mContext, Config.HTTP_USER_IMG))) {
                        headimgurl = mJson.optString("headimgurl");
                    } else {
                        headimgurl = SharUtils.getUserId(Config.mContext, Config.HTTP_USER_IMG);
                    }
                    tv_username.setText(userName);
                    // optString yields "" for a missing key, so a reply without topUpDian shows
                    // "剩余:看点" rather than failing.
                    tv_chongzhi.setText("剩余:" + topUpDian + "看点");
                    tv_shudou.setText("用户ID:" + SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
                    ImageLoader.getInstance().displayImage(headimgurl, iv_userphoto, options);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the labels and photo keep whatever they showed before.
                mDialog.dismiss();
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        }, mMap);

    }

    private void registToWX() {
        mWxApi = WXAPIFactory.createWXAPI(Config.mContext, Config.WEIXIN_APPID, false);
        // Registration with the app id must happen before sendReq in wxLogin.
        mWxApi.registerApp(Config.WEIXIN_APPID);
    }

    private void setListener() {
        rl_chongzhi.setOnClickListener(this);
        rl_my_weixin.setOnClickListener(this);
        rl_payjilu.setOnClickListener(this);
        ll_gengxin.setOnClickListener(this);
        ll_about.setOnClickListener(this);
    }


    private void initView() {
        // The dialog created here is the one getDatas shows on each resume, so onCreateView must
        // have run first.
        mDialog = createLoadingDialog(getActivity(), "正在加载...");
        rl_chongzhi = (RelativeLayout) mView.findViewById(R.id.rl_chongzhi);
        rl_my_weixin = (RelativeLayout) mView.findViewById(R.id.rl_my_weixin);
        rl_payjilu = (RelativeLayout) mView.findViewById(R.id.rl_payjilu);
        ll_gengxin = (RelativeLayout) mView.findViewById(R.id.ll_gengxin);
        ll_about = (RelativeLayout) mView.findViewById(R.id.ll_about);
        btn_ok = (Button) mView.findViewById(R.id.btn_ok);
        // btn_ok gets its listener here instead of in setListener; both paths route clicks to
        // onClick.
        btn_ok.setOnClickListener(this);
        iv_userphoto = (ImageView) mView.findViewById(R.id.iv_userphoto);
        tv_chongzhi = (TextView) mView.findViewById(R.id.tv_chongzhi);
        tv_shudou = (TextView) mView.findViewById(R.id.tv_shudou);
        tv_username = (TextView) mView.findViewById(R.id.tv_username);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_ok:
                // The dialog is shown for both branches. In the WeChat branch it is closed only by
                // wxLogin when the app is missing, or by onPause.
                mDialog.show();
                if ("loaded".equals(SharUtils.getUserId(Config.mContext, Config.HTTP_USER_LOADING))) {//已登录时请求退出
                    HashMap<String, String> mMap_img = new HashMap<String, String>();
                    // Unlike the user-info request, this map carries no sign and sends the device
                    // id as openid.
                    mMap_img.put("appid", "androidapp");
                    mMap_img.put("child_para_id", "1");
                    mMap_img.put("openid", CommonUtil.getDeviceId(getActivity()));
                    HttpUtilsVolley.post(Config.HTTP_USER_TUICHU, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            Log.e("-----", "--");
                            mDialog.dismiss();
                            try {
                                JSONObject Json = new JSONObject(response.toString());
                                // The logout reply carries a profile in the same shape as the
                                // user-info reply, and its values are shown right away.
                                userName = Json.optString("nickname");
                                fee = Json.optString("fee");
                                topUpDian = Json.optString("topUpDian");
                                headimgurl = Json.optString("headimgurl");
                                tv_username.setText(userName);
                                tv_chongzhi.setText("剩余：" + topUpDian + "看点");
                                // The id shown here is still the previously stored one, because
                                // the new userid is saved below. The getDatas call at the end
                                // redraws it with the new id.
                                tv_shudou.setText("用户ID：" + SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));

                                SharUtils.setUserId(Config.mContext, Config.HTTP_USER_ID, Json.optString("userid"));
                                SharUtils.setUserId(Config.mContext, Config.HTTP_USER_KEY, Json.optString("sign"));
                                // "load" differs from "loaded", so the next getDatas labels the
                                // button as login, and the next click goes to wxLogin.
                                SharUtils.setUserId(Config.mContext, Config.HTTP_USER_LOADING, "load");
                                // Saving the photo URL makes later getDatas calls prefer it over
                                // the server's headimgurl, unless it is "0".
                                SharUtils.setUserId(Config.mContext, Config.HTTP_USER_IMG, headimgurl);
                                ImageLoader.getInstance().displayImage(headimgurl, iv_userphoto, options);
                                // getDatas shows the dialog again and re-fetches the profile using
                                // the userid just stored.
                                getDatas();
                            } catch (JSONException e) {
                                // If parsing fails, the dialog is already closed, no toast
                                // appears, and the stored values stay unchanged.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mDialog.dismiss();
                            Toast.makeText(Config.mContext, "退出失败!", Toast.LENGTH_SHORT).show();
                        }
                    }, mMap_img);
                } else {
                    wxLogin();
                }

                break;

            case R.id.rl_chongzhi:
                Intent mIntent = new Intent(getActivity(), PayActivity.class);
                startActivity(mIntent);
                break;

            case R.id.rl_payjilu:
                Intent mIntent_pay = new Intent(getActivity(), ActivitySearchPay.class);
                startActivity(mIntent_pay);
                break;

            case R.id.ll_gengxin:
                // No version check is made; this row always shows the same toast.
                Toast.makeText(getActivity(), "已经是最新版本啦!", Toast.LENGTH_SHORT).show();
                break;

            case R.id.ll_about:
                Intent mIntent_about = new Intent(getActivity(), AboutActivity.class);
                startActivity(mIntent_about);
                break;
            default:
                break;
        }

    }


    /**
     * 发起微信授权登录
     */

    public void wxLogin() {
        // This returns early and dismisses the dialog that onClick showed, since no request will
        // follow.
        if (!mWxApi.isWXAppInstalled()) {
            Toast.makeText(getActivity(), "您还未安装微信客户端。", Toast.LENGTH_SHORT).show();
            mDialog.dismiss();
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks WeChat for access to the user's profile.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // sendReq hands the request to WeChat and returns without waiting. The dialog stays open
        // until onPause dismisses it.
        mWxApi.sendReq(req);
    }


    /**
     * This overrides Fragment.onResume, so the profile and balance are reloaded each time the
     * fragment comes back, for example after returning from the payment screens.
     */
    public void onResume() {
        super.onResume();
        getDatas();
        Log.e("onResume", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause", "onPause");
        // Dismissing here keeps a dialog from a pending request or a WeChat login from lingering
        // once the fragment is paused.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
