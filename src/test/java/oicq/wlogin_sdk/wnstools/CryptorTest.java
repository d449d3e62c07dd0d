/*
 * Checks cryptor's encrypt and decrypt with a fixed 16-byte key. The first test round-trips texts
 * of 0, 8 and 20 bytes. The second test checks that equal input blocks are not sealed alike and
 * that a wrong key does not give back the input. It also checks that short input, empty input and
 * null input or null key give null.
 */
package oicq.wlogin_sdk.wnstools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class CryptorTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    @Test
    public void decryptGivesBackWhatEncryptSealed() {
        for (String text : new String[] { "", "8 bytes!", "twenty bytes of text" }) {
            byte[] data = text.getBytes();
            byte[] sealed = cryptor.encrypt(data, 0, data.length, KEY);
            assertArrayEquals(data, cryptor.decrypt(sealed, 0, sealed.length, KEY));
        }
    }

    @Test
    public void chainingWrongKeyBadLengthAndNulls() {
        byte[] data = new byte[16];
        byte[] sealed = cryptor.encrypt(data, 0, 16, KEY);
        // Both 8-byte halves of the input are zeros, so equal output halves would mean each block
        // was sealed alone.
        assertFalse(Arrays.equals(Arrays.copyOf(sealed, 8), Arrays.copyOfRange(sealed, 8, 16)));
        assertFalse(Arrays.equals(data, cryptor.decrypt(sealed, 0, sealed.length, "fedcba9876543210".getBytes())));
        // Seven bytes is less than one 8-byte block.
        assertNull(cryptor.decrypt(sealed, 0, 7, KEY));
        assertNull(cryptor.decrypt(sealed, 0, 0, KEY));
        assertNull(cryptor.encrypt(null, 0, 0, KEY));
        assertNull(cryptor.decrypt(sealed, 0, 8, null));
    }
}
