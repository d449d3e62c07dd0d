/*
 * Checks FileHashUtils' SHA-1 helpers under Robolectric, with a temporary folder that JUnit makes
 * and removes for each test. The file form and the byte form must give the same lowercase hex
 * digest for "abc". Each must return null, and not throw, for a file that does not exist or for an
 * empty array.
 */
package com.tencent.upload.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileHashUtilsTest {
    /**
     * The SHA-1 digest of the three ASCII bytes "abc", as 40 lowercase hex digits.
     */
    private static final String ABC_SHA1 = "a9993e364706816aba3e25717850c26c9cd0d89d";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sha1OfFileAndBytesInHex() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), "abc".getBytes());
        assertEquals(ABC_SHA1, FileHashUtils.getFileSha1(file));
        assertEquals(ABC_SHA1, FileHashUtils.getBytesSha1("abc".getBytes()));
    }

    @Test
    public void nullForMissingFileAndEmptyBytes() {
        assertNull(FileHashUtils.getFileSha1(new File(tmp.getRoot(), "none")));
        assertNull(FileHashUtils.getBytesSha1(new byte[0]));
    }
}
