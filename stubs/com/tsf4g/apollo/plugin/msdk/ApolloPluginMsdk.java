package com.tsf4g.apollo.plugin.msdk;

import android.util.Log;

/** Stand-in for Apollo's MSDK sign-in plug-in: Install() only records that it was installed. */
public class ApolloPluginMsdk {
    public static final ApolloPluginMsdk Instance = new ApolloPluginMsdk();
    public boolean installed;

    public void Install() {
        installed = true;
        Log.i("Apollo", "ApolloPluginMsdk installed");
    }
}
