/*
 * Exposes a camera QR scanner to React Native as the view "ReactQRCodeReaderView".
 * createViewInstance inflates the scanner layout into a FrameLayout and starts the camera and
 * spotting at once. Each decode sends the text to JS under "data" as a "topChange" event for the
 * root view, then rearms spotting after 200 ms. onDropViewInstance stops spotting and the camera
 * when React removes the view.
 */
package com.altavio.react.view;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.altavio.R;
import com.altavio.views.scan.view.QRCodeScanView;

public class QRCodeReaderManager extends SimpleViewManager<FrameLayout>{

    @Override
    public String getName() {
        return "ReactQRCodeReaderView";
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        final FrameLayout root = new FrameLayout(reactContext);
        LayoutInflater.from(reactContext).inflate(R.layout.qr_scan_view,root,true);
        final QRCodeScanView scanView  = (QRCodeScanView)root.findViewById(R.id.qrview);
        scanView.setDelegate(new QRCodeView.Delegate(){
            @Override
            public void onScanQRCodeSuccess(String result) {
                WritableMap event = Arguments.createMap();
                event.putString("data",result);
                ReactContext reactContext = (ReactContext)scanView.getContext();
                // The event targets root's id because root is the view React manages; React Native
                // maps "topChange" to the component's onChange prop.
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(root.getId(),"topChange",event);

                //继续识别
                scanView.startSpotDelay(200);

            }

            @Override
            public void onScanQRCodeOpenCameraError() {

            }
        });

        // The scan frame is hidden, then the camera opens and the first decode attempt is
        // scheduled 200 ms later.
        scanView.hiddenScanRect();
        scanView.startCamera();
        scanView.startSpotDelay(200);

        return root;
    }

    @Override
    public void onDropViewInstance(FrameLayout view) {
        super.onDropViewInstance(view);
        // The scanner is found again by id because the manager keeps no reference to it; the null
        // check covers a view without qrview.
        QRCodeScanView scanView = (QRCodeScanView)view.findViewById(R.id.qrview);
        if (scanView != null) {
            scanView.stopSpot();
            scanView.stopCamera();
        }
    }
}
