/*
 * The camera opens only once the activity is resumed and its surface exists, whichever comes last,
 * and closes on pause. requestFrame maps the crop view to frame coordinates, then asks
 * CameraManager for one frame, sent to the DecodeHandler as "decode". Results come back to the
 * main-thread handler, and each failure asks for another frame, so the loop runs until a success,
 * a finish or a pause. The decode thread is started in onCreate and stopped in onDestroy.
 */
package com.tencent.tmgp.hlxq.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.tmgp.hlxq.MResource;
import com.tencent.tmgp.hlxq.zxing.QRCodeActivity;
import com.tencent.tmgp.hlxq.zxing.camera.CameraManager;
import com.tencent.tmgp.hlxq.zxing.decode.DecodeHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The camera screen of the QR scan. It shows the camera preview with the scan area marked and
 * hands one preview frame at a time to a DecodeHandler on a thread of its own. A decoded text
 * ends the activity with RESULT_OK and the extra "result"; a frame without a code asks for the
 * next one. The Album button ends it with QRCodeActivity.RESULTCODE_ALBUM_QRCODE. Without a
 * camera it ends with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";

    /**
     * CameraManager's methods are synchronized, so the decode thread may use it while the main
     * thread closes the camera.
     */
    private final CameraManager cameraManager = new CameraManager();
    private Handler handler;
    private HandlerThread decodeThread;
    /**
     * This is counted down once, on the decode thread, after decodeHandler is set; decoder() waits
     * on it.
     */
    private final CountDownLatch decoderReady = new CountDownLatch(1);
    /**
     * It is volatile because it is written on the decode thread and read on the main thread.
     */
    private volatile DecodeHandler decodeHandler;
    /**
     * It is written on the main thread in requestFrame and read through getCropRect, which any
     * thread may call.
     */
    private volatile Rect cropRect;

    private SurfaceView preview;
    private View cropView;
    /**
     * Both hasSurface and resumed must be true before openCamera runs.
     */
    private boolean hasSurface;
    private boolean resumed;

    private static int id(String name) {
        return MResource.getIdByName("id", name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName("layout", "activity_capture"));
        preview = (SurfaceView) findViewById(id("capture_preview"));
        cropView = findViewById(id("capture_crop_view"));
        findViewById(id("capture_album")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(QRCodeActivity.RESULTCODE_ALBUM_QRCODE);
                finish();
            }
        });

        // The ids are looked up once, as finals the anonymous handler can read.
        final int decodeSucceeded = id("decode_succeeded");
        final int decodeFailed = id("decode_failed");
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Results that arrive after finish are dropped, such as a decode that ends after
                // the Album button was tapped.
                if (isFinishing()) {
                    return;
                }
                if (message.what == decodeSucceeded) {
                    Intent data = new Intent();
                    data.putExtra("result", (String) message.obj);
                    setResult(RESULT_OK, data);
                    finish();
                } else if (message.what == decodeFailed) {
                    // The frame held no code, so the next frame is requested; the loop keeps going
                    // until a success or finish.
                    requestFrame();
                }
            }
        };

        // DecodeHandler must be made on the thread whose Looper it runs on.
        decodeThread = new HandlerThread("QRDecode") {
            @Override
            protected void onLooperPrepared() {
                // onLooperPrepared runs on the decode thread before its loop starts, so the
                // handler binds to that thread's Looper.
                decodeHandler = new DecodeHandler(CaptureActivity.this);
                decoderReady.countDown();
            }
        };
        decodeThread.start();

        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // After a pause the surface may still exist, so the camera reopens here without waiting
        // for surfaceCreated.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        // closeDriver also drops any pending frame request, so no frame reaches the decoder while
        // paused.
        cameraManager.closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        quitDecoder();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The hasSurface guard stops a repeated surfaceCreated from opening the camera again.
        if (!hasSurface) {
            hasSurface = true;
            if (resumed) {
                openCamera();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera() {
        try {
            cameraManager.openDriver(preview.getHolder(), displayRotation());
        } catch (Exception e) {
            Log.e(TAG, "cannot open the camera", e);
            // The activity finishes without setResult, so the caller gets the default
            // RESULT_CANCELED.
            finish();
            return;
        }
        requestFrame();
    }

    private int displayRotation() {
        // Surface rotation constants become degrees; ROTATION_0 falls to the default of 0.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    /** Asks the camera for one more frame for the decoder. */
    private void requestFrame() {
        DecodeHandler decoder = decoder();
        // decoder is null when the decode thread was not ready within five seconds.
        if (decoder == null || isFinishing()) {
            return;
        }
        int[] p = new int[2];
        int[] c = new int[2];
        preview.getLocationInWindow(p);
        cropView.getLocationInWindow(c);
        // The crop view's bounds are made relative to the preview. For example, a preview at
        // (0,100) and a 600x600 crop view at (60,300) give Rect(60,200,660,800).
        Rect inView = new Rect(c[0] - p[0], c[1] - p[1],
                c[0] - p[0] + cropView.getWidth(), c[1] - p[1] + cropView.getHeight());
        cropRect = cameraManager.toFrameRect(inView, preview.getWidth(), preview.getHeight());
        cameraManager.requestPreviewFrame(decoder, id("decode"));
    }

    private DecodeHandler decoder() {
        try {
            // A timeout is not reported here; decodeHandler may then still be null. On the main
            // thread this can block for up to five seconds.
            decoderReady.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return decodeHandler;
    }

    private void quitDecoder() {
        if (decodeThread == null) {
            return;
        }
        DecodeHandler decoder = decoder();
        if (decoder != null) {
            // The decoder gets a "quit" message; if no decoder was ever made, the thread's looper
            // is quit directly.
            Message.obtain(decoder, id("quit")).sendToTarget();
        } else {
            decodeThread.quit();
        }
        try {
            // The wait is capped at one second, so the thread may still be alive when the fields
            // are cleared.
            decodeThread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        decodeThread = null;
        decodeHandler = null;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /** The main-thread handler that takes decode_succeeded and decode_failed. */
    public Handler getHandler() {
        return handler;
    }

    /** The marked scan area in preview-frame coordinates, inside the frame (empty while the camera is closed). */
    public Rect getCropRect() {
        Rect rect = cropRect;
        // A copy is returned so callers cannot change the shared rect; before any request it is
        // empty.
        return rect == null ? new Rect() : new Rect(rect);
    }
}
