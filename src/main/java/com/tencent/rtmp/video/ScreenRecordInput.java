/*
 * Captures the screen into one of two SurfaceTexture slots, portrait or landscape, and renders
 * each captured frame through a three-filter chain. init picks the configured orientation from the
 * source size and calls setupSurfaces, which registers a capture surface with ScreenCapture and
 * adds an ExternalTextureFilter, a CameraInputFilter for the overlay and a plain GPUImageFilter,
 * in the order draw relies on. draw latches the latest frame, runs the first two filters into
 * offscreen buffers and draws the last one at the source size, rotating it when needed. With
 * followRotation set, a change of screen rotation makes draw tear everything down and rebuild the
 * other slot through switchOrientation.
 */
package com.tencent.rtmp.video;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class ScreenRecordInput extends FilterChain
{
    private static final String TAG = ScreenRecordInput.class.getSimpleName();
    private ScreenRecordConfig config;
    private int[] textureIds = new int[]
    { 0, 0 };
    private Surface[] surfaces = new Surface[]
    { null, null };
    SurfaceTexture[] surfaceTextures = new SurfaceTexture[2];
    /**
     * Orientation of the configured source size; fixed after init and used to decide when width
     * and height are swapped.
     */
    private boolean portrait = false;
    /**
     * draw reads these before using slot 0 or slot 1 when following rotation; destroy clears both.
     */
    boolean frame0Ready = false;
    boolean frame1Ready = false;
    private boolean activePortrait = false;
    /**
     * A separate offscreen target, sized by fboWidth and fboHeight, into which the second filter
     * draws; kept apart from the inherited framebuffers the first filter uses.
     */
    private int[] fboFramebuffers = null;
    private int[] fboTextures = null;
    private int fboWidth = 0;
    private int fboHeight = 0;

    @TargetApi(15)
    @Override
    public final boolean init(Setup setup)
    {
        boolean result = false;
        if (!(setup instanceof ScreenRecordConfig))
            return result;
        this.config = (ScreenRecordConfig) setup;
        // A square source counts as landscape, since only a strictly smaller width makes it
        // portrait.
        this.portrait = this.config.sourceInfo.width < this.config.sourceInfo.height;
        result = setupSurfaces(this.portrait);
        return result;
    }

    @Override
    public final void destroy()
    {
        super.destroy();
        releaseBuffers();
        this.frame0Ready = false;
        this.frame1Ready = false;

        // Both slots are released even though only one is set up at a time, so teardown works
        // whichever orientation was active.
        ScreenCapture.getInstance().releaseSurface(this.surfaces[0]);
        ScreenCapture.getInstance().releaseSurface(this.surfaces[1]);
        if (this.surfaceTextures[0] != null)
            this.surfaceTextures[0].release();
        if (this.surfaceTextures[1] != null)
            this.surfaceTextures[1].release();
        this.surfaceTextures[0] = null;
        this.surfaceTextures[1] = null;
        // OpenGL ignores a texture name of 0, so deleting the unused slot is harmless.
        GLES20.glDeleteTextures(2, this.textureIds, 0);
        this.textureIds[0] = 0;
        this.textureIds[1] = 0;
    }

    // Slot 0 holds the portrait capture surface, slot 1 the landscape one
    private boolean setupSurfaces(boolean isPortrait)
    {
        // switchOrientation compares against the orientation set up last.
        this.activePortrait = isPortrait;
        // Keeps the source dimensions when the requested orientation matches the configured one
        // and swaps them otherwise: a 720x1280 source set up as landscape renders at 1280x720.
        int width = isPortrait == this.portrait ? this.config.sourceInfo.width : this.config.sourceInfo.height;
        int height = isPortrait == this.portrait ? this.config.sourceInfo.height : this.config.sourceInfo.width;
        int index = isPortrait ? 0 : 1;

        // The capture surface buffer is a fixed 1280x720, or 720x1280 for portrait, whatever the
        // source size.
        int surfaceWidth = 1280;
        int surfaceHeight = 720;
        if (isPortrait)
        {
            surfaceWidth = 720;
            surfaceHeight = 1280;
        }

        this.textureIds[index] = OpenGlUtils.getExternalOESTextureID();
        this.surfaceTextures[index] = new SurfaceTexture(this.textureIds[index]);

        this.surfaceTextures[index].setDefaultBufferSize(surfaceWidth, surfaceHeight);
        this.surfaceTextures[index].setOnFrameAvailableListener(new ScreenFrameListener(this));

        this.surfaces[index] = new Surface(this.surfaceTextures[index]);
        if (!ScreenCapture.getInstance().addSurface(this.surfaces[index], surfaceWidth, surfaceHeight))
        {
            // Every failure path calls destroy, which releases the surfaces and textures of both
            // slots.
            destroy();
            return false;
        }

        // Filters go in the fixed order ExternalTextureFilter, CameraInputFilter, GPUImageFilter,
        // which draw addresses as indices 0, 1 and 2. Each is added before its init result is
        // checked.
        ExternalTextureFilter renderFilter = new ExternalTextureFilter();
        renderFilter.setHasFrameBuffer(false);
        boolean result = renderFilter.init();
        renderFilter.onOutputSizeChanged(width, height);
        addFilter(renderFilter);
        if (!result)
        {
            destroy();
            return false;
        }

        CameraInputFilter inputFilter = new CameraInputFilter();
        inputFilter.setHasFrameBuffer(false);
        result = inputFilter.init();
        inputFilter.onInputSizeChanged(width, height);
        inputFilter.onOutputSizeChanged(width, height);
        if (this.config.sourceInfo.overlay != null)
        {
            float scale = SizeUtil.calcScale(this.config.sourceInfo.scaleSource, this.config.sourceInfo.scaleTarget);
            // Offsets are divided by this slot's width and height, which may be the swapped source
            // dimensions.
            float xOff = (float) this.config.sourceInfo.overlayX / width * scale;
            float yOff = (float) this.config.sourceInfo.overlayY / height * scale;
            TXLog.i(TAG, "scale=" + scale + ",xOff=" + xOff + ",yOff=" + yOff);
            inputFilter.setOverlay(this.config.sourceInfo.overlay, xOff, yOff, scale);
            inputFilter.setOverlayEnabled(true);
        } else
        {
            inputFilter.setOverlayEnabled(false);
        }

        inputFilter.onDisplaySizeChanged(width, height);
        addFilter(inputFilter);
        if (!result)
        {
            destroy();
            return false;
        }

        GPUImageFilter gpuFilter = new GPUImageFilter();
        result = gpuFilter.init();
        addFilter(gpuFilter);
        if (!result)
        {
            destroy();
            return false;
        }
        return true;
    }

    private void switchOrientation(boolean newPortrait)
    {
        // Returns at once when the requested orientation is already set up, so draw can call this
        // on every frame.
        if (this.activePortrait == newPortrait)
            return;
        // The reconfiguring flag is raised around teardown and rebuild and lowered afterwards
        // whether or not the rebuild succeeded.
        ScreenCapture.getInstance().setReconfiguring(true, this);
        destroy();
        if (!setupSurfaces(newPortrait))
        {
            TXRtmpApi.setVideoCaptureState(false);
            Bundle bundle = new Bundle();
            bundle.putString("EVT_DESCRIPTION", "录屏动态切横竖屏失败。");
            TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1312, bundle);
        }
        ScreenCapture.getInstance().setReconfiguring(false, this);
    }

    @Override
    final boolean handleCommand(Command command)
    {
        // Only ScreenRecordStage commands are accepted; any other command returns false.
        return command instanceof ScreenRecordStage;
    }

    @Override
    public final void setOutputSize(int newWidth, int newHeight)
    {
        // Buffers are rebuilt only when the size changes; equal sizes leave them untouched.
        if ((this.width != newWidth) || (this.height != newHeight))
        {
            createBuffers(newWidth, newHeight);
            createFbo(newWidth, newHeight);
            this.width = newWidth;
            this.height = newHeight;
        }
    }

    @Override
    public final int draw(int texture)
    {
        int result = 0;
        // With no filters set up, draw returns 0 and renders nothing.
        if (this.filters.isEmpty())
            return result;
        int index = 0;
        int targetWidth = this.config.sourceInfo.width;
        int targetHeight = this.config.sourceInfo.height;
        int orientation = 0;
        // Without followRotation the slot and orientation come from the configured source:
        // landscape uses slot 1 and orientation 90.
        if (!this.portrait)
        {
            index = 1;
            orientation = 90;
        }
        // Follow the current screen rotation, rebuilding the surfaces when it changes
        if (this.config.sourceInfo.followRotation)
        {
            orientation = ScreenCapture.getInstance().getRotation();
            // Rotations of 0 or 180 degrees select the portrait slot, and 90 or 270 the landscape
            // slot; until the chosen slot is ready, draw returns 0 and skips the frame. Example: a
            // 1280x720 source (portrait false) at rotation 0 renders slot 0 at 720x1280.
            if (orientation % 180 == 0)
            {
                switchOrientation(true);
                if (!this.frame0Ready)
                    return result;
                index = 0;
                targetWidth = this.portrait ? this.config.sourceInfo.width : this.config.sourceInfo.height;
                targetHeight = this.portrait ? this.config.sourceInfo.height : this.config.sourceInfo.width;
            } else
            {
                switchOrientation(false);
                if (!this.frame1Ready)
                    return result;
                index = 1;
                targetWidth = this.portrait ? this.config.sourceInfo.height : this.config.sourceInfo.width;
                targetHeight = this.portrait ? this.config.sourceInfo.width : this.config.sourceInfo.height;
            }
        }
        // The texture argument is replaced by the slot's external texture, and updateTexImage then
        // latches the newest captured frame into it.
        texture = this.textureIds[index];
        if (this.surfaceTextures[index] != null)
            this.surfaceTextures[index].updateTexImage();
        GLES20.glViewport(0, 0, targetWidth, targetHeight);

        // Buffers follow the target size, which can change with rotation; createFbo reallocates
        // only when the size differs.
        createBuffers(targetWidth, targetHeight);
        createFbo(targetWidth, targetHeight);
        int firstTexture = this.filters.get(0).onDrawToTexture(texture, this.framebuffers[0], this.textures[0]);
        // The second pass writes into the separate FBO, and its texture is what draw returns; the
        // third pass draws into whatever framebuffer is currently bound.
        result = this.filters.get(1).onDrawToTexture(firstTexture, this.fboFramebuffers[0], this.fboTextures[0]);
        // Example: a portrait source at rotation 90 gives portrait true against 90 % 180 == 0
        // being false, so the last pass is rotated 90 degrees; a portrait source without
        // followRotation keeps orientation 0 and draws unrotated.
        GPUImageFilter lastFilter = this.filters.get(2);
        // Rotate the final pass when the capture orientation differs from the output orientation
        if (this.portrait != (orientation % 180 == 0))
            lastFilter.setAttribPointer(TextureRotationUtil.CUBE, TextureRotationUtil.getRotation(Rotation.ROTATION_90, false, true));
        else
            lastFilter.setAttribPointer(TextureRotationUtil.CUBE, TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
        // The final pass is drawn at the configured source size, whatever size the earlier passes
        // used.
        GLES20.glViewport(0, 0, this.config.sourceInfo.width, this.config.sourceInfo.height);
        lastFilter.onDrawFrame(result);
        return result;
    }

    private void releaseBuffers()
    {
        // Releases only the FBO pair; zeroing the recorded size makes the next createFbo
        // reallocate even for the same dimensions.
        if (this.fboFramebuffers != null)
        {
            GLES20.glDeleteFramebuffers(1, this.fboFramebuffers, 0);
            this.fboFramebuffers = null;
        }
        if (this.fboTextures != null)
        {
            GLES20.glDeleteTextures(1, this.fboTextures, 0);
            this.fboTextures = null;
        }
        this.fboWidth = 0;
        this.fboHeight = 0;
    }

    private void createFbo(int newWidth, int newHeight)
    {
        // Skips reallocation when the size is unchanged, so calling this every frame costs little.
        if ((newWidth == this.fboWidth) && (newHeight == this.fboHeight))
            return;
        releaseBuffers();
        this.fboWidth = newWidth;
        this.fboHeight = newHeight;
        this.fboFramebuffers = new int[1];
        this.fboTextures = new int[1];
        GLES20.glGenFramebuffers(1, this.fboFramebuffers, 0);
        GLES20.glGenTextures(1, this.fboTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.fboTextures[0]);
        // Allocates an empty RGBA texture of the new size with linear filtering and edge clamping,
        // and attaches it as the framebuffer's colour target; both bindings are reset to 0
        // afterwards.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, newWidth, newHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.fboFramebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.fboTextures[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Marker command; handleCommand accepts only this type.
     */
    public static final class ScreenRecordStage extends Command
    {
    }

    public static final class ScreenRecordConfig extends Setup
    {
        /**
         * Supplies source size, rotation following and overlay settings to init, setupSurfaces and
         * every draw.
         */
        SizeUtil.EncodeConfig sourceInfo = null;
    }
}
