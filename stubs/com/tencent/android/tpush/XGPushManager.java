package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

/** Stand-in for the XG push service: registering makes this device's token and keeps it. */
public class XGPushManager {
    public static void registerPush(Context context) {
        if (XGPushConfig.getToken(context) == null) {
            XGPushConfig.prefs(context).edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }
}
