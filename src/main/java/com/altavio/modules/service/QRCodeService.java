/*
 * Decodes a QR code or bar code from an image file with ZXing, through a single enum instance. The
 * image is measured first, then loaded downscaled so its longer side is at most MAX_SIDE, turned
 * into luminance data and tried with two binarizers in turn.
 */
package com.altavio.modules.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public enum QRCodeService {
    THIS;

    private static final int MAX_SIDE = 1024;

    /**
     * Decodes the QR code or bar code in an image file; null when the file is no image or holds no
     * readable code.
     */
    public Result decodeBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight without allocating pixels; for an unreadable
        // file they stay negative, so sample stays 1 and the real decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Doubles until the longer side fits: a 3000x2000 image gives 3000, 1500, then 750, so
        // sample ends at 4.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            // The hybrid binarizer goes first; on any failure the same source is retried with the
            // global histogram binarizer, and null is returned if that fails too.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            try {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
            } catch (Exception ignored) {
                return null;
            }
        }
    }
}
