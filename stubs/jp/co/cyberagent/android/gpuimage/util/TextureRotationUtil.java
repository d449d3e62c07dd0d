package jp.co.cyberagent.android.gpuimage.util;

import jp.co.cyberagent.android.gpuimage.Rotation;

/** Stand-in for GPUImage's TextureRotationUtil: the full-screen quad and its texture corners. */
public class TextureRotationUtil
{
    public static final float[] CUBE = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
    private static final float[] NORMAL = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };

    // Each turn of 90 degrees moves every corner one place round the quad.
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical)
    {
        int[] order = { 0, 1, 2, 3 };
        int[] next = { 1, 3, 0, 2 };
        float[] coords = new float[8];
        for (int turn = 0; turn < rotation.ordinal(); turn++)
            for (int i = 0; i < 4; i++)
                order[i] = next[order[i]];
        for (int i = 0; i < 4; i++)
        {
            float x = NORMAL[2 * order[i]];
            float y = NORMAL[2 * order[i] + 1];
            coords[2 * i] = flipHorizontal ? 1f - x : x;
            coords[2 * i + 1] = flipVertical ? 1f - y : y;
        }
        return coords;
    }
}
