package com.tsf4g.apollo;

import android.util.Log;

import com.tsf4g.apollo.plugin.msdk.ApolloPlatformInfo;
import com.unity3d.player.UnityPlayerActivity;

/** Stand-in for the Apollo game framework's player activity: it keeps the platform info. */
public class ApolloPlayerActivity extends UnityPlayerActivity {
    protected ApolloPlatformInfo appInfo;

    public void setAppInfo(ApolloPlatformInfo info) {
        appInfo = info;
        Log.i("Apollo", "setAppInfo qqAppId=" + info.qqAppId + ", wxAppId=" + info.wxAppId);
    }
}
