/*
 * Common base for the app's screens: it keeps ActivityCollector's list in step with each screen's
 * lifetime and hands out the shared loading dialog.
 */
package com.evrabex.read.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evrabex.read.activity.ActivityCollector;
import com.evrabex.read.adapter.MybookAdapter;

/**
 * Base of the app's screens: registers each open screen with ActivityCollector.
 */
public class BaseActivity_ extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before the screen is torn down, so ActivityCollector lookups stop finding it.
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    public Dialog createLoadingDialog(Context context, String msg) {
        return MybookAdapter.createLoadingDialog(context, msg);
    }
}
