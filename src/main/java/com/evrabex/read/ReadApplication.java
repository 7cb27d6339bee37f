package com.evrabex.read;

import android.app.Application;

import com.evrabex.read.util.HttpUtilsVolley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image loader and the request queue once, before any screen.
 */
public class ReadApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        HttpUtilsVolley.init(this);
    }
}
