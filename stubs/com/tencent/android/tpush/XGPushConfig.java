package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the XG push service's settings: the token that registerPush kept, or null. */
public class XGPushConfig {
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xgpush", Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }
}
