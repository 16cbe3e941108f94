/*
 * Hosts a camera scanner set up for QR formats, with a flashlight toggle, a hint shown only for
 * the teacher role and a bottom panel placed below the scan area. Decoded strings go to the
 * OnDecodeListener set through setQRCodeReadListener. A CAMERA permission grant in initQrScan sets
 * isInitialize, starts the camera and syncs the flashlight icon, and onResume and onPause use that
 * flag to restart and stop the camera. mHasStopped is set by pause and destroy and cleared by
 * onResume, so decodeQrEnable cannot resume spotting in between.
 */
package com.altavio.modules.view.common.qrcode.fragment;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.views.scan.CodeFormatUtils;
import com.altavio.views.scan.OnDecodeListener;
import com.altavio.views.scan.view.QRCodeScanView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class QRCodeFragment extends BaseSupportFragment implements QRCodeView.Delegate {
    @BindView(R.id.qrcode_qv_view)
    QRCodeScanView mQRCodeReaderView;
    @BindView(R.id.qrcode_iv_scan)
    ImageView mScanImage;

    @BindView(R.id.qrcode_iv_flash_light)
    TextView mFlashLightImage;

    /**
     * Set only after the permission grant; while it is false, onPause leaves the camera alone and
     * onResume does not restart it.
     */
    boolean isInitialize = false;
    boolean mHasStopped = false;
    @BindView(R.id.scan_bottom_layout)
    LinearLayout mScanBottomLayout;
    @BindView(R.id.teacher_scan_hint)
    TextView mTeacherScanHint;

    OnDecodeListener mQRCodeReadListener;

    public void setQRCodeReadListener(OnDecodeListener qrCodeReadListener) {
        mQRCodeReadListener = qrCodeReadListener;
    }

    public void decodeQrEnable(boolean enable) {
        if (mQRCodeReaderView != null) {
            // Enabling is honoured only between onResume and onPause; every other call stops
            // spotting.
            if (enable && !mHasStopped) {
                mQRCodeReaderView.startSpotDelay(800);
            } else {
                mQRCodeReaderView.stopSpot();
            }
        }
    }

    private void initQrScan() {
        mQRCodeReaderView.setDelegate(this);
        mQRCodeReaderView.hiddenScanRect();
        mScanImage.setVisibility(View.GONE);
        mScanImage.setVisibility(View.GONE);
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            isInitialize = true;
                            mQRCodeReaderView.startCamera();
                            // The icon is taken from the view's real flash state rather than
                            // assumed to be off.
                            initFlashLight();
                        } else {
                            showToast(getString(R.string.hint_allow_relate_permission));
                        }
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isInitialize) {
            try {
                // The icon is refreshed from the view after the restart. Any exception from the
                // restart is logged.
                mQRCodeReaderView.startCamera();
                initFlashLight();
            } catch (Exception e) {
                Log.e("QRCodeFragment", "Camera restart failed on resume", e);
            }
        }

        // Spotting is scheduled even if the camera never opened; clearing the flag lets
        // decodeQrEnable(true) work again.
        mQRCodeReaderView.startSpotDelay(800);
        mHasStopped = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (isInitialize) {
            mQRCodeReaderView.stopCamera();
            mHasStopped = true;
        }
    }


    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        CodeFormatUtils.initQRCodeFormat();
        initQrScan();
        if (LetuUtils.isCurrentBuildRoleTeacher()) {
            mTeacherScanHint.setVisibility(View.VISIBLE);
        } else {
            mTeacherScanHint.setVisibility(View.GONE);
        }
        //重新设置layout的margin
        final LinearLayout scanLayout = (LinearLayout) getCurrentView().findViewById(R.id.qrcode_scan_layout);
        ViewTreeObserver vto = scanLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = scanLayout.getViewTreeObserver();
                // Removing the listener on its first call makes the margin get set only once, not
                // on every later layout pass.
                obs.removeOnGlobalLayoutListener(this);

                int scanHeight = scanLayout.getBottom();
                // The panel sits 26 dp, converted to pixels by DensityUtil.dip2px, below the scan
                // layout's bottom edge; for example, a bottom of 600 px and a conversion result of
                // 78 px give a topMargin of 678.
                int scrollImageBottom = scanHeight + DensityUtil.dip2px(getActivity(), 26);
                // The cast holds only while mScanBottomLayout sits in a FrameLayout; any other
                // parent type throws ClassCastException here.
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) mScanBottomLayout.getLayoutParams();
                params.topMargin = scrollImageBottom;
                mScanBottomLayout.setLayoutParams(params);
            }
        });
    }


    @OnClick(R.id.qrcode_iv_flash_light)
    void onFlashLightClick(View view) {
        // Toggles the torch from its current state, then reads the state back so the icon follows
        // the actual result.
        if (mQRCodeReaderView.isFlashOpened()) {
            mQRCodeReaderView.closeFlashlight();
        } else {
            mQRCodeReaderView.openFlashlight();
        }
        initFlashLight();

    }


    @Override
    public int getLayout() {
        return R.layout.qr_code_scan_layout;
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        if (mQRCodeReadListener != null) {
            // The second argument is always null here; with no listener set, the result is
            // dropped.
            mQRCodeReadListener.onCodeRead(result, null);
        }

    }


    @Override
    public void onScanQRCodeOpenCameraError() {
    }


    @Override
    public void onDestroy() {
        // The view is released before the superclass teardown, and the flag turns any later
        // decodeQrEnable(true) into a stop.
        mQRCodeReaderView.onDestroy();
        mHasStopped = true;
        super.onDestroy();
    }

    public void initFlashLight() {
        if (mQRCodeReaderView.isFlashOpened()) {
            // Only the top drawable slot is filled, so the icon shows above the text and the left,
            // right and bottom slots are cleared.
            mFlashLightImage.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_flashlight_on, 0, 0);
        } else {
            mFlashLightImage.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_flashlight_off, 0, 0);
        }
    }
}
