package com.tencent.rtmp;

import android.os.Bundle;

/** Stand-in for the streaming SDK's API: keeps the capture state and logs push events. */
public class TXRtmpApi
{
    private static final String TAG = "TXRtmpApi";
    private static boolean videoCaptureState = false;

    public static synchronized void setVideoCaptureState(boolean state)
    {
        videoCaptureState = state;
        TXLog.i(TAG, "videoCaptureState=" + videoCaptureState);
    }

    public static void onPushEvent(String event, boolean error, int code, Bundle bundle)
    {
        TXLog.i(TAG, event + " error=" + error + " code=" + code + " " + bundle.getString("EVT_DESCRIPTION"));
    }
}
