package com.altavio.views.scan.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.altavio.views.scan.CodeFormatUtils;

/**
 * Scanner view for QR codes: preview frames are decoded with the QR hints of CodeFormatUtils.
 */
public class QRCodeScanView extends QRCodeView {

    public QRCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isFlashOpened() {
        return mFlashOpened;
    }

    public boolean processData(byte[] data, int width, int height) {
        return onDecoded(CodeFormatUtils.decode(data, width, height, CodeFormatUtils.getQRCodeHints()));
    }
}
