package com.tencent.rtmp.video;

import android.graphics.Bitmap;

/**
 * Sizes for capture and encoding, and the overlay's scale.
 */
public class SizeUtil
{
    /**
     * The overlay's scale: the target size over the size the overlay was made for.
     */
    public static float calcScale(int scaleSource, int scaleTarget)
    {
        return (float) scaleTarget / scaleSource;
    }

    public static class EncodeConfig
    {
        public int width = 0;
        public int height = 0;
        public Bitmap overlay = null;
        public int overlayX = 0;
        public int overlayY = 0;
        public int scaleSource = 0;
        public int scaleTarget = 0;
        public boolean followRotation = false;
        public Object encoderParam = null;
    }
}
