package com.altavio.modules.view.common.more.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.altavio.R;
import com.altavio.base.BaseReactActivity;
import com.altavio.utils.StringUtils;
import com.altavio.views.scan.view.QRCodeScanView;

public class ScanPageActivity extends BaseReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is set to opaque black only on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setColor(this, 0xFF000000);
        }
    }

    @Override
    protected void onResume() {
        // The camera starts on every resume and stops before super.onPause, so it is held only
        // while the screen is in the foreground.
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The scan view is released before the activity finishes tearing down.
        destroyScanView();
        super.onDestroy();
    }

    @Override
    public String componentName() {
        return "ScanApp";
    }

    @Override
    public void componentProps(Bundle initProps) {
        if (getIntent() != null && StringUtils.isNotEmpty(getIntent().getStringExtra("deeplink_url"))) {
            initProps.putString("link", getIntent().getStringExtra("deeplink_url"));
        }
    }

    /**
     * Returns null while R.id.qrview is not in the hierarchy. Every camera step checks for this
     * and does nothing in that case.
     */
    private QRCodeScanView getScanView() {
        View view = findViewById(R.id.qrview);
        if (view == null) {
            return null;
        } else {
            return (QRCodeScanView) view;
        }
    }

    private void startCamera() {
        QRCodeScanView view = getScanView();
        if (view != null) {
            view.startCamera();
            // Spotting is started with a 200 delay after the camera opens.
            view.startSpotDelay(200);
        }
    }

    private void stopCamera() {
        QRCodeScanView view = getScanView();
        if (view != null) {
            view.stopCamera();
        }
    }

    private void destroyScanView() {
        QRCodeScanView view = getScanView();
        if (view != null) {
            view.onDestroy();
        }
    }
}
