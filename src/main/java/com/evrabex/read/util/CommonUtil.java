package com.evrabex.read.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class CommonUtil {
    private static final String DEVICE_ID = "device_id";

    /**
     * The device's ANDROID_ID, or where it is unset a random id made once and stored, so the
     * same device always sends the same id.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = SharUtils.getUserId(context, DEVICE_ID);
        if ("0".equals(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            SharUtils.setUserId(context, DEVICE_ID, id);
        }
        return id;
    }
}
