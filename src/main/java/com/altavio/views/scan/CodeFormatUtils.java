/*
 * Builds two decode-hint maps once and shares them through static fields: one for QR codes and one
 * for one-dimensional bar codes. Each map limits ZXing to its formats, asks for UTF-8 text and
 * turns on TRY_HARDER. decode treats a frame's leading width*height bytes as the luminance plane,
 * binarizes them and returns the text, or null when no code is found.
 */
package com.altavio.views.scan;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * ZXing decode hints of the two scan views: QR codes for QRCodeScanView, one-dimensional bar codes
 * (EAN/ISBN, UPC, Code 39/93/128, Codabar, ITF) for BarCodeScanView; decode reads a camera
 * preview frame (its luminance plane) with them.
 */
public class CodeFormatUtils {

    private static Map<DecodeHintType, Object> sQRCodeHints;
    private static Map<DecodeHintType, Object> sBarCodeHints;

    /**
     * Synchronized, so concurrent first calls build the map only once.
     */
    public static synchronized void initQRCodeFormat() {
        if (sQRCodeHints == null) {
            sQRCodeHints = hints(BarcodeFormat.QR_CODE);
        }
    }

    public static synchronized void initBarCodeFormat() {
        if (sBarCodeHints == null) {
            sBarCodeHints = hints(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.CODABAR, BarcodeFormat.ITF);
        }
    }

    /**
     * Calls init first, so the map exists without an explicit initQRCodeFormat call. Every caller
     * gets the same map instance.
     */
    public static Map<DecodeHintType, Object> getQRCodeHints() {
        initQRCodeFormat();
        return sQRCodeHints;
    }

    public static Map<DecodeHintType, Object> getBarCodeHints() {
        initBarCodeFormat();
        return sBarCodeHints;
    }

    public static String decode(byte[] data, int width, int height, Map<DecodeHintType, Object> hints) {
        // The crop covers the whole frame, and false keeps the image unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // HybridBinarizer thresholds the image in local blocks, which copes better with uneven
            // lighting than a single global threshold.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            // Null means "no code in this frame", so callers can keep scanning later frames.
            return null;
        }
    }

    private static Map<DecodeHintType, Object> hints(BarcodeFormat... formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // POSSIBLE_FORMATS limits which readers MultiFormatReader tries, so a QR scan skips the
        // bar-code readers.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(formats));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // TRY_HARDER trades decode speed for a better chance of finding a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return hints;
    }
}
