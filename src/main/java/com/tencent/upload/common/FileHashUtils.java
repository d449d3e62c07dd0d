package com.tencent.upload.common;

import com.tencent.upload.log.UploadLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class FileHashUtils {

    static {
        FileHashUtils.class.getSimpleName();
    }

    /**
     * Returns the file's SHA-1 as hex, or null if opening, reading or hashing fails or memory runs
     * out; the stream is always closed.
     */
    public static String getFileSha1(File file) {
        String str = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            // Reads 64 KiB at a time so a file is hashed without loading it whole.
            byte[] bArr = new byte[65536];
            while (true) {
                int read = fileInputStream.read(bArr);
                // A read of 0 or -1 ends the loop, and the digest is taken then.
                if (read > 0) {
                    instance.update(bArr, 0, read);
                } else {
                    str = HexConverter.toHexString(instance.digest());
                    return str;
                }
            }
        }
        catch (Exception e) {
            UploadLog.error("FileUtils", "getFileSha1->NoSuchAlgorithmException###", e);
        }
        catch (OutOfMemoryError e) {
        	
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
        return str;
    }

    /**
     * Returns null for a null or empty array instead of the digest of no bytes.
     */
    public static String getBytesSha1(byte[] bArr) {
        String str = null;
        if (bArr != null && bArr.length > 0) {
            try {
                MessageDigest instance = MessageDigest.getInstance("SHA-1");
                instance.update(bArr, 0, bArr.length);
                str = HexConverter.toHexString(instance.digest());
            } 
            catch (Exception e) {
                UploadLog.error("FileUtils", "getFileSha1->NoSuchAlgorithmException###", e);
            } 
            catch (OutOfMemoryError e) {
                UploadLog.error("FileUtils", "getFileSha1->OutOfMemoryError###", e);
            }
        }
        return str;
    }
}
