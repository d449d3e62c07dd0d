package jp.co.cyberagent.android.gpuimage;

/** Stand-in for GPUImage's Rotation: the turns a texture can be drawn with. */
public enum Rotation
{
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
