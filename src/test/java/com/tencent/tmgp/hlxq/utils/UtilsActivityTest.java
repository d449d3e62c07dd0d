/*
 * Tests for the static helpers in UtilsActivity, run against Robolectric shadows of the system
 * services. They cover the photo and config paths and the media scan broadcast, clipboard copies
 * from a thread without a Looper and from the main thread, Wi-Fi and cell signal strength, and
 * memory figures. Each test first starts the app, then sets a shadow's state and checks that the
 * helper returns it unchanged.
 */
package com.tencent.tmgp.hlxq.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.tencent.tmgp.hlxq.AppUnderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void pathsAndMediaScan() {
        AppUnderTest.start();
        String external = Environment.getExternalStorageDirectory().getPath();
        // The photo path ends with a slash and the config path does not; the Celf directory
        // already exists on disk after these calls.
        assertEquals(external + "/DCIM/Camera/", UtilsActivity.getPhotoPath());
        assertEquals(external + "/Celf", UtilsActivity.getConfigPath());
        assertTrue(new File(external, "Celf").isDirectory());
        // The name is taken as relative to the photo path: the last broadcast must be a scan
        // intent for the file URI of DCIM/Camera/shot.jpg.
        UtilsActivity.notifyScanFile("shot.jpg");
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(external + "/DCIM/Camera/shot.jpg")), scan.getData());
    }

    @Test
    public void copiesToClipboardFromAThreadWithoutLooper() throws Exception {
        AppUnderTest.start();
        // A new thread has no Looper, as a Unity script thread may not. An exception thrown here
        // only ends the thread; the clipboard check after join is what fails the test.
        Thread unity = new Thread(() -> {
            try {
                UtilsActivity.copyTextToClipboard("invite 42");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        unity.start();
        unity.join();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        UtilsActivity.copyTextToClipboard("invite 43"); // on the main thread, whose Looper must keep running
        assertEquals("invite 43", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void signalAndMemoryFigures() {
        AppUnderTest.start();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-55);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The Wi-Fi RSSI of -55 is returned as is.
        assertEquals(-55, UtilsActivity.getNetWorkSign());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no cell info the result is 0; one GSM cell at -71 dBm gives -71.
        assertEquals(0, UtilsActivity.getDataNetWorkSign());
        CellInfo gsm = CellInfoGsmBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-71).build()).build();
        shadowOf(telephony).setAllCellInfo(Collections.singletonList(gsm));
        assertEquals(-71, UtilsActivity.getDataNetWorkSign());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1L << 30 is 1073741824 bytes (1 GiB) available out of 4 GiB; both figures come back in
        // bytes, unchanged.
        memory.availMem = 1L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(1L << 30, UtilsActivity.getAvailMem());
        assertEquals(4L << 30, UtilsActivity.getTotalMem());
    }
}
