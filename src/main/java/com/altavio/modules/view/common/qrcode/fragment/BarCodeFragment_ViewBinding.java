/*
 * Attaches the scan view from the inflated layout to the fragment's field and clears it again on
 * unbind; findRequiredViewAsType throws when the id is absent or the view has another type.
 */
package com.altavio.modules.view.common.qrcode.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.scan.view.BarCodeScanView;

public class BarCodeFragment_ViewBinding implements Unbinder {
    private BarCodeFragment target;

    public BarCodeFragment_ViewBinding(BarCodeFragment target, View source) {
        this.target = target;

        target.mBarCodeReaderView = Utils.findRequiredViewAsType(source, R.id.qrcode_qv_view, "field 'mBarCodeReaderView'", BarCodeScanView.class);
    }

    @Override
    public void unbind() {
        BarCodeFragment target = this.target;
        // A second unbind call throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBarCodeReaderView = null;
    }
}
