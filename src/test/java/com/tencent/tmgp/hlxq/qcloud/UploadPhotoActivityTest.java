/*
 * Tests for the photo upload and delete entry points, which report back only through Unity
 * messages prefixed with the QCloud message name. Because the work finishes off the main thread,
 * await keeps idling the main looper and polling the logged messages until the expected method
 * appears. The upload is checked end to end by fetching the bytes back from the returned URL. Each
 * test starts the app first and writes its files into the activity's cache directory.
 */
package com.tencent.tmgp.hlxq.qcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.tencent.tmgp.hlxq.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UploadPhotoActivityTest {
    private static final String MSG = "AndroidMessage.AndroidMessage_QCloud";
    private File dir;

    @Before
    public void start() {
        dir = AppUnderTest.start().get().getCacheDir();
    }

    /** Idles the main looper until Unity gets the method, and returns the QCloud messages. */
    private static List<String> await(String method) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> messages = AppUnderTest.unityMessages();
            messages.removeIf(m -> !m.startsWith(MSG));
            if (messages.stream().anyMatch(m -> m.startsWith(MSG + method))) {
                return messages;
            }
            Thread.sleep(10);
        }
        fail(method);
        // Never reached, since fail throws.
        return null;
    }

    private File photo(int size) throws Exception {
        byte[] bytes = new byte[size];
        // The fixed seed gives the same 20000 bytes on every run; the file is always p.jpg and is
        // overwritten each time.
        new Random(5).nextBytes(bytes);
        File file = new File(dir, "p.jpg");
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void uploadReportsProgressThenUrlOfTheBytes() throws Exception {
        File file = photo(20000);
        UploadPhotoActivity.UploadPhoto(file.getPath(), "bkt", "a/p.jpg", "sign", "busi");
        List<String> messages = await("UploadSucceed(");
        int last = messages.size() - 1;
        // The first message must be progress with exactly two digits (10 to 99), then 100 just
        // before success, and success carries the URL as its argument.
        assertTrue(messages.get(0), messages.get(0).matches(".*UploadProgress\\(\\d\\d\\)"));
        assertEquals(MSG + "UploadProgress(100)", messages.get(last - 1));
        String url = messages.get(last).replaceAll(".*UploadSucceed\\((.*)\\)", "$1");
        assertArrayEquals(Files.readAllBytes(file.toPath()), new URL(url).openStream().readAllBytes());
    }

    @Test
    public void uploadOfNoFileFails() throws Exception {
        UploadPhotoActivity.UploadPhoto(new File(dir, "none.jpg").getPath(), "bkt", "n.jpg", "sign", "busi");
        List<String> messages = await("UploadFailed(");
        // A missing file gives exactly one QCloud message, a failure that names the file.
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("none.jpg"));
    }

    @Test
    public void deleteRemovesTheUploadThenFails() throws Exception {
        UploadPhotoActivity.UploadPhoto(photo(10).getPath(), "bkt", "d.jpg", "sign", "busi");
        await("UploadSucceed(");
        UploadPhotoActivity.DeletePhoto("d.jpg", "bkt", "sign");
        assertTrue(await("DeleteSucceed()").size() > 0);
        UploadPhotoActivity.DeletePhoto("d.jpg", "bkt", "sign");
        List<String> messages = await("DeleteFail()");
        // The second delete of the same key must fail, and it comes directly after the first
        // delete's success.
        assertEquals(MSG + "DeleteSucceed()", messages.get(messages.size() - 2));
    }

    @Test
    public void decodeSampledBitmapShrinksEachSide() throws Exception {
        File file = new File(dir, "b.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 200×100 PNG with a sample of 4 decodes to 50×25, each side divided by 4.
        Bitmap bitmap = UploadPhotoActivity.decodeSampledBitmap(file.getPath(), 4);
        assertEquals(50, bitmap.getWidth());
        assertEquals(25, bitmap.getHeight());
    }
}
