/*
 * Bridges the Unity game and Android as the game's activity: static methods called from the game
 * open the album or QR-scanner screens, encode QR images, and query GPS state, permissions, device
 * identifiers and the CPU name. Results, errors and memory-pressure events go back to the game
 * through UnitySendMessage to the "AndroidMessage" object. The static instance set in the
 * constructor is shared state that most static methods depend on, so they must run only after the
 * activity exists. A permission request uses REQUESTCODE_PERMISSION_QRCODE, and
 * onRequestPermissionsResult re-checks the permission through selfPermissionGranted before
 * reporting success or failure.
 */
package com.tencent.tmgp.hlxq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.beacon.event.UserAction;
import com.tencent.tmgp.hlxq.album.AlbumActivity;
import com.tencent.tmgp.hlxq.apollo.ApolloActivity;
import com.tencent.tmgp.hlxq.zxing.PermissionUtil;
import com.tencent.tmgp.hlxq.zxing.QRCodeActivity;
import com.tencent.tmgp.hlxq.zxing.encoding.EncodingUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CelfAndroidPlugin extends ApolloActivity {
    /**
     * Static entry points reach the activity through this field; of them, only hasGPSPermission
     * checks it for null.
     */
    public static CelfAndroidPlugin instance;
    /**
     * Shared by requestPermissions and onRequestPermissionsResult; permission results carrying any
     * other code are ignored.
     */
    public static final int REQUESTCODE_PERMISSION_QRCODE = 10;	//权限请求码

    /**
     * Returns the superclass's static instance field, which this class's own instance field hides;
     * it serves as the Intent context and the permission-request host.
     */
    public static UnityPlayerActivity getBaseActivity(){
        return ApolloActivity.instance;
    }
    /**
     * Stays null until onCreate runs; hasGPSPermission reads it, while isGpsActive fetches its own
     * manager.
     */
    public LocationManager locationManager;
    public CelfAndroidPlugin(){
        instance = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("CelfAndroidPlugin","onCreate");
        super.onCreate(savedInstanceState);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("CelfAndroidPlugin","onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("CelfAndroidPlugin","onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    public void onLowMemory() {
        try {
            Log.i("CelfAndroidPlugin","onLowMemory" );
            // Any exception from the bridge call is swallowed, so a failed message cannot escape
            // the lifecycle callback.
            UnityPlayer.UnitySendMessage("AndroidMessage", "AndroidMessage_OnLowMemory", "0");
        } catch (Exception e) {
        }
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            Log.e("CelfAndroidPlugin","onTrimMemory, level=" + level );
            // The trim level is sent as a decimal string; for example, level 15 arrives as "15".
            UnityPlayer.UnitySendMessage("AndroidMessage", "AndroidMessage_OnTrimMemory", Integer.toString(level));
        } catch(Exception e) {
        }
    }

     /**
     * 打开相册
     */
    public static void openAlbum(int crop_width, int crop_height){
        Log.i("CelfAndroidPlugin", "openAlbum");
        // The crop size is handed over through static fields of AlbumActivity, not intent extras,
        // so it stays set for later launches.
        AlbumActivity.CROP_WIDTH = crop_width;
        AlbumActivity.CROP_HEIGHT = crop_height;
        Intent in = new Intent(getBaseActivity(), AlbumActivity.class);
        // Request code 0 is also used by scanQRCode and navigateToGpsSettings; onActivityResult
        // here only logs and defers to the superclass.
        instance.startActivityForResult(in, 0);
    }

    /**
     * 扫描二维码
     */
    public static void scanQRCode(){
        Log.i("CelfAndroidPlugin", "scanQRCode");

        try {
            Intent in = new Intent(getBaseActivity(), QRCodeActivity.class);
            instance.startActivityForResult(in, 0);
        }catch (Exception ex)
        {
            // A failed launch is reported to the game as an error message carrying the exception
            // text, rather than being thrown.
            UnityPlayer.UnitySendMessage("AndroidMessage","AndroidMessage_OnReceiveError", ex.toString());
        }
    }


    /**
     * 生成二维码
     * @param iReqID: 请求ID，用于协调请求和返回
     * @param Message: 要生成二维码的信息
     * @param width: 二维码的宽度
     * @param height: 二维码的高度
     */
    public static void makeQRCode(int iReqID, String Message, int width, int height){
        Log.i("CelfAndroidPlugin", "makeQRCode");
        try
        {
            Bitmap bmp = EncodingUtils.createQRCode(Message, width, height, null);
            //Output: String
            String res = EncodingUtils.Bitmap2Bytes(bmp);


            // The request id is prefixed with no separator; for example, id 7 and payload "abc"
            // give "7abc", so the receiver has to split the digits from the payload itself.
            String resString = Integer.toString(iReqID) + res;

            UnityPlayer.UnitySendMessage("AndroidMessage","AndroidMessage_OnReceiveQRImage", resString);

        }catch (Exception exc)
        {
            // Any encoding failure is reported through the error channel, so the QR-image callback
            // for this request id never fires.
            UnityPlayer.UnitySendMessage("AndroidMessage","AndroidMessage_OnReceiveError", exc.toString());
        }
    }

    /*
    *打开GPS设置界面
    */
    public static void navigateToGpsSettings() {
        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        // The settings screen returns with request code 0 through onActivityResult, which only
        // logs.
        instance.startActivityForResult(myIntent, 0);
    }

    /*
    *检测GPS是否开启
   */
    public static int isGpsActive() {
        // Looks up a fresh LocationManager, so the result does not depend on onCreate having
        // filled the field; it returns 1 for enabled and 0 otherwise as an int.
        LocationManager locationManager = (LocationManager) instance.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
    }


    public static void DebugLogError(String message){
        // Uses the same error message that scanQRCode and makeQRCode send on failure.
        UnityPlayer.UnitySendMessage("AndroidMessage","AndroidMessage_OnReceiveError", message);
    }

    /*
    *获得应用的targetSdkVersion， 版本号
    */
    private static int getTargetSdkVersion(Context context) {
        Log.i("CelfAndroidPlugin","getTargetSdkVersion");
        // Stays 0 when the package lookup fails, which sends selfPermissionGranted down the
        // PermissionChecker branch.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }


    /**
     * Returns 1 when the permission is granted, 0 when denied, and -1 on devices below M.
     */
    public static int selfPermissionGranted(String permission) {
        Log.i("CelfAndroidPlugin","selfPermissionGranted");
        // Below Android M there are no runtime permissions; -1 is returned.
        int result = -1;

        Context context = CelfAndroidPlugin.getBaseActivity().getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The device check comes first; only then does the app's target SDK choose between the
            // two checking APIs.
            if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            } else {
                // targetSdkVersion < Android M, we have to use
                // PermissionChecker
                result = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            }
        }

        return result;
    }

    public static boolean hasSDCardWirtePermission()
    {
        return PermissionUtil.hasSDCardWirtePermission();
    }

    /*
     * Manifest.permission.RECORD_AUDIO
     */
    public static boolean hasRecordAudioPermission()
    {
        return PermissionUtil.hasRecordPermission();
    }

    public static boolean hasCameraPermission()
    {
        return PermissionUtil.hasCameraPermission();
    }

    /**
     * Reports whether the GPS provider is enabled, using the manager set in onCreate; it yields
     * false when instance is null or onCreate has not run.
     */
    public static boolean hasGPSPermission(){
        boolean hasPermission=false;
        if(instance!=null)
        {
            LocationManager  locationManager  =  instance.locationManager;
            if (locationManager != null)
            {
                 hasPermission   = locationManager .isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
        return hasPermission;
    }

    public static void requestPermissions(String permission) {
        Log.i("CelfAndroidPlugin","requestPermissions");
        // Asks for a single permission under request code 10; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(CelfAndroidPlugin.getBaseActivity(), new String[]{permission}, REQUESTCODE_PERMISSION_QRCODE);
        ActivityCompat.shouldShowRequestPermissionRationale(CelfAndroidPlugin.getBaseActivity(),permission);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("CelfAndroidPlugin","onRequestPermissionsResult");
        // Results with any other request code produce no message to the game.
        if (requestCode == REQUESTCODE_PERMISSION_QRCODE)
        {
            Log.i("CelfAndroidPlugin","requestCode is REQUESTCODE_PERMISSION_QRCODE");
            // An empty permissions array, which the platform delivers when a request is cancelled,
            // is reported as a failure with an empty string.
            if(permissions.length>0) {
                // Below M this is -1: the permission was granted at install, as PermissionUtil reads it.
                int granted=selfPermissionGranted(permissions[0]);
                // Any nonzero value counts as success, so both 1 (granted) and -1 (below M) take
                // this branch.
                if (granted!=0) { // Success
                    Log.i("QRCodeActivity","AndroidMessage_OnRequestPermissionsSuccessed");
                    UnityPlayer.UnitySendMessage("AndroidMessage","AndroidMessage_OnRequestPermissionsSuccessed", permissions[0]);
                } else {
                    Log.i("QRCodeActivity","AndroidMessage_OnRequestPermissionsFailed");
                    UnityPlayer.UnitySendMessage("AndroidMessage","AndroidMessage_OnRequestPermissionsFailed", permissions[0]);
                }
            }else
            {
                Log.i("QRCodeActivity","AndroidMessage_OnRequestPermissionsFailed");
                UnityPlayer.UnitySendMessage("AndroidMessage","AndroidMessage_OnRequestPermissionsFailed", "");
            }
        }
    }
    /*
     * 获取设备的GUID
     */
    public static String getDeviceGUID()
    {
        return UserAction.getQIMEI();
    }

    public static String getXGToken(){
           // Passes the activity as the context, so this throws if instance is still null.
           return  XGPushConfig.getToken(   CelfAndroidPlugin.instance);
    }
    /*
     * 获取设备的的CPU信息
     */
    public static String getCpuName()
    {
        FileReader fr = null;
        BufferedReader reader = null;
        try
        {
            fr = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fr);
            // The first line that names the CPU ("Processor", "model name" or "Hardware") is used;
            // the text after its colon and whitespace is kept, e.g. "Processor\t: ARMv7 rev 1" gives
            // "ARMv7 rev 1". Limit 2 keeps any later colons in the value.
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(":\\s+", 2);
                if (parts.length > 1 && parts[0].trim().matches("Processor|model name|Hardware"))
                    return parts[1];
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }finally {
            // Both the FileReader and the BufferedReader are closed separately, each guarded for
            // null and for its own IOException.
            if(fr != null){
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(reader != null)
            {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when the file cannot be opened or read, or names no CPU.
        return "unknown";
    }
}
