/*
 * Renders text as a square QR-code Bitmap. ZXing encodes the content at the highest error
 * correction level into a bit matrix sized to 300dp in pixels. Each module becomes an opaque black
 * or white ARGB pixel, and the pixel array is copied into a new bitmap.
 */
package com.altavio.utils

import android.content.Context
import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.Hashtable

object QrCodeUtils {
    fun createCode(context: Context, content: String): Bitmap {
        // The size is converted from dp, so the code keeps the same physical size on screens of
        // different density.
        val QR_WIDTH = DensityUtil.dip2px(context, 300f)
        val QR_HEIGHT = QR_WIDTH

        val hints = Hashtable<EncodeHintType, Any>()
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        val matrix = MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE,
                QR_WIDTH, QR_HEIGHT, hints)
        val pixels = IntArray(QR_WIDTH * QR_HEIGHT)
        for (x in 0..QR_WIDTH - 1) {
            for (y in 0..QR_HEIGHT - 1) {
                if (matrix[x, y]) {
                    // Pixels are stored row-major, so (x, y) maps to y * width + x. For a width of
                    // 600, (2, 1) lands at 602. -0x1000000 is opaque black and -0x1 is opaque
                    // white.
                    pixels[y * QR_WIDTH + x] = -0x1000000
                } else {
                    pixels[y * QR_WIDTH + x] = -0x1
                }
            }
        }
        val bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT)
        return bitmap
    }
}
