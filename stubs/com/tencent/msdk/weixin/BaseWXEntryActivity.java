package com.tencent.msdk.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for MSDK's WeChat sign-in callback activity: it takes the callback intent, logs it and
 * finishes.
 */
public class BaseWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXEntry", "callback: " + getIntent());
        finish();
    }
}
