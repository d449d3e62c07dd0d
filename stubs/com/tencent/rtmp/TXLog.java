package com.tencent.rtmp;

import android.util.Log;

/** Stand-in for the streaming SDK's logger: writes to android.util.Log. */
public class TXLog
{
    public static void e(String tag, String message)
    {
        Log.e(tag, message);
    }

    public static void i(String tag, String message)
    {
        Log.i(tag, message);
    }
}
