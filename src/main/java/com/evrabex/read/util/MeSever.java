package com.evrabex.read.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service push is started with (PushManager.initialize); it keeps running to receive pushes.
 */
public class MeSever extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
