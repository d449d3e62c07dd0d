/*
 * Computes SHA-1 digests of a file's contents or of a byte array and returns them as hex strings
 * via HexConverter. Failures are logged with UploadLog and give null.
 */
package com.tencent.upload.common;

import com.tencent.upload.log.UploadLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class FileHashUtils {

    /**
     * Reads in 64 KiB chunks and hex-encodes the digest when a read returns 0 or -1; the finally
     * block closes the stream on every path, including the early return.
     */
    public static String getFileSha1(File file) {
        String sha1 = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[65536];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read > 0) {
                    digest.update(buffer, 0, read);
                } else {
                    sha1 = HexConverter.toHexString(digest.digest());
                    return sha1;
                }
            }
        }
        catch (Exception e) {
            // Catches any Exception, such as a missing file or a read error, not only the
            // algorithm lookup.
            UploadLog.error("FileUtils", "getFileSha1->NoSuchAlgorithmException###", e);
        }
        catch (OutOfMemoryError e) {
        	
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
            UploadLog.error("FileUtils", "getFileSha1->OutOfMemoryError###", e);
        }
        finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                    
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sha1;
    }

    /**
     * A null or empty array returns null without hashing, so no digest of empty input is ever
     * produced.
     */
    public static String getBytesSha1(byte[] bytes) {
        String sha1 = null;
        if (bytes != null && bytes.length > 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                digest.update(bytes, 0, bytes.length);
                sha1 = HexConverter.toHexString(digest.digest());
            } 
            catch (Exception e) {
                UploadLog.error("FileUtils", "getFileSha1->NoSuchAlgorithmException###", e);
            } 
            catch (OutOfMemoryError e) {
                UploadLog.error("FileUtils", "getFileSha1->OutOfMemoryError###", e);
            }
        }
        return sha1;
    }
}
