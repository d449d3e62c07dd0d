package com.tencent.upload.log;

import android.util.Log;

/** Stand-in for the upload client's logger: writes to android.util.Log. */
public class UploadLog {
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
