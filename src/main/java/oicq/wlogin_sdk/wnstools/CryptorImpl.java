package oicq.wlogin_sdk.wnstools;

import java.util.Arrays;

/**
 * TEA (64-bit blocks, 128-bit key) over data padded to whole blocks. Each block is XORed with the
 * previous cipher block before it is enciphered, so equal blocks do not encrypt alike.
 */
public class CryptorImpl {
    private static final int DELTA = 0x9E3779B9;
    private static final int ROUNDS = 32;

    /**
     * Pads with n bytes of value n (1 to 8), so there is always at least one byte of padding.
     */
    public byte[] encrypt(byte[] data, byte[] key) {
        int[] k = keyWords(key);
        int pad = 8 - data.length % 8;
        byte[] out = Arrays.copyOf(data, data.length + pad);
        Arrays.fill(out, data.length, out.length, (byte) pad);
        int prev0 = 0;
        int prev1 = 0;
        for (int i = 0; i < out.length; i += 8) {
            int v0 = getInt(out, i) ^ prev0;
            int v1 = getInt(out, i + 4) ^ prev1;
            int sum = 0;
            for (int round = 0; round < ROUNDS; round++) {
                sum += DELTA;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            }
            putInt(out, i, v0);
            putInt(out, i + 4, v1);
            prev0 = v0;
            prev1 = v1;
        }
        return out;
    }

    /**
     * Returns null for data that is not a positive multiple of 8 bytes, or whose padding does not
     * check out (as with a wrong key).
     */
    public byte[] decrypt(byte[] data, byte[] key) {
        if (data.length == 0 || data.length % 8 != 0) {
            return null;
        }
        int[] k = keyWords(key);
        byte[] out = new byte[data.length];
        int prev0 = 0;
        int prev1 = 0;
        for (int i = 0; i < data.length; i += 8) {
            int c0 = getInt(data, i);
            int c1 = getInt(data, i + 4);
            int v0 = c0;
            int v1 = c1;
            int sum = DELTA * ROUNDS;
            for (int round = 0; round < ROUNDS; round++) {
                v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                sum -= DELTA;
            }
            putInt(out, i, v0 ^ prev0);
            putInt(out, i + 4, v1 ^ prev1);
            prev0 = c0;
            prev1 = c1;
        }
        int pad = out[out.length - 1];
        if (pad < 1 || pad > 8) {
            return null;
        }
        for (int i = out.length - pad; i < out.length; i++) {
            if (out[i] != pad) {
                return null;
            }
        }
        return Arrays.copyOf(out, out.length - pad);
    }

    // The 16-byte key as four big-endian words.
    private static int[] keyWords(byte[] key) {
        return new int[] { getInt(key, 0), getInt(key, 4), getInt(key, 8), getInt(key, 12) };
    }

    private static int getInt(byte[] b, int pos) {
        return (b[pos] << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
    }

    private static void putInt(byte[] b, int pos, int value) {
        b[pos] = (byte) (value >>> 24);
        b[pos + 1] = (byte) (value >>> 16);
        b[pos + 2] = (byte) (value >>> 8);
        b[pos + 3] = (byte) value;
    }
}
