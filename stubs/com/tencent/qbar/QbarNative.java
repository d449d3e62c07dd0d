package com.tencent.qbar;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for Tencent's native QR library (libQbar). The members the app calls keep their
 * names and signatures; the work is done by ZXing (com.google.zxing:core): decoding grey images,
 * cropping a camera frame's luminance, and drawing a QR code into a Bitmap.
 */
public class QbarNative {
    /** The reader id the app passes to setReaders for QR codes. */
    public static final int READER_QRCODE = 2;

    private String charset;
    private boolean qrEnabled = true;
    private Result result;

    /**
     * Prepares the scanner. Only outputCharset is used: the charset ZXing assumes for QR text
     * that does not name its own; "ANY" (or null) lets ZXing guess. Returns 0.
     */
    public int init(int mode, int searchMode, int flags, String inputCharset, String outputCharset) {
        charset = outputCharset == null || "ANY".equalsIgnoreCase(outputCharset) ? null : outputCharset;
        result = null;
        return 0;
    }

    /** Chooses the readers; scanImage finds QR codes only when READER_QRCODE is among them. Returns 0. */
    public int setReaders(int[] readers, int count) {
        qrEnabled = false;
        for (int i = 0; readers != null && i < Math.min(count, readers.length); i++) {
            if (readers[i] == READER_QRCODE) {
                qrEnabled = true;
            }
        }
        return 0;
    }

    public static String getVersion() {
        return "qbar stand-in on zxing core 3.5.4";
    }

    /** Writes each ARGB pixel's luminance (0..255) into gray, row by row. Returns 0, or -1 for short arrays. */
    public static int TransBytes(int[] argb, byte[] gray, int width, int height) {
        int n = width * height;
        if (argb == null || gray == null || width <= 0 || height <= 0 || argb.length < n || gray.length < n) {
            return -1;
        }
        for (int i = 0; i < n; i++) {
            int c = argb[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            gray[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
        }
        return 0;
    }

    /**
     * Looks for a QR code in a width x height grey image (one byte per pixel, row by row; a
     * longer array is fine). Returns 1 and keeps the result for GetOneResult when one is found,
     * else 0; -1 for bad arguments.
     */
    public int scanImage(byte[] gray, int width, int height, int flags) {
        result = null;
        if (gray == null || width <= 0 || height <= 0 || gray.length < width * height) {
            return -1;
        }
        if (!qrEnabled) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(gray, width, height, 0, 0, width, height, false);
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return 1;
        } catch (ReaderException e) {
            return 0;
        }
    }

    /**
     * Appends the last scan's format (e.g. "QR_CODE") to type and its text to data, and forgets
     * it. Returns 0, or -1 when there is no result.
     */
    public int GetOneResult(StringBuilder type, StringBuilder data) {
        if (result == null) {
            return -1;
        }
        type.append(result.getBarcodeFormat().name());
        data.append(result.getText());
        result = null;
        return 0;
    }

    public int release() {
        result = null;
        return 0;
    }

    /**
     * Copies the cropWidth x cropHeight area at (left, top) of a width x height NV21 frame's
     * luminance (Y) plane into out, row by row, and sets wh to {cropWidth, cropHeight}. Only
     * rotation 0 is supported. Returns 0, or -1 when the area is not inside the frame or an
     * array is too short.
     */
    public static int gray_rotate_crop_sub(byte[] out, int[] wh, byte[] nv21, int width, int height,
                                           int left, int top, int cropWidth, int cropHeight,
                                           int rotation, int flags) {
        if (rotation != 0 || out == null || wh == null || wh.length < 2 || nv21 == null
                || left < 0 || top < 0 || cropWidth <= 0 || cropHeight <= 0
                || left + cropWidth > width || top + cropHeight > height
                || nv21.length < width * height || out.length < cropWidth * cropHeight) {
            return -1;
        }
        for (int y = 0; y < cropHeight; y++) {
            System.arraycopy(nv21, (top + y) * width + left, out, y * cropWidth, cropWidth);
        }
        wh[0] = cropWidth;
        wh[1] = cropHeight;
        return 0;
    }

    /**
     * Draws text as a width x height QR code: dark modules black, the rest (quiet zone included)
     * in backgroundColor. ecLevel 1..4 picks L, M, Q, H; 0 picks H, so a logo over the middle
     * still scans. charset is the text's encoding (null for ZXing's default).
     *
     * @throws WriterException when the text does not fit a QR code
     */
    public static Bitmap encode(String text, int width, int height, int format, int ecLevel,
                                String charset, int backgroundColor) throws WriterException {
        ErrorCorrectionLevel[] levels = {ErrorCorrectionLevel.H, ErrorCorrectionLevel.L,
                ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, levels[ecLevel >= 0 && ecLevel < levels.length ? ecLevel : 0]);
        if (charset != null) {
            hints.put(EncodeHintType.CHARACTER_SET, charset);
        }
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        // ZXing never makes the matrix smaller than asked, but may make it larger for a small
        // size; sampling it keeps the bitmap exactly width x height.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int my = y * matrix.getHeight() / height;
            for (int x = 0; x < width; x++) {
                boolean dark = matrix.get(x * matrix.getWidth() / width, my);
                pixels[y * width + x] = dark ? 0xff000000 : backgroundColor;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
