package com.tencent.tmgp.hlxq.zxing.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The capture screen's camera: opens it, shows its preview on a surface, hands out single preview
 * frames (NV21) and releases it. The methods are synchronized because the decode thread asks for
 * the preview size while the main thread may be closing the camera.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";

    private Camera camera;
    private Camera.Size previewSize;
    /** How far (degrees, clockwise) the preview is turned on screen relative to the frames. */
    private int displayOrientation;
    private Handler frameHandler;
    private int frameMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            Handler handler;
            Camera.Size size;
            synchronized (CameraManager.this) {
                handler = frameHandler;
                size = previewSize;
                // One frame per request: later frames wait for the next requestPreviewFrame.
                frameHandler = null;
            }
            if (handler != null && size != null && data != null) {
                handler.obtainMessage(frameMessage, size.width, size.height, data).sendToTarget();
            }
        }
    };

    /**
     * Opens the first back-facing camera (else the first camera) and starts its preview on
     * holder, turned to suit a display rotated by displayRotation degrees.
     *
     * @throws IOException when there is no camera or it cannot show its preview
     */
    public synchronized void openDriver(SurfaceHolder holder, int displayRotation) throws IOException {
        if (camera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            throw new IOException("no camera");
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        Camera.getCameraInfo(id, info);
        Camera opened = Camera.open(id);
        if (opened == null) {
            throw new IOException("camera " + id + " did not open");
        }
        try {
            // The formula of Camera.setDisplayOrientation's documentation.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                displayOrientation = (360 - (info.orientation + displayRotation) % 360) % 360;
            } else {
                displayOrientation = (info.orientation - displayRotation + 360) % 360;
            }
            opened.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = opened.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                opened.setParameters(parameters);
            }
            previewSize = opened.getParameters().getPreviewSize();
            opened.setPreviewDisplay(holder);
            opened.startPreview();
        } catch (IOException | RuntimeException e) {
            opened.release();
            previewSize = null;
            throw e;
        }
        camera = opened;
        Log.i(TAG, "camera " + id + " open, preview " + previewSize.width + "x" + previewSize.height
                + ", turned " + displayOrientation);
    }

    /** Stops the preview and releases the camera; pending frame requests are dropped. */
    public synchronized void closeDriver() {
        frameHandler = null;
        previewSize = null;
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            Log.i(TAG, "camera released");
        }
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    /** The size of the preview frames, or null while the camera is closed. */
    public synchronized Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Sends the next preview frame to handler as message what, obj = the NV21 bytes, arg1/arg2 =
     * the frame's width/height. Ignored while the camera is closed.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera == null) {
            return;
        }
        frameHandler = handler;
        frameMessage = what;
        camera.setOneShotPreviewCallback(previewCallback);
    }

    /**
     * Maps a rectangle on the preview view (viewWidth x viewHeight, showing the whole frame
     * stretched and turned by the display orientation) to frame coordinates, clipped to the
     * frame. An empty or unmeasured area gives the whole frame; closed camera, an empty Rect.
     */
    public synchronized Rect toFrameRect(Rect inView, int viewWidth, int viewHeight) {
        if (previewSize == null) {
            return new Rect();
        }
        Rect frame = new Rect(0, 0, previewSize.width, previewSize.height);
        if (viewWidth <= 0 || viewHeight <= 0 || inView.isEmpty()) {
            return frame;
        }
        int[] a = toFrame(inView.left, inView.top, viewWidth, viewHeight);
        int[] b = toFrame(inView.right, inView.bottom, viewWidth, viewHeight);
        Rect rect = new Rect(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
        return rect.intersect(frame) ? rect : frame;
    }

    /** A view point to frame coordinates: the view shows the frame turned clockwise by displayOrientation. */
    private int[] toFrame(int x, int y, int viewWidth, int viewHeight) {
        long w = previewSize.width, h = previewSize.height;
        switch (displayOrientation) {
            case 90:
                return new int[]{(int) (y * w / viewHeight), (int) (h - x * h / viewWidth)};
            case 180:
                return new int[]{(int) (w - x * w / viewWidth), (int) (h - y * h / viewHeight)};
            case 270:
                return new int[]{(int) (w - y * w / viewHeight), (int) (x * h / viewWidth)};
            default:
                return new int[]{(int) (x * w / viewWidth), (int) (y * h / viewHeight)};
        }
    }
}
