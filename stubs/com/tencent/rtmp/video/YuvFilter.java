package com.tencent.rtmp.video;

import android.opengl.GLES20;

import com.tencent.rtmp.TXLog;

import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for the streaming SDK's YUV filter: uploads a caller's frame into its texture and draws
 * that texture whatever it is handed.
 */
public class YuvFilter extends GPUImageFilter
{
    private static final String TAG = "YuvFilter";
    private int frameTexture = 0;

    // The planes go up as one luminance texture, the chroma rows under the luma rows.
    public void uploadYuv(byte[] data, int width, int height, int type)
    {
        upload(data, width, data.length / width, GLES20.GL_LUMINANCE);
        TXLog.i(TAG, "uploadYuv type=" + type + " " + width + "x" + height + " " + data.length + " bytes on "
                + Thread.currentThread().getName());
    }

    public void uploadRgba(byte[] data, int width, int height)
    {
        upload(data, width, height, GLES20.GL_RGBA);
        TXLog.i(TAG, "uploadRgba " + width + "x" + height + " " + data.length + " bytes on "
                + Thread.currentThread().getName());
    }

    private void upload(byte[] data, int width, int height, int format)
    {
        if (frameTexture == 0)
        {
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            frameTexture = texture[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE,
                ByteBuffer.wrap(data));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public int onDrawToTexture(int texture, int framebuffer, int framebufferTexture)
    {
        return super.onDrawToTexture(frameTexture, framebuffer, framebufferTexture);
    }
}
