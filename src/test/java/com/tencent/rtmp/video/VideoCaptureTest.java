/*
 * Robolectric tests for the video capture chain: raw buffers fed to an encoder thread, screen
 * recording drawn through a filter list, a rebuild when the display turns, and a session that
 * wires a source encoder to an output. Every result is read from outside the classes under test,
 * either from the messages logged under a tag or from the last texture each filter drew. Frames
 * handed to an encoder are posted to its thread, so a test drains that thread before it asserts on
 * them.
 */
package com.tencent.rtmp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {
    /**
     * Sets only the width and height; every other field keeps its default.
     */
    private static SizeUtil.EncodeConfig size(int width, int height) {
        SizeUtil.EncodeConfig config = new SizeUtil.EncodeConfig();
        config.width = width;
        config.height = height;
        return config;
    }

    /**
     * Lists the messages ShadowLog captured for the tag, in the order they were logged; the tests
     * compare whole lists, so extra or reordered log lines break them.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /**
     * Posts a latch countdown behind the work already queued and waits up to 10 seconds for it, so
     * the assertions that follow can see the frames posted before it.
     */
    private static void drain(VideoEncoder encoder) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        encoder.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void rawBufferFramesReachTheEncoderThread() throws Exception {
        HwEncoderRawBufferInput input = new HwEncoderRawBufferInput();
        HwEncoderRawBufferInput.EncoderConfig config = new HwEncoderRawBufferInput.EncoderConfig();
        config.inputConfig = size(4, 2);
        config.output = new VideoEncoder();
        // A frame fed before init must be dropped: it gives the single "not inited" line checked
        // below and no YuvFilter entry.
        input.feedFrame(new byte[12], 4, 2);
        assertTrue(input.init(config));
        // 12 bytes is 4×2×3/2, the size of a 4×2 frame with quarter-size chroma; the RGBA frame
        // below is 4×2×4 = 32 bytes.
        input.feedFrame(new byte[12], 4, 2);
        input.feedFrameType2(new byte[12], 4, 2);
        input.feedFrameType3(new byte[12], 4, 2);
        input.feedRawFrame(new byte[32], 4, 2);
        drain(config.output);
        assertEquals(Arrays.asList("uploadYuv type=1 4x2 12 bytes on VideoEncoder",
                "uploadYuv type=2 4x2 12 bytes on VideoEncoder", "uploadYuv type=3 4x2 12 bytes on VideoEncoder",
                "uploadRgba 4x2 32 bytes on VideoEncoder"), logs("YuvFilter"));
        assertEquals(Arrays.asList("HWEncoderRawBuffInput not inited"), logs(HwEncoderRawBufferInput.TAG));
        // Only the fourth VideoEncoder line is checked; the earlier lines are not pinned.
        assertEquals("encoded frame 4 0x0", logs("VideoEncoder").get(3));
    }

    @Test
    public void onlyAnEncoderConfigInitsTheRawBufferChain() {
        ScreenRecordInput.ScreenRecordConfig other = new ScreenRecordInput.ScreenRecordConfig();
        // Both the raw buffer input and factory type 2 must reject a screen record config: init
        // returns false and create returns null.
        assertFalse(new HwEncoderRawBufferInput().init(other));
        assertNull(FilterChainFactory.getInstance().create(2, other));
    }

    /**
     * Builds a 720×1280 source and requires init to succeed, so every screen test starts from an
     * initialised input.
     */
    private static ScreenRecordInput screen(boolean followRotation) {
        ScreenRecordInput.ScreenRecordConfig config = new ScreenRecordInput.ScreenRecordConfig();
        config.sourceInfo = size(720, 1280);
        config.sourceInfo.followRotation = followRotation;
        ScreenRecordInput input = new ScreenRecordInput();
        assertTrue(input.init(config));
        return input;
    }

    // What the device does when it has put a new frame in the texture's surface.
    private static void newFrame(SurfaceTexture texture) {
        // postEventFromNative is the static hook the framework calls when a frame is ready;
        // calling it reflectively with a weak reference, then idling the main looper, runs the
        // frame-available callback it posts.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenRecordDrawsThroughItsThreeFilters() {
        ScreenRecordInput input = screen(false);
        // Without follow-rotation one surface is added at the source size and the second surface
        // texture slot stays empty.
        assertEquals(Arrays.asList("addSurface 720x1280"), logs("ScreenCapture"));
        assertNull(input.surfaceTextures[1]);
        assertEquals(3, input.filters.size());
        // Filter 1 draws the input's first texture, filter 2 draws the texture that draw returns,
        // and that texture differs from the input's; a second draw gives the same texture again.
        int texture = input.draw(0);
        assertNotEquals(0, input.filters.get(0).getLastTexture());
        assertEquals(input.textures[0], input.filters.get(1).getLastTexture());
        assertEquals(texture, input.filters.get(2).getLastTexture());
        assertNotEquals(input.textures[0], texture);
        assertEquals(texture, input.draw(0));
    }

    @Test
    public void followRotationRebuildsForTheTurnedDisplay() {
        ScreenRecordInput input = screen(true);
        // Before any frame arrives draw returns 0; after one frame it returns a texture.
        assertEquals(0, input.draw(0));
        newFrame(input.surfaceTextures[0]);
        assertNotEquals(0, input.draw(0));
        // Turning the display 90 degrees makes the next draw return 0, clear slot 0 and add a
        // surface with width and height swapped (1280×720); a frame on the new slot 1 restores
        // drawing.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(0, input.draw(0));
        assertNull(input.surfaceTextures[0]);
        assertTrue(logs("ScreenCapture").contains("addSurface 1280x720"));
        newFrame(input.surfaceTextures[1]);
        assertNotEquals(0, input.draw(0));
        // Still three filters after the rebuild, so the rebuild replaces the filter list rather
        // than adding to it.
        assertEquals(3, input.filters.size());
    }

    @Test
    public void startSetsUpTheOutputOnItsThread() throws Exception {
        VideoEncoder source = new VideoEncoder();
        VideoEncoder output = new VideoEncoder();
        SizeUtil.EncodeConfig config = size(4, 2);
        config.encoderParam = "param";
        new VideoCaptureSession(source, output).start(config);
        // The output must share the source's handle as its context and keep the very same encoder
        // param object, as assertSame checks identity.
        assertSame(source.getHandle(), output.sharedContext);
        assertSame("param", output.encoderParam);
        assertEquals(Arrays.asList("videoCaptureState=true"), logs("TXRtmpApi"));
        // Start must leave a raw buffer input of the configured width as the output's chain, and a
        // frame fed to it must reach filter 1 as the input's first texture.
        HwEncoderRawBufferInput input = (HwEncoderRawBufferInput) output.encoderChain;
        assertEquals(4, input.width);
        input.feedFrame(new byte[12], 4, 2);
        drain(output);
        assertEquals(input.textures[0], input.filters.get(1).getLastTexture());
    }
}
