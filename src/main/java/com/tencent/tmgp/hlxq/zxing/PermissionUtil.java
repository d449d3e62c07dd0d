package com.tencent.tmgp.hlxq.zxing;

import android.Manifest;

import com.tencent.tmgp.hlxq.CelfAndroidPlugin;

/**
 * Whether a runtime permission is granted; below M, where install grants them, always true.
 */
public class PermissionUtil {
    private static boolean granted(String permission) {
        return CelfAndroidPlugin.selfPermissionGranted(permission) != 0;
    }

    public static boolean hasSDCardWirtePermission() {
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasRecordPermission() {
        return granted(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasCameraPermission() {
        return granted(Manifest.permission.CAMERA);
    }
}
