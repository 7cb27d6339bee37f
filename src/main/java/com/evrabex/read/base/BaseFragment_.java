/*
 * Common base for tab pages; it gives them the same loading dialog helper from MybookAdapter that
 * BaseActivity_ uses.
 */
package com.evrabex.read.base;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.evrabex.read.adapter.MybookAdapter;

/**
 * Base of the app's tab pages.
 */
public class BaseFragment_ extends Fragment {
    public Dialog createLoadingDialog(Context context, String msg) {
        return MybookAdapter.createLoadingDialog(context, msg);
    }
}
