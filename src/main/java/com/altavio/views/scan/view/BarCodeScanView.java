package com.altavio.views.scan.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.altavio.views.scan.CodeFormatUtils;

/**
 * Scanner view for bar codes (book ISBNs): preview frames are decoded with the bar-code hints of
 * CodeFormatUtils.
 */
public class BarCodeScanView extends QRCodeView {

    public BarCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean processData(byte[] data, int width, int height) {
        return onDecoded(CodeFormatUtils.decode(data, width, height, CodeFormatUtils.getBarCodeHints()));
    }
}
