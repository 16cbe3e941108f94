/*
 * Tells the user their session was ended, and once they confirm, unbinds the device from push and
 * stops upload scheduling. onCreate calls willKicked(false), then opens a dialog that the back key
 * and outside taps cannot close. The time shown is the value from UserCache.THIS.isKicked(),
 * formatted by DateTimeUtils. onDestroy dismisses a dialog that is still showing so it does not
 * outlive the activity.
 */
package com.altavio.modules.view.common.kick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.service.JPushService;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.UploadUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.orhanobut.logger.Logger;

public class KickActivity extends BaseActivity {

    AlertDialog mDialog;

    public static Intent createIntent(Context context) {
        // Plain explicit intent with no extras; the dialog takes its data from UserCache.
        return new Intent(context, KickActivity .class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        willKicked(false);
        showKickedDialog();
    }


    @Override
    protected void onDestroy() {
        if (mDialog!=null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    private void showKickedDialog() {
        String kickedTime = DateTimeUtils.formatUTCToYyyyMMddHHmm(UserCache.THIS.isKicked());
        EtuDialog.Builder builder = new EtuDialog.Builder(this);
        builder.title(R.string.tip);
        builder.content(String.format(getString(R.string.hint_kicked), kickedTime));
        builder.positiveText(R.string.hint_sure);
        // With autoDismiss off, the dialog closes only through the dismiss call in the positive
        // handler.
        builder.autoDismiss(false);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.onPositive(new EtuDialog.EtuDialogButtonClickListener() {
            @Override
            public void onClick(AlertDialog dialog, View button, View view) {
                JPushService.THIS.unBindUserDevice();
                // A failure to stop the upload service is logged and does not block the dismiss
                // below.
                try {
                    // 被踢要将上传上报关闭掉
                    UploadUtils.stopUploadScheduleService(KickActivity.this);
                }catch (Exception e) {
                    Logger.e(e.getMessage());
                }
                // Only the dialog is dismissed here, and nothing in this handler finishes the
                // activity.
                dialog.dismiss();
            }
        });
        mDialog = builder.build();
        mDialog.show();
    }

    @Override
    public int getLayout() {
        return R.layout.update_layout;
    }
}
