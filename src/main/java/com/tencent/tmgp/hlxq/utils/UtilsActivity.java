/*
 * Static helpers that Unity calls for device paths, gallery scanning, the clipboard, signal
 * strength and memory figures. Each helper takes its Context from UnityPlayer.currentActivity, so
 * it can only run once a Unity activity exists. The query helpers catch every Exception and return
 * 0 in that case, so 0 means the value could not be read. notifyScanFile builds its path from
 * getPhotoPath.
 */
package com.tencent.tmgp.hlxq.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.File;
import java.util.List;

public class UtilsActivity extends UnityPlayerNativeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public static String getPhotoPath() {
        Log.i("UtilsActivity", "GetPhotoPath");
        // The trailing slash lets callers append a bare file name, as notifyScanFile does.
        String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        return path;
    }

    public static String getConfigPath() {
        Log.i("UtilsActivity", "getConfigPath");
        // Unlike the photo path, this one has no trailing slash.
        String sDir = Environment.getExternalStorageDirectory().getPath() + "/Celf";
        File destDir = new File(sDir);
        // The result of mkdirs is not used; the directory is checked again only to log. The path
        // is returned even if the directory could not be created.
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        if (!destDir.exists()) {
            Log.i("UtilsActivity", "mkdirs ExternalStorageDirectory failed");
        } else {
            Log.i("UtilsActivity", "mkdirs ExternalStorageDirectory succeed");
        }
        return sDir;
    }

    public static void notifyScanFile(String fileName) {
        Log.i("UtilsActivity", "notifyScanFile");
        // For example, "a.jpg" becomes "<external storage>/DCIM/Camera/a.jpg".
        String path = getPhotoPath() + fileName;
        File file = new File(path);
        Uri localUri = Uri.fromFile(file);
        // This broadcast asks the media scanner to index the file so it shows up in the gallery.
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
        Context mContext = UnityPlayer.currentActivity.getBaseContext();
        mContext.sendBroadcast(localIntent);
    }

    public static void copyTextToClipboard(String data) throws Exception {
        Log.i("UtilsActivity", "copyTextToClipboard");
        Context mContext = UnityPlayer.currentActivity.getBaseContext();
        Looper loop = Looper.myLooper();
        // A Looper is prepared only on a thread that has none, and only that Looper is quit after the
        // clip is set; a thread's own Looper, such as the main one, keeps running.
        if (loop == null) {
            Looper.prepare();
        }
        ClipboardManager clipboard = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // "data" is only the clip's label; the argument is stored as the clip's plain text.
        ClipData textCd = ClipData.newPlainText("data", data);
        clipboard.setPrimaryClip(textCd);

        if (loop == null) Looper.myLooper().quit();
    }

    public static int getNetWorkSign() {
        Log.i("UtilsActivity", "getNetWorkSign");
        Context mContext = UnityPlayer.currentActivity.getBaseContext();

        int Sign = 0;

        try {
            WifiManager wifi_service = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi_service.getConnectionInfo();
            // The Wi-Fi RSSI in dBm, normally negative. If any step throws, 0 is returned instead.
            Sign = wifiInfo.getRssi();
        } catch (Exception ex) {

        }
        return Sign;
    }

    public static long getAvailMem() {
        Context mContext = UnityPlayer.currentActivity.getBaseContext();

        long availMem = 0;

        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // availMem is in bytes. It stays 0 if the service lookup or the query throws.
            availMem = mi.availMem;
        } catch (Exception ex) {

        }

        return availMem;
    }

    public static long getTotalMem() {
        Context mContext = UnityPlayer.currentActivity.getBaseContext();

        long totalMem = 0;

        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // totalMem is in bytes, read from the same kind of MemoryInfo query as getAvailMem.
            totalMem = mi.totalMem;
        } catch (Exception ex) {

        }

        return totalMem;
    }

    /**
     * Suppresses lint's warning about calls that need a newer API level than the minimum, here the
     * cell-info API.
     */
    @SuppressLint("NewApi")
    public static int getDataNetWorkSign() {
        Log.i("UtilsActivity", "getDataNetWorkSign");
        Context mContext = UnityPlayer.currentActivity.getBaseContext();

        int Sign = 0;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // getAllCellInfo can return null, or throw if the permission is missing. Either way
            // the catch below leaves Sign at 0.
            List<CellInfo> infoLists = telephonyManager.getAllCellInfo();
            // Only the first GSM or CDMA entry counts. Other cell types are skipped, so a list
            // with only such entries returns 0.
            for (CellInfo info : infoLists) {
                if (info instanceof CellInfoGsm) {
                    CellInfoGsm cellinfogsm = (CellInfoGsm) info;
                    CellSignalStrengthGsm cellSignalStrengthGsm = cellinfogsm.getCellSignalStrength();
                    Sign = cellSignalStrengthGsm.getDbm();
                    break;
                } else if (info instanceof CellInfoCdma) {

                    CellInfoCdma cellInfoCdma = (CellInfoCdma) info;
                    CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();
                    Sign = cellSignalStrengthCdma.getCdmaDbm();
                    break;
                }
            }
        } catch (Exception ex) {

        }

        return Sign;
    }


}
