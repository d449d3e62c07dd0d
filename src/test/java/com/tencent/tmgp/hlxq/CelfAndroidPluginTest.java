/*
 * Robolectric tests for the static entry points that the Unity plugin activity exposes. Each test
 * starts the launcher activity, calls an entry point, then checks the intent it started, the
 * permission it asked for, or the messages logged under the "Unity" tag. The album test steps by
 * hand through pick, crop, cancel and a missing cropper, delivering each result with the request
 * code the activity expects. The permission test feeds request results directly and checks the
 * order of the success and failure messages.
 */
package com.tencent.tmgp.hlxq;

import static com.tencent.tmgp.hlxq.AppUnderTest.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.tencent.tmgp.hlxq.album.AlbumActivity;
import com.tencent.tmgp.hlxq.wxapi.WXEntryActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CelfAndroidPluginTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    @Test
    public void startsAndReachesUnity() {
        CelfAndroidPlugin activity = AppUnderTest.start().get();
        // The static entry points used by the later tests depend on both of these static fields
        // pointing at the started activity.
        assertTrue(CelfAndroidPlugin.instance == activity && UnityPlayer.currentActivity == activity);
        assertNotNull(CelfAndroidPlugin.getXGToken());
        assertNotNull(activity.locationManager);
    }

    @Test
    public void openAlbumSendsCroppedPathAndCancelSendsNothing() {
        AppUnderTest.start();
        // The album activity is built from the very intent the plugin started, so the 300×200
        // request reaches it through that intent's extras.
        CelfAndroidPlugin.openAlbum(300, 200);
        Intent started = shadowOf(CelfAndroidPlugin.instance).getNextStartedActivity();
        ActivityController<AlbumActivity> album = Robolectric.buildActivity(AlbumActivity.class, started).setup();
        Intent pick = shadowOf(album.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Request code 1 carries the pick result; the crop it starts takes its outputX from
        // openAlbum's first argument.
        album.get().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(album.get()).getNextStartedActivity();
        assertEquals(300, crop.getIntExtra("outputX", 0));
        String path = ((Uri) crop.getParcelableExtra("output")).getPath();
        // The crop result (code 3) comes with an empty intent, so the path sent to Unity is the
        // crop's output extra, not the result data.
        album.get().onActivityResult(3, Activity.RESULT_OK, new Intent());
        assertEquals(Collections.singletonList("AndroidMessage.AndroidMessage_OnQcloudFileChoose(" + path + ")"), unityMessages());
        assertTrue(album.get().isFinishing());

        // A cancelled pick finishes the activity and sends nothing; the count stays 1 because
        // ShadowLog still holds the message from the first run.
        ActivityController<AlbumActivity> cancelled = Robolectric.buildActivity(AlbumActivity.class, started).setup();
        cancelled.get().onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.get().isFinishing());
        assertEquals(1, unityMessages().size());

        ActivityController<AlbumActivity> noCropper = Robolectric.buildActivity(AlbumActivity.class, started).setup();
        // checkActivities(true) makes startActivity throw when no activity resolves an intent, so
        // the crop cannot start; the activity must still finish and send no message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        noCropper.get().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertTrue(noCropper.get().isFinishing());
        assertEquals(1, unityMessages().size());
    }

    @Test
    public void gpsFollowsTheProviderAndOpensItsSettings() {
        AppUnderTest.start();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both calls follow the GPS provider's enabled flag here: 0 and false while it is off, 1
        // and true once it is on.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(0, CelfAndroidPlugin.isGpsActive());
        assertFalse(CelfAndroidPlugin.hasGPSPermission());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(1, CelfAndroidPlugin.isGpsActive());
        assertTrue(CelfAndroidPlugin.hasGPSPermission());
        CelfAndroidPlugin.navigateToGpsSettings();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(CelfAndroidPlugin.instance).getNextStartedActivity().getAction());
    }

    @Test
    public void permissionsAreCheckedAndRequestResultsReachUnity() {
        CelfAndroidPlugin activity = AppUnderTest.start().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // selfPermissionGranted returns 0 for the denied camera permission.
        assertEquals(0, CelfAndroidPlugin.selfPermissionGranted(CAMERA));
        assertFalse(CelfAndroidPlugin.hasCameraPermission() || CelfAndroidPlugin.hasRecordAudioPermission());
        assertTrue(CelfAndroidPlugin.hasSDCardWirtePermission());

        CelfAndroidPlugin.requestPermissions(CAMERA);
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 10, denied, sends Failed with the permission name.
        activity.onRequestPermissionsResult(10, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(app).grantPermissions(CAMERA);
        assertTrue(CelfAndroidPlugin.hasCameraPermission());
        // Now granted in both the result and the shadow, so code 10 sends Successed.
        activity.onRequestPermissionsResult(10, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Empty arrays still send a message: Failed with an empty argument.
        activity.onRequestPermissionsResult(10, new String[0], new int[0]);
        // Request code 11 sends nothing; the expected list below has no message for it.
        activity.onRequestPermissionsResult(11, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(app).denyPermissions(CAMERA);
        int sdk = Build.VERSION.SDK_INT;
        // With SDK_INT forced to 22, a granted result sends Successed even though the shadow now
        // denies the camera.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            activity.onRequestPermissionsResult(10, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        } finally {
            // SDK_INT is a static field, so it is restored even if the call throws; later tests
            // would otherwise run as API 22.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Arrays.asList("AndroidMessage.AndroidMessage_OnRequestPermissionsFailed(" + CAMERA + ")",
                "AndroidMessage.AndroidMessage_OnRequestPermissionsSuccessed(" + CAMERA + ")",
                "AndroidMessage.AndroidMessage_OnRequestPermissionsFailed()",
                "AndroidMessage.AndroidMessage_OnRequestPermissionsSuccessed(" + CAMERA + ")"), unityMessages());
    }

    @Test
    public void deviceIdTokenAndCpuName() throws Exception {
        AppUnderTest.start();
        String guid = CelfAndroidPlugin.getDeviceGUID();
        // The GUID must be non-empty and the same on a second call, and the token the same after
        // the activity starts again.
        assertTrue(!guid.isEmpty() && guid.equals(CelfAndroidPlugin.getDeviceGUID()));
        String token = CelfAndroidPlugin.getXGToken();
        AppUnderTest.start();
        assertEquals(token, CelfAndroidPlugin.getXGToken());
        String cpuName = CelfAndroidPlugin.getCpuName();
        assertFalse(cpuName.matches("\\d+")); // not the core index of a "processor : 0" line
        // Robolectric runs on the JVM, so the name is checked against the host machine's
        // /proc/cpuinfo, where it must end a "key: value" line.
        assertTrue(cpuName.equals("unknown") || new String(Files.readAllBytes(Paths.get("/proc/cpuinfo"))).contains(": " + cpuName + "\n"));
    }

    @Test
    public void memoryWarningsAndErrorsReachUnity() {
        CelfAndroidPlugin activity = AppUnderTest.start().get();
        // Low memory is sent as 0; the trim level 15 (TRIM_MEMORY_RUNNING_CRITICAL) is passed
        // through unchanged, and the error text follows both.
        activity.onLowMemory();
        activity.onTrimMemory(15);
        CelfAndroidPlugin.DebugLogError("boom");
        assertEquals(Arrays.asList("AndroidMessage.AndroidMessage_OnLowMemory(0)",
                "AndroidMessage.AndroidMessage_OnTrimMemory(15)",
                "AndroidMessage.AndroidMessage_OnReceiveError(boom)"), unityMessages());
    }

    @Test
    public void idsAreFoundByName() {
        AppUnderTest.start();
        // Names resolve to the generated R values, and an unknown name gives 0 rather than an
        // exception.
        assertEquals(R.layout.activity_capture, MResource.getIdByName("layout", "activity_capture"));
        assertEquals(0, MResource.getIdByName("id", "no_such_id"));
        // After UnitTest.testR, MResource.packageName holds the app's package.
        UnitTest.testR();
        assertEquals("com.tencent.tmgp.hlxq", MResource.packageName);
        assertEquals(R.id.decode, UnitTest.getIdByName("id", "decode"));
        assertEquals(0, UnitTest.getIdByName("id", "no_such_id"));
    }

    @Test
    public void wxEntryTakesTheCallbackAndFinishes() {
        // Given a callback intent with a code extra, the WeChat entry activity is already
        // finishing once setup returns.
        Intent callback = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("code", "1");
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get().isFinishing());
    }
}
