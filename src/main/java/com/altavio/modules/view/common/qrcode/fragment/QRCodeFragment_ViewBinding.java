/*
 * Wires the QR fragment's five view fields to the inflated layout and routes clicks on the
 * flashlight view to onFlashLightClick; unbind undoes all of it. Each lookup throws when its id is
 * missing or the view has another type, so the layout must contain every bound id.
 */
package com.altavio.modules.view.common.qrcode.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.scan.view.QRCodeScanView;

public class QRCodeFragment_ViewBinding implements Unbinder {
    private QRCodeFragment target;

    /**
     * Kept so that unbind can detach the click listener from the same view it was set on.
     */
    private View mFlashLightView;

    public QRCodeFragment_ViewBinding(final QRCodeFragment target, View source) {
        this.target = target;

        target.mQRCodeReaderView = Utils.findRequiredViewAsType(source, R.id.qrcode_qv_view, "field 'mQRCodeReaderView'", QRCodeScanView.class);
        target.mScanImage = Utils.findRequiredViewAsType(source, R.id.qrcode_iv_scan, "field 'mScanImage'", ImageView.class);
        View view;
        // The view is looked up untyped first because it backs both the field and the click
        // binding; castView then checks that it is a TextView.
        view = Utils.findRequiredView(source, R.id.qrcode_iv_flash_light, "field 'mFlashLightImage' and method 'onFlashLightClick'");
        target.mFlashLightImage = Utils.castView(view, R.id.qrcode_iv_flash_light, "field 'mFlashLightImage'", TextView.class);
        mFlashLightView = view;
        // Butter Knife's debouncing listener ignores clicks that follow one another too closely,
        // so a fast double tap does not toggle the torch twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFlashLightClick(clickedView);
            }
        });

        target.mScanBottomLayout = Utils.findRequiredViewAsType(source, R.id.scan_bottom_layout, "field 'mScanBottomLayout'", LinearLayout.class);
        target.mTeacherScanHint = Utils.findRequiredViewAsType(source, R.id.teacher_scan_hint, "field 'mTeacherScanHint'", TextView.class);
    }

    @Override
    public void unbind() {
        QRCodeFragment target = this.target;
        // Calling unbind twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mQRCodeReaderView = null;
        target.mScanImage = null;
        target.mFlashLightImage = null;
        target.mScanBottomLayout = null;
        target.mTeacherScanHint = null;

        // Removing the listener keeps clicks from reaching the fragment after its fields have been
        // set to null.
        mFlashLightView.setOnClickListener(null);
        mFlashLightView = null;
    }
}
