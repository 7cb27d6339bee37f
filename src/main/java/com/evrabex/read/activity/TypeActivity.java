package com.evrabex.read.activity;

import com.evrabex.read.fragment.TypeFragmentMan;
import com.evrabex.read.fragment.TypeFragmentWoman;

/**
 * Categories: the records screen's two-tab layout with tabs 男生 and 女生.
 */
public class TypeActivity extends ActivitySearchPay {
    @Override
    protected void setFragment() {
        tv_title.setText("分类");
        setmTabHost("男生", new TypeFragmentMan(), 0);
        setmTabHost("女生", new TypeFragmentWoman(), 1);
    }
}
