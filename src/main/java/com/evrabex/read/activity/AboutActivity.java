/*
 * Static about screen: it fills in the title, the app name resource and the build's version name
 * from BuildConfig, then closes when the title bar is tapped.
 */
package com.evrabex.read.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrabex.read.BuildConfig;
import com.evrabex.read.R;
import com.evrabex.read.base.BaseActivity_;

/**
 * About: the app's name and version; the title bar goes back.
 */
public class AboutActivity extends BaseActivity_ {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_title)).setText("关于");
        ((TextView) findViewById(R.id.tv_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv_version)).setText("版本 " + BuildConfig.VERSION_NAME);
        // Tapping the title bar finishes this screen, which returns to whichever screen opened it.
        findViewById(R.id.rl_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
