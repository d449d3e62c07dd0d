/*
 * Sets the ready flag for whichever of a ScreenRecordInput's two surface textures reported a
 * frame; a texture in neither slot changes nothing.
 */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;

/**
 * Marks the slot of a ScreenRecordInput whose SurfaceTexture has a new frame.
 */
final class ScreenFrameListener implements SurfaceTexture.OnFrameAvailableListener
{
    private final ScreenRecordInput input;

    ScreenFrameListener(ScreenRecordInput input)
    {
        this.input = input;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        if (surfaceTexture == this.input.surfaceTextures[0])
            this.input.frame0Ready = true;
        else if (surfaceTexture == this.input.surfaceTextures[1])
            this.input.frame1Ready = true;
    }
}
