/*
 * Downloads a file through the system DownloadManager into the public Downloads directory, after
 * asking for the write-storage permission. startDownload rejects non-http URLs, offers to
 * overwrite when a file of the same name is already there, and refuses while the last download it
 * enqueued is still active; otherwise downLoadFile enqueues the request and records its id. That
 * id is the only state kept between calls, so only downloads enqueued by the same instance are
 * tracked.
 */
package com.altavio.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altavio.R;
import com.nispok.snackbar.Snackbar;

import java.io.File;

public class DownloadController {
    //系统DownloadManager组件的引用
    private DownloadManager mDownloadManager;

    private static String DOWNLOAD_PATH = Environment.getDownloadCacheDirectory().getPath();

    /**
     * -1 means nothing has been enqueued. Only downLoadFile assigns this field. startDownload shows
     * the "downloading" toast only while that download is still pending, running or paused.
     */
    private long downloadId = -1;

    private Activity mActivity;

    public DownloadController(Activity activity) {
        mActivity = activity;
        mDownloadManager = (DownloadManager) mActivity.getSystemService(Activity.DOWNLOAD_SERVICE);
    }

    private boolean checkFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }

    /**
     * Looks up only the recorded id; when the manager returns no cursor or no longer has that row,
     * the download counts as finished.
     */
    private boolean isDownloading() {
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            return status == DownloadManager.STATUS_PENDING
                    || status == DownloadManager.STATUS_RUNNING
                    || status == DownloadManager.STATUS_PAUSED;
        } finally {
            cursor.close();
        }
    }

    public void startDownload(final String fileName, final String url) {
        PermissionHelper.INSTANCE.requestPermission(mActivity, new PermissionHelper.OnPermissionRequest() {
            @Override
            public void allowed() {
                // The prefix test accepts both http and https URLs; an empty URL or one with
                // another scheme is dropped without any message.
                if (StringUtils.isEmpty(url) || !url.startsWith("http")) {
                    return;
                }
                // An existing file shows the overwrite dialog and stops here; the dialog's OK
                // button enqueues without the isDownloading check.
                if (isAlreadyExist(fileName, url)) {
                    return;
                }
                // The -1 test avoids querying the manager for an id that was never assigned.
                if (downloadId != -1 && isDownloading()) {
                    ToastUtils.showToast(mActivity, mActivity.getString(R.string.hint_downloading));
                    return;
                }
                downLoadFile(fileName, url);
            }

            @Override
            public void refused() {
                Snackbar.with(mActivity)
                        .text(R.string.hint_allow_relate_permission)
                        .show(mActivity);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    /**
     * Saves under Downloads with fileName as the name, the same directory and name isAlreadyExist
     * scans, and overwrites downloadId so later checks follow this newest download.
     */
    private void downLoadFile(String fileName, String url) {

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //设置允许下载的网络类型为WIFI和移动网络
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //设置是否允许再漫游状态下下载
        request.setAllowedOverRoaming(false);
        //设置下载文件的类型，为安装包格式
        request.setMimeType("application/vnd.android.package-archive");
        //设置通知在下载过程中及下载完成后均可见
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置通知在下载管理中可见
        request.setVisibleInDownloadsUi(true);
        //设置下载到指定文件目录
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        //设置下载通知标题
        request.setTitle(fileName);
        //DownloadManager加入下载列表
        downloadId = mDownloadManager.enqueue(request);
    }

    /**
     * Only the top level of Downloads is scanned, comparing names exactly; listFiles gives null
     * when the directory is missing or unreadable, which counts as no file.
     */
    private boolean isAlreadyExist(String fileName, String url) {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        for (File file : files) {
            if (fileName.equals(file.getName())) {
                fileAlreadyExistDialog(file, url);
                return true;
            }
        }
        return false;
    }

    /**
     * OK deletes the existing file before enqueueing again under the same name; Cancel leaves the
     * file and starts nothing.
     */
    private void fileAlreadyExistDialog(final File file, final String url) {
        new MaterialDialog.Builder(mActivity)
                .content(R.string.the_file_already_exists)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.baseColor)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String fileName = file.getName();
                        if (file.exists()) {
                            file.delete();
                        }
                        //DownloadManager加入下载列表
                        downLoadFile(fileName, url);
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
