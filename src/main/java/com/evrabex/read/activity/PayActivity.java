/*
 * Offers six fixed top-up packages in a grid and hands a tapped package to the payment library.
 * getDatas builds the packages in memory. Tapping one registers a PayTypeCallBack on
 * StartActivity, stores the package text and amount in the Order singleton, then opens
 * StartActivity. If StartActivity calls startWxPay or startAliPay, a signed HTTP_PAY request is
 * sent, and its raw reply is passed to Pay.startPay.
 */
package com.evrabex.read.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bfb.weixin.pay.StartActivity;
import bfb.weixin.pay.bean.Order;
import bfb.weixin.pay.inter.PayTypeCallBack;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrabex.read.R;
import com.evrabex.read.adapter.MyPayAdapter;
import com.evrabex.read.base.BaseActivity_;
import com.evrabex.read.bean.Config;
import com.evrabex.read.bean.Pay;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayActivity extends BaseActivity_ {
    private TextView tv_title;
    private RelativeLayout rl_title;
    private GridView gr_my;
    private MyPayAdapter mAdapter;
    /**
     * Grid positions index into this list, so its order is the grid order.
     */
    private List<Pay> mPays;
    private Dialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
        setAdapter();
        // getDatas calls mAdapter.setmPays, so setAdapter must run first.
        getDatas();

    }

    private void setAdapter() {
        mAdapter = new MyPayAdapter(this);
        gr_my.setAdapter(mAdapter);
    }

    private void initView() {
        mDialog = createLoadingDialog(this, "正在加载...");
        gr_my = (GridView) findViewById(R.id.gv_my);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("书豆充值");
        tv_title.setVisibility(View.VISIBLE);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gr_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The callback is a static setting on StartActivity and is set before that screen
                // starts. It captures position, so each tap replaces the previous package choice.
                StartActivity.setmPayType(new PayTypeCallBack() {
                    @Override
                    public void startWxPay(Activity mActivity) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
                        map.put("body", "小说充值");
                        // "0" here and "1" in startAliPay are the only difference between the two
                        // request bodies.
                        map.put("paytype", "0");
                        // The package's amount string as built in getDatas, for example "30" for
                        // position 0.
                        map.put("fee", mPays.get(position).getMoney());
                        map.put("child_para_id", "1");
                        map.put("mch_app_id", "YOUR_MCH_APP_ID");
                        map.put("mch_app_name", "com.xa.xa");
                        // The MD5 is computed over the seven fields before "sign" is added, so the
                        // signature does not include itself.
                        Log.e("md5", Md5.getMd5(map));
                        map.put("sign", Md5.getMd5(map));
                        HttpUtilsVolley.post(Config.HTTP_PAY, new Response.Listener() {
                            @Override
                            public void onResponse(Object o) {
                                // The reply string goes to the payment library without any parsing
                                // here.
                                bfb.weixin.pay.pay.Pay.startPay(mActivity,o.toString());
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        }, map);
                    }

                    @Override
                    public void startAliPay(Activity mActivity) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
                        map.put("body", "小说充值");
                        map.put("paytype", "1");
                        map.put("fee", mPays.get(position).getMoney());
                        map.put("child_para_id", "1");
                        map.put("mch_app_id", "YOUR_MCH_APP_ID");
                        map.put("mch_app_name", "com.xa.xa");
                        Log.e("md5", Md5.getMd5(map));
                        map.put("sign", Md5.getMd5(map));
                        HttpUtilsVolley.post(Config.HTTP_PAY, new Response.Listener() {
                            @Override
                            public void onResponse(Object o) {
                                // Here mDialog is the activity's loading dialog. In startSearch
                                // the same name refers to the parameter instead.
                                mDialog.dismiss();
                                bfb.weixin.pay.pay.Pay.startPay(mActivity,o.toString());
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        }, map);

                    }

                    @Override
                    public void startSearch(Dialog mDialog) {
                        Log.e("pay result", "pay");
                        // Dismisses the dialog passed in by the caller, not the activity's field,
                        // which the parameter hides.
                        mDialog.dismiss();
                    }
                });
                Order.getInstance().setBody(mPays.get(position).getDou());
                // String concatenation, not arithmetic: "30" becomes "3000" and "108" becomes
                // "10800".
                Order.getInstance().setMoney(mPays.get(position).getMoney() + "00");
                Intent mIntent = new Intent(PayActivity.this, StartActivity.class);
                startActivity(mIntent);


            }
        });

    }
    /**
     * Builds the list locally with no network call. Each Pay holds a display text (dou), an empty
     * url and an amount string (money).
     */
    public void getDatas() {
        mPays = new ArrayList<>();
        Pay mPay = new Pay();
        mPay.setDou("3000看点＋送300看点");
        mPay.setUrl("");
        mPay.setMoney("30");
        Pay mPay1 = new Pay();
        mPay1.setDou("1200看点");
        mPay1.setUrl("");
        mPay1.setMoney("12");
        Pay mPay2 = new Pay();
        mPay2.setDou("5000看点");
        mPay2.setUrl("");
        mPay2.setMoney("50");
        Pay mPay3 = new Pay();
        mPay3.setDou("10800看点");
        mPay3.setUrl("");
        mPay3.setMoney("108");
        Pay mPay4 = new Pay();
        mPay4.setDou("18800看点");
        mPay4.setUrl("");
        mPay4.setMoney("188");
        Pay mPay5 = new Pay();
        mPay5.setDou("28800看点");
        mPay5.setUrl("");
        mPay5.setMoney("288");
        // The add order sets the grid order, with amounts 30, 12, 50, 108, 188, 288. So tapping
        // position 1 charges "12", even though it is listed second.
        mPays.add(mPay);
        mPays.add(mPay1);
        mPays.add(mPay2);
        mPays.add(mPay3);
        mPays.add(mPay4);
        mPays.add(mPay5);
        mAdapter.setmPays(mPays);
    }
}
