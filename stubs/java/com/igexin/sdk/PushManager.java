/*
 * Stand-in for the push SDK's PushManager (the real SDK is not served): initialize starts the
 * app's push service, which the real SDK would keep fed with pushes.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }
}
