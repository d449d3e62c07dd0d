/*
 * These tests go through the real activity chain: the plugin starts QRCodeActivity, which starts
 * CaptureActivity or PhotoQRActivity. Each child is built from the intent its parent started for a
 * result, and its result is handed back with receiveResult, as Android would deliver it. Camera
 * frames are NV21 buffers sent through ShadowCamera's preview callback, and album photos are files
 * returned as the picked URI, which the shadowed getBitmap reads. Every controller built is torn
 * down after the test, and the outcome is read from the last Unity message.
 */
package com.tencent.tmgp.hlxq.zxing;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.tencent.tmgp.hlxq.*;
import com.tencent.tmgp.hlxq.photoqr.PhotoQRActivity;
import com.tencent.tmgp.hlxq.zxing.activity.CaptureActivity;
import com.tencent.tmgp.hlxq.zxing.encoding.EncodingUtils;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Make a QR code, then read it back through the camera or as a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QRCodeTest.PickedPhoto.class)
public class QRCodeTest {
    /** Robolectric's getBitmap gives a blank bitmap; this reads the picked file as Android did up to 9. */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedPhoto {
        /**
         * Replaces the MediaStore call with a plain decode of the URI's stream; BitmapFactory
         * returns null for bytes it cannot decode.
         */
        @Implementation
        protected static Bitmap getBitmap(android.content.ContentResolver cr, Uri uri) throws IOException {
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    static final String TO_UNITY = "AndroidMessage.AndroidMessage_OnReceive";
    /**
     * Every controller next builds, in start order: index 0 is the QR activity and index 1 the
     * capture or album activity.
     */
    final List<ActivityController<?>> started = new ArrayList<>();
    CelfAndroidPlugin plugin;

    @Before public void start() {
        plugin = AppUnderTest.start().get();
        // Camera 0 must be registered for the capture activity to open a camera, and the
        // permission is granted so it does not ask first.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(plugin.getApplication()).grantPermissions(CAMERA);
    }

    @After public void stop() {
        // Pausing and destroying each activity lets it release the camera and the other resources
        // it holds.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    String last() {
        List<String> all = AppUnderTest.unityMessages();
        // Throws if Unity has not been sent any message yet.
        return all.get(all.size() - 1);
    }

    /** The activity `from` started for a result, as Android would run it. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next intent started for a result, checks that it targets the expected class,
        // builds the activity from it and records the controller for teardown.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    void back(Activity to, Activity from) {
        assertTrue(from.isFinishing());
        // Passing the child's own launch intent lets the shadow match it to the request code that
        // started the child.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The JPEG bytes that makeQRCode sends to Unity after the request id. */
    byte[] makeQRCode(String text, int width, int height) {
        // Request id 7. The payload starts right after the 9 characters of "QRImage(7" and ends
        // before the closing parenthesis; it must be plain Base64.
        CelfAndroidPlugin.makeQRCode(7, text, width, height);
        String made = last();
        assertTrue(made, made.startsWith(TO_UNITY + "QRImage(7"));
        return Base64.getDecoder().decode(made.substring(TO_UNITY.length() + 9, made.length() - 1));
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, so the decoders are tested on lossy images.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test public void madeCodeIsReadByTheCamera() throws Exception {
        byte[] made = makeQRCode("hello qr", 240, 200);
        Bitmap code = BitmapFactory.decodeByteArray(made, 0, made.length);
        assertEquals(240, code.getWidth());
        assertEquals(200, code.getHeight());

        CelfAndroidPlugin.scanQRCode();
        QRCodeActivity qr = next(plugin, QRCodeActivity.class);
        CaptureActivity capture = next(qr, CaptureActivity.class);
        SurfaceView view = capture.findViewById(R.id.capture_preview);
        // Robolectric never creates the preview surface on its own, so each registered callback is
        // told it exists; this is what opens the camera.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(view.getHolder());
        ShadowCamera camera = shadowOf(capture.getCameraManager().getCamera());
        Rect crop = capture.getCropRect();
        // The frames below are 640×480, so the crop rectangle must lie inside that area and be
        // non-empty.
        assertTrue(crop.toString(), new Rect(0, 0, 640, 480).contains(crop) && !crop.isEmpty());

        // NV21: a white Y plane, the code's luminance in the middle of the marked area.
        byte[] blank = new byte[640 * 480 * 3 / 2];
        // 640*480*3/2 = 460800 bytes; only the first 307200, the Y plane, are set to 255, and the
        // chroma bytes stay 0.
        Arrays.fill(blank, 0, 640 * 480, (byte) 255);
        byte[] frame = blank.clone();
        // The code's top-left corner goes at (centerX − 120, centerY − 100), half of 240×200, so
        // the code is centred on the crop. The red channel stands in for the luminance.
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 240; x++)
                frame[(crop.centerY() - 100 + y) * 640 + crop.centerX() - 120 + x] = (byte) Color.red(code.getPixel(x, y));
        // A frame with no code; the decoder must then ask for another.
        camera.invokePreviewCallback(blank);
        // Up to 500 rounds of sleep, main looper idle and a fresh frame, until decoding finishes
        // the capture activity.
        for (int i = 0; i < 500 && !capture.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
            camera.invokePreviewCallback(frame);
        }
        back(qr, capture);
        assertEquals(TO_UNITY + "ScanQRCodeResult(hello qr)", last());
        assertTrue(qr.isFinishing());
        // Index 1 is the capture activity; destroying it must release the camera.
        started.remove(1).pause().stop().destroy();
        assertTrue(camera.isReleased());
    }

    @Test public void refusedCameraFails() {
        shadowOf(plugin.getApplication()).denyPermissions(CAMERA);
        CelfAndroidPlugin.scanQRCode();
        QRCodeActivity qr = next(plugin, QRCodeActivity.class);
        assertEquals(CAMERA, shadowOf(qr).getLastRequestedPermission().requestedPermissions[0]);
        // A result of -1 (PERMISSION_DENIED) must send ScanQRCodeFailed and finish the QR
        // activity.
        qr.onRequestPermissionsResult(QRCodeActivity.REQUESTCODE_PERMISSION_QRCODE, new String[]{CAMERA}, new int[]{-1});
        assertEquals(TO_UNITY + "ScanQRCodeFailed()", last());
        assertTrue(qr.isFinishing());
    }

    /** Album button, then a picked photo: what reaches Unity. */
    String readPhoto(byte[] photo) throws IOException {
        CelfAndroidPlugin.scanQRCode();
        QRCodeActivity qr = next(plugin, QRCodeActivity.class);
        CaptureActivity capture = next(qr, CaptureActivity.class);
        // The album button finishes the capture activity; passing its result back makes the QR
        // activity start the photo activity.
        capture.findViewById(R.id.capture_album).performClick();
        back(qr, capture);
        PhotoQRActivity album = next(qr, PhotoQRActivity.class);
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The photo is written to a file whose URI is returned as the pick result, so the shadowed
        // getBitmap decodes these bytes.
        File file = new File(album.getCacheDir(), "photo.jpg");
        java.nio.file.Files.write(file.toPath(), photo);
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        back(qr, album);
        return last();
    }

    @Test public void albumPhotoIsRead() throws IOException {
        assertEquals(TO_UNITY + "ScanQRCodeResult(album text)", readPhoto(makeQRCode("album text", 300, 300)));
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap code = EncodingUtils.createQRCode("logo text", 300, 300, logo);
        // The logo is drawn at the centre (150, 150), and the corner at (5, 5) is white, so the
        // code stays readable with a logo.
        assertEquals(Color.RED, code.getPixel(150, 150));
        assertEquals(Color.WHITE, code.getPixel(5, 5));
        assertEquals(TO_UNITY + "ScanQRCodeResult(logo text)", readPhoto(jpeg(code)));

        Bitmap none = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        none.eraseColor(Color.WHITE);
        // An image with no code gives a result with an empty argument, not a failure message.
        assertEquals(TO_UNITY + "ScanQRCodeResult()", readPhoto(jpeg(none)));
    }
}
