package com.tencent.rtmp.video;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Stand-in for the streaming SDK's input filter: draws the frame, then the overlay bitmap (a
 * watermark) at its offset and scale over it.
 */
public class CameraInputFilter extends GPUImageFilter
{
    private int inputWidth = 0;
    private int inputHeight = 0;
    private int displayWidth = 0;
    private int displayHeight = 0;
    private Bitmap overlay = null;
    private float overlayX;
    private float overlayY;
    private float overlayScale;
    private boolean overlayEnabled = false;
    private int overlayTexture = 0;

    public void onInputSizeChanged(int width, int height)
    {
        inputWidth = width;
        inputHeight = height;
    }

    public void onDisplaySizeChanged(int width, int height)
    {
        displayWidth = width;
        displayHeight = height;
    }

    public void setOverlay(Bitmap bitmap, float x, float y, float scale)
    {
        overlay = bitmap;
        overlayX = x;
        overlayY = y;
        overlayScale = scale;
        overlayTexture = 0;
    }

    public void setOverlayEnabled(boolean enabled)
    {
        overlayEnabled = enabled;
    }

    @Override
    public void onDrawFrame(int texture)
    {
        super.onDrawFrame(texture);
        if (!overlayEnabled || overlay == null)
            return;
        if (overlayTexture == 0)
        {
            int[] id = new int[1];
            GLES20.glGenTextures(1, id, 0);
            overlayTexture = id[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);
        }
        // Offsets run from the top-left corner in parts of the display; the quad is in GL's -1..1.
        float left = -1f + 2f * overlayX;
        float top = 1f - 2f * overlayY;
        float right = left + 2f * overlay.getWidth() * overlayScale / displayWidth;
        float bottom = top - 2f * overlay.getHeight() * overlayScale / displayHeight;
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Bitmap rows run top down, so the overlay is drawn flipped upright.
        drawQuad(overlayTexture, new float[] { left, bottom, right, bottom, left, top, right, top },
                TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
