/*
 * Hosts a camera scanner set up for bar-code formats and passes each decoded string to the
 * OnDecodeListener given through setDecodeListener. onCreateView sets the formats and asks for the
 * CAMERA permission. Only a grant opens the camera and sets isInitialize, and onResume and onPause
 * use that flag to restart and stop the camera. mHasStopped is set by pause and destroy and
 * cleared by onResume, so decodeEnable cannot restart spotting while the fragment is paused or
 * gone.
 */
package com.altavio.modules.view.common.qrcode.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.views.scan.CodeFormatUtils;
import com.altavio.views.scan.OnDecodeListener;
import com.altavio.views.scan.view.BarCodeScanView;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class BarCodeFragment extends BaseSupportFragment implements QRCodeView.Delegate {
    @BindView(R.id.qrcode_qv_view)
    BarCodeScanView mBarCodeReaderView;

    /**
     * Becomes true only after the permission is granted and the camera started; nothing resets it
     * afterwards.
     */
    boolean isInitialize = false;
    boolean mHasStopped = false;

    OnDecodeListener mOnDecodeListener;

    public void setDecodeListener(OnDecodeListener barCodeReadListener) {
        mOnDecodeListener = barCodeReadListener;
    }

    public void decodeEnable(boolean enable) {
        // The field is null once the binding has been cleared, and then the call does nothing.
        if (mBarCodeReaderView != null) {
            // Spotting is restarted only between onResume and onPause; any other case stops it, so
            // decodeEnable(true) after onPause acts like decodeEnable(false).
            if (enable && !mHasStopped) {
                mBarCodeReaderView.startSpotDelay(800);
            } else {
                mBarCodeReaderView.stopSpot();
            }
        }
    }

    private void initQrScan() {
        mBarCodeReaderView.setDelegate(this);
        mBarCodeReaderView.hiddenScanRect();
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // A denial leaves isInitialize false, so later onResume calls skip the
                        // camera restart and only the hint toast appears.
                        if (aBoolean) {
                            isInitialize = true;
                            mBarCodeReaderView.startCamera();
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
                mBarCodeReaderView.startCamera();
            } catch (Exception e) {
                Logger.e(e.getLocalizedMessage());
            }
        }

        // This runs even when the permission was never granted; clearing the flag lets
        // decodeEnable(true) start spotting again.
        mBarCodeReaderView.startSpotDelay(800);
        mHasStopped = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (isInitialize) {
            mBarCodeReaderView.stopCamera();
            mHasStopped = true;
        }
    }


    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        CodeFormatUtils.initBarCodeFormat();
        initQrScan();
    }


    @Override
    public int getLayout() {
        return R.layout.bar_code_scan_layout;
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        if (mOnDecodeListener != null) {
            // The second argument is always null here; with no listener set, the result is
            // dropped.
            mOnDecodeListener.onCodeRead(result, null);
        }

    }


    @Override
    public void onScanQRCodeOpenCameraError() {
    }


    @Override
    public void onDestroy() {
        // The view is released before the superclass teardown, and the flag turns any later
        // decodeEnable(true) into a stop.
        mBarCodeReaderView.onDestroy();
        mHasStopped = true;
        super.onDestroy();
    }


}
