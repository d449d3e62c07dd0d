/*
 * Encrypts or decrypts a slice of a byte array by copying that slice and the key into new arrays
 * and handing them to CryptorImpl, returning null when the input or key is null.
 */
package oicq.wlogin_sdk.wnstools;

public class cryptor {
    public static byte[] encrypt(byte[] in, int pos, int len, byte[] key) {
        byte[] result;
        if (in != null && key != null) {
            // A negative len throws here, and a slice past the end of in throws in the copy below.
            byte[] data = new byte[len];
            System.arraycopy(in, pos, data, 0, len);
            // CryptorImpl gets its own key array, not the caller's.
            byte[] keyCopy = new byte[key.length];
            System.arraycopy(key, 0, keyCopy, 0, key.length);
            result = new CryptorImpl().encrypt(data, keyCopy);
        } else {
            result = null;
        }
        return result;
    }

    public static byte[] decrypt(byte[] in, int pos, int len, byte[] key) {
        byte[] result;
        if (in != null && key != null) {
            // The same slice copying as in encrypt, so the same range rules apply.
            byte[] data = new byte[len];
            System.arraycopy(in, pos, data, 0, len);
            byte[] keyCopy = new byte[key.length];
            System.arraycopy(key, 0, keyCopy, 0, key.length);
            result = new CryptorImpl().decrypt(data, keyCopy);
        } else {
            result = null;
        }
        return result;
    }
}
