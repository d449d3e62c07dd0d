/*
 * Hosts a QR scan for Unity. It makes sure the camera permission is granted, starts
 * CaptureActivity, and passes the decoded text or a failure to Unity's "AndroidMessage" object
 * before finishing. onCreate either starts the scan or requests the permission, and
 * onRequestPermissionsResult checks again and either scans or reports failure. In
 * onActivityResult, a child that returns RESULTCODE_ALBUM_QRCODE hands over to PhotoQRActivity
 * under the same request code, so an image chosen there is delivered by the same branch as a
 * camera scan.
 */
package com.tencent.tmgp.hlxq.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.tencent.tmgp.hlxq.photoqr.PhotoQRActivity;
import com.tencent.tmgp.hlxq.zxing.activity.CaptureActivity;
import com.unity3d.player.UnityPlayer;

public class QRCodeActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("QRCodeActivity", "onCreate");
        super.onCreate(savedInstanceState);

        if (selfPermissionGranted(Manifest.permission.CAMERA)) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, REQUESTCODE_READ_QRCODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE_PERMISSION_QRCODE);
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        }
    }

    /**
     * Picks the check from both the device SDK and the app's target SDK. Only when both are M or
     * later does it use Context.checkSelfPermission; otherwise it uses PermissionChecker, which
     * also accounts for permissions revoked through app ops for apps targeting below M.
     */
    public boolean selfPermissionGranted(String permission) {
        // Not granted if the package info cannot be read.
        boolean result = false;
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return result;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // targetSdkVersion >= Android M, we can
            // use Context#checkSelfPermission
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                result = getApplicationContext().checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                result = PermissionChecker.checkSelfPermission(getApplicationContext(), permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        } else {
            result = PermissionChecker.checkSelfPermission(getApplicationContext(), permission)
                    == PermissionChecker.PERMISSION_GRANTED;
        }

        return result;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("QRCodeActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.i("QRCodeActivity", "onRequestPermissionsResult");
        switch (requestCode) {
            case REQUESTCODE_PERMISSION_QRCODE:
                Log.i("QRCodeActivity", "checkSelfPermission");
                // Checks the permission again instead of reading grantResults, so the decision
                // uses the same logic as onCreate.
                if (selfPermissionGranted(Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, REQUESTCODE_READ_QRCODE);
                } else {
                    Log.i("QRCodeActivity", "AndroidMessage_OnReceiveScanQRCodeFailed");
                    // A denied camera permission is reported to Unity with an empty argument
                    // before this activity closes.
                    UnityPlayer.UnitySendMessage("AndroidMessage", "AndroidMessage_OnReceiveScanQRCodeFailed", "");
                    finish();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("QRCodeActivity", "AlbumActivity");
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is tested before the request code, so any child that returns 2 opens the
        // album picker instead of delivering a result.
        if (resultCode == RESULTCODE_ALBUM_QRCODE) {
            Log.i("QRCodeActivity", "Open Album");
            Intent intent = new Intent(this, PhotoQRActivity.class);
            startActivityForResult(intent, REQUESTCODE_READ_QRCODE);
        } else {

            // Every result for this request code finishes the activity. Unity gets a message only
            // when a "result" extra is present, so a cancelled scan sends nothing.
            if (requestCode == REQUESTCODE_READ_QRCODE) {
                try {
                    if (data != null && data.hasExtra("result")) {
                        String qrStr = data.getStringExtra("result");
                        Log.i("QRCodeActivity qrStr", qrStr);
                        UnityPlayer.UnitySendMessage("AndroidMessage", "AndroidMessage_OnReceiveScanQRCodeResult", qrStr);
                        Log.i("UnitySendMessage", "UnitySendMessage end");
                    }
                } catch (Exception e) {
                    Log.e("QRCodeActivity", "get scan result error!", e);
                }
                finish();
            } else if (resultCode == RESULT_OK) {
                if (data == null) {
                    Log.i("QRCodeActivity", "result is null");
                    finish();
                }
            } else {
                Log.i("QRCodeActivity", "result is null");
                finish();
            }
        }
    }

    /**
     * Compared against resultCode, not requestCode, and sent by a child to ask for the album
     * picker.
     */
    public static final int RESULTCODE_ALBUM_QRCODE = 2;
    /**
     * Request code used both for the camera scan and for the album picker.
     */
    public static final int REQUESTCODE_READ_QRCODE = 1;
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    public static final int REQUESTCODE_PERMISSION_QRCODE = 3;

}
