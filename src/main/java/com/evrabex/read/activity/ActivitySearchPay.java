/*
 * Hosts two fragment tabs, consumption records and recharge records, in a FragmentTabHost below a
 * title bar that closes the screen when tapped. onCreate sets up the tab host first and then adds
 * the tabs, each with its own inflated label view.
 */
package com.evrabex.read.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrabex.read.R;
import com.evrabex.read.bean.Config;
import com.evrabex.read.fragment.FragmentChongZhi;
import com.evrabex.read.fragment.FragmentXiaoFei;

public class ActivitySearchPay extends FragmentActivity {
    private FragmentTabHost mTabHost;
    private RelativeLayout rl_title;
    protected TextView tv_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);
        initView();
        // This must follow initView, because tabs can be added only after setup has given the host
        // its fragment manager and content container.
        setFragment();
    }

    protected void setFragment() {
        setmTabHost("消费记录", new FragmentXiaoFei(), 0);
        setmTabHost("充值记录", new FragmentChongZhi(), 1);
    }

    private void initView() {
        Config.mContext = this;
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("记录");
        tv_title.setVisibility(View.VISIBLE);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setmTabHost(String name, Fragment mFragment, int max) {
        TabHost.TabSpec mTab = mTabHost.newTabSpec(name).setIndicator(getTabItemView(name));
        // Only the fragment's class is passed, so the tab host builds its own instance from it and
        // the object created in setFragment is not shown. The name also serves as the tab tag, so
        // each tab needs a distinct name.
        mTabHost.addTab(mTab, mFragment.getClass(), null);
    }

    /**
     * 给TabHost添加标签
     */
    public View getTabItemView(String s) {
        // 给Tabhost添加选项
        View view = getLayoutInflater().inflate(R.layout.tab_nitem_view, null);
        // The lookup runs inside the inflated tab view, so it finds the tab's own label and not
        // the activity title that shares the same id.
        TextView mTv = (TextView) view.findViewById(R.id.tv_title);
        /******************设置显示文字******************/
        mTv.setText(s);
        return view;
    }


}
