/*
 * Home screen that hosts three fragment tabs in one FragmentTabHost. Each tab's indicator is a
 * small inflated view holding its label, and setTab lets other code switch tabs by index.
 */
package com.evrabex.read.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.evrabex.read.R;
import com.evrabex.read.base.BaseActivity_;
import com.evrabex.read.bean.Config;
import com.evrabex.read.fragment.BookFragment;
import com.evrabex.read.fragment.Bookcityfragment;
import com.evrabex.read.fragment.MeFragment;

/**
 * The home screen: tabs 书架 (shelf), 书城 (book city) and 我的 (me).
 */
public class MainActivity extends BaseActivity_ {
    private FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.mContext = this;
        setContentView(R.layout.activity_main);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, since the host needs the fragment manager and the
        // container id to place the tab fragments.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        // Tabs take their setTab index from this order; the label 书架 hosts Bookcityfragment and
        // the label 书城 hosts BookFragment.
        addTab("书架", Bookcityfragment.class);
        addTab("书城", BookFragment.class);
        addTab("我的", MeFragment.class);
    }

    private void addTab(String name, Class<?> fragment) {
        // Passing no parent lets the tab widget attach the indicator view itself.
        View view = getLayoutInflater().inflate(R.layout.tab_nitem_view, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(name);
        mTabHost.addTab(mTabHost.newTabSpec(name).setIndicator(view), fragment, null);
    }

    /** Shows tab index: 0 shelf, 1 book city, 2 me. */
    public void setTab(int index) {
        mTabHost.setCurrentTab(index);
    }
}
