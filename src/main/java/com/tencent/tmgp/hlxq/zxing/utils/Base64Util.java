package com.tencent.tmgp.hlxq.zxing.utils;

import android.util.Base64;

public class Base64Util {
    /** Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks), as Unity's Convert.FromBase64String reads it. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
