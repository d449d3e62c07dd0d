/*
 * Runs the library end to end under Robolectric. Capture starts through a VideoCaptureSession, and
 * the test then pushes YUV and raw frames into the HwEncoderRawBufferInput that it casts from the
 * output's encoderChain, and prints what YuvFilter and VideoEncoder logged. It then initialises a
 * ScreenRecordInput, raises a frame-available event on each of its surface textures and draws
 * once. Last, it prints a file's SHA-1 and passes a text through cryptor's encrypt and decrypt
 * with the given key.
 */
package com.tencent.rtmp.video;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.tencent.upload.common.FileHashUtils;
import com.tencent.upload.common.HexConverter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import oicq.wlogin_sdk.wnstools.cryptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Does the callers' part for the library parts: starts capture and feeds it frames, records the
 * screen once, hashes a file and encrypts then decrypts a text. Input: -Dsize=640x360 -Dframes=3
 * -Dfile=README.md -Dtext=hello -Dkey=0123456789abcdef. Run: mvn -q test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    @Test
    public void run() throws Exception {
        // A value without an 'x', such as "640", leaves size with one element, so reading size[1]
        // throws ArrayIndexOutOfBoundsException.
        String[] size = System.getProperty("size", "640x360").split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        SizeUtil.EncodeConfig config = new SizeUtil.EncodeConfig();
        config.width = width;
        config.height = height;

        VideoEncoder output = new VideoEncoder();
        // start blocks until StartCaptureTask has run on output's thread, so encoderChain can be
        // read right after it returns.
        new VideoCaptureSession(new VideoEncoder(), output).start(config);
        HwEncoderRawBufferInput input = (HwEncoderRawBufferInput) output.encoderChain;
        for (int i = 0; i < Integer.parseInt(System.getProperty("frames", "3")); i++) {
            // This is the byte count of a 4:2:0 YUV frame, 12 bits a pixel; at 640x360 that is
            // 640*360*3/2 = 345600 bytes.
            input.feedFrame(new byte[width * height * 3 / 2], width, height);
        }
        // The raw frame takes four bytes a pixel; at 640x360 that is 921600 bytes.
        input.feedRawFrame(new byte[width * height * 4], width, height);
        CountDownLatch done = new CountDownLatch(1);
        // The latch is counted down by a runnable posted to output after the frames, so await
        // returns only once output's thread reaches it.
        output.post(done::countDown);
        done.await();
        System.out.println("capture started at " + width + "x" + height);
        print("YuvFilter");
        print("VideoEncoder");

        ScreenRecordInput.ScreenRecordConfig screen = new ScreenRecordInput.ScreenRecordConfig();
        screen.sourceInfo = config;
        ScreenRecordInput recorder = new ScreenRecordInput();
        System.out.println("screen record init -> " + recorder.init(screen));
        for (SurfaceTexture texture : recorder.surfaceTextures) {
            if (texture != null) {
                // postEventFromNative is the static hook that SurfaceTexture's native side calls
                // on a new frame, so calling it through reflection raises onFrameAvailable without
                // a real producer; null slots are skipped.
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
            }
        }
        // Runs the messages queued on the main looper, so frame-available callbacks delivered
        // there have fired before draw is called.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen record draw -> texture " + recorder.draw(0));
        print("ScreenCapture");

        String file = System.getProperty("file", "README.md");
        // A relative path resolves against the working directory of the test run.
        System.out.println("sha1 of " + file + ": " + FileHashUtils.getFileSha1(new File(file)));

        byte[] text = System.getProperty("text", "hello").getBytes(StandardCharsets.UTF_8);
        byte[] key = System.getProperty("key", "0123456789abcdef").getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = cryptor.encrypt(text, 0, text.length, key);
        System.out.println("encrypted: " + HexConverter.toHexString(encrypted));
        byte[] decrypted = cryptor.decrypt(encrypted, 0, encrypted.length, key);
        System.out.println("decrypted: " + new String(decrypted, StandardCharsets.UTF_8));
    }

    /**
     * ShadowLog keeps every log item since the test started, so each call prints all messages for
     * the tag, not just new ones.
     */
    private static void print(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            System.out.println("  " + tag + ": " + item.msg);
        }
    }
}
