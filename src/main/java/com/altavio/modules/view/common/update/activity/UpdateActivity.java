/*
 * Shows an update prompt for the app info passed in the launching intent, then finishes itself
 * whichever button is pressed. startUpdateActivity puts the info under the "app_info" extra, and
 * onCreate reads it back under that key. The positive button passes the APK file name and install
 * URL to DownloadController before closing. onStart and onStop toggle a flag so that
 * showUpdateDialog builds a dialog only while the activity is visible. onDestroy dismisses a
 * dialog that is still showing.
 */
package com.altavio.modules.view.common.update.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.utils.AppUtils;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.service.UpdateService;
import com.altavio.utils.DownloadController;

public class UpdateActivity extends BaseActivity {

  MaterialDialog mMaterialDialog;

  UpdateService.AppInfo mAppInfo;
  /**
   * Starts true so that the call from onCreate, which runs before onStart, still shows the dialog.
   */
  boolean mCouldShowDialog = true;

  public static void startUpdateActivity(Context context, UpdateService.AppInfo appInfo) {
    Intent intent = new Intent(context, UpdateActivity.class);
    intent.putExtra("app_info", appInfo);
    // NEW_TASK lets a context that is not an activity, such as a service, start this screen.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected void onStop() {
    super.onStop();
    mCouldShowDialog = false;
  }

  @Override
  protected void onStart() {
    super.onStart();
    mCouldShowDialog = true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mAppInfo = getIntent().getParcelableExtra("app_info");
    showUpdateDialog(mAppInfo);
  }

  public void showUpdateDialog(final UpdateService.AppInfo item) {

    // While stopped, nothing is built or shown, and the request is not queued for later.
    if (!mCouldShowDialog) {
      return;
    }

    MaterialDialog.Builder builder = new MaterialDialog.Builder(UpdateActivity.this);
    builder.title(R.string.hint_update_found_new_version);
    builder.content(createUpdateMessage(item));
    builder.negativeText(R.string.cancel);
    builder.positiveText(R.string.hint_update_update_now);
    // With cancelable and autoDismiss both off, only the two button callbacks can close the
    // dialog, so each one dismisses it explicitly.
    builder.cancelable(false);
    builder.autoDismiss(false);

    builder.onNegative(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        finish();
      }
    });

    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
      @Override public void onClick(MaterialDialog dialog, DialogAction which) {
        // The file is named from the app name, so a name of "Foo" saves "Foo.apk".
        new DownloadController(UpdateActivity.this).startDownload(item.name + ".apk",
            item.install_url);

        dialog.dismiss();
        finish();
      }
    });

    mMaterialDialog = builder.build();
    mMaterialDialog.show();
  }

  @Override
  protected void onDestroy() {
    // Dismisses a visible dialog before teardown so that it does not outlive the activity's
    // window.
    if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
      mMaterialDialog.dismiss();
    }
    super.onDestroy();
  }

  /**
   * Joins the current-version label, the installed version name, the latest-version label with
   * versionShort, a blank line, and the update-content label followed by the changelog.
   */
  private String createUpdateMessage(UpdateService.AppInfo item) {
    StringBuilder sb = new StringBuilder();

    sb.append(getString(R.string.hint_update_current_version));
    String version = AppUtils.getAppVersionName(this);
    sb.append(version);
    sb.append(getString(R.string.hint_update_lastest_version) + item.versionShort + "\n\n");
    sb.append(getString(R.string.hint_update_update_content))
        .append(item.changelog);
    return sb.toString();
  }

  @Override public int getLayout() {
    return R.layout.update_layout;
  }
}
