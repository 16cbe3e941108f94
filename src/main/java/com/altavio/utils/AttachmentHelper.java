/*
 * Opens an attachment in a matching viewer, downloading it first when there is no local copy. Both
 * public openFile methods request storage permissions, look the file up by name in
 * FileDownloadHelper's download directory, and either open it or call download. download
 * subscribes to FileDownloadHelper's status stream, drives a progress dialog through showDialog
 * and setDialogMinMax, and opens the file on completion. mDialog and mDisposable hold the current
 * download's dialog and subscription, and every download started from one instance shares them.
 */
package com.altavio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.pojo.Attachment;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.view.common.attachment.activity.PdfViewerActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.NumberFormat;

import zlc.season.rxdownload2.entity.DownloadStatus;

public class AttachmentHelper {

    private Activity mActivity;

    private MaterialDialog mDialog;
    /**
     * Subscription of the latest download; the cancel button disposes it, and a new download
     * disposes the old one in onSubscribe.
     */
    private Disposable mDisposable;

    public AttachmentHelper(Activity activity) {
        mActivity = activity;
    }

    private File getFileDownloaded(String fileName) {
        return new File(FileDownloadHelper.getDownloadDir(), fileName);
    }

    /**
     * Both sides are canonicalized, so names with .. or symlinks that leave the directory fail:
     * with base /x/etu/, "../a.pdf" resolves to /x/a.pdf and is rejected. The trailing separator
     * keeps a sibling such as /x/etu2 from matching. An I/O error while resolving counts as
     * outside.
     */
    private boolean isInDownloadDir(File file) {
        try {
            String base = FileDownloadHelper.getDownloadDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Takes the file name and size from mediaExtra and the type and id from attachment; otherwise
     * follows the same path as the four-argument overload.
     */
    public void openFile(final Attachment attachment, final MediaExtra mediaExtra) {
        PermissionHelper.INSTANCE.requestPermission(mActivity, new PermissionHelper.OnPermissionRequest() {
            @Override
            public void allowed() {
                String file_name = mediaExtra.attrs.file_name;
                File fileDownloaded = getFileDownloaded(file_name);
                // A name resolving outside the directory is never opened directly; it goes to
                // download, where FileDownloadHelper returns an error stream and onError shows the
                // failure toast.
                if (isInDownloadDir(fileDownloaded) && fileDownloaded.exists()) {
                    openFile(attachment.type, fileDownloaded.getAbsolutePath(), attachment.file_id, mediaExtra.attrs.file_name, mediaExtra.size);
                } else {
                    download(attachment.file_id, mediaExtra.attrs.file_name, mediaExtra.size, attachment.type);
                }
            }

            @Override
            public void refused() {
                ToastUtils.showToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.hint_allow_storage_permission));
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The storage permission is requested before the file check. The local copy is looked up by
     * fileName and downloaded when absent.
     */
    public void openFile(final String fileType, final String fileId, final String fileName, final int fileSize) {
        PermissionHelper.INSTANCE.requestPermission(mActivity, new PermissionHelper.OnPermissionRequest() {
            @Override
            public void allowed() {
                File fileDownloaded = getFileDownloaded(fileName);
                if (isInDownloadDir(fileDownloaded) && fileDownloaded.exists()) {
                    openFile(fileType, fileDownloaded.getAbsolutePath(), fileId, fileName, fileSize);
                } else {
                    download(fileId, fileName, fileSize, fileType);
                }
            }

            @Override
            public void refused() {
                ToastUtils.showToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.hint_allow_storage_permission));
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

    }


    /**
     * A non-zero size lets the dialog open at subscription; with size 0 it opens on the first
     * status event, using the reported total.
     */
    private void download(final String fileId, final String fileName, final int size, final String fileType) {
        FileDownloadHelper.download(mActivity, UrlUtils.getUrl(fileId), fileName)
                .subscribe(new Observer<DownloadStatus>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposing stops the earlier stream; if its dialog is still showing,
                        // showDialog returns early and the new download's progress goes into that
                        // dialog.
                        if (mDisposable != null && !mDisposable.isDisposed()) {
                            mDisposable.dispose();
                        }
                        mDisposable = d;
                        if (size != 0) {
                            showDialog(fileName, size);
                        }
                    }

                    @Override
                    public void onNext(DownloadStatus downloadStatus) {
                        // showDialog returns at once while a dialog is showing, so only the first
                        // event here creates one.
                        if (size == 0) {
                            showDialog(fileName, downloadStatus.getTotalSize());
                        }
                        setDialogMinMax(downloadStatus.getDownloadSize(), downloadStatus.getTotalSize());
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        ToastUtils.showToast(mActivity, mActivity.getString(R.string.hint_file_download_failed));
                    }

                    @Override
                    public void onComplete() {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // The file is looked up again rather than assumed, and a missing file is
                        // reported as a failed download.
                        File fileDownloaded = getFileDownloaded(fileName);
                        if (isInDownloadDir(fileDownloaded) && fileDownloaded.exists()) {
                            openFile(fileType, fileDownloaded.getAbsolutePath(), fileId, fileName, size);
                        } else {
                            ToastUtils.showToast(mActivity, mActivity.getString(R.string.hint_file_download_failed));
                        }
                    }
                });
    }


    /**
     * The bar is determinate with the total cast to int as its max. The cancel button disposes the
     * download, dismisses the dialog and deletes the partial file, but only inside the download
     * directory.
     */
    private void showDialog(final String fileName, long total) {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
        builder.content(fileName);
        builder.progress(false, (int) total, false);
        builder.positiveText(mActivity.getString(R.string.cancel));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (mDisposable != null && !mDisposable.isDisposed()) {
                    mDisposable.dispose();
                    mDisposable = null;
                }
                dialog.dismiss();
                File file = new File(FileDownloadHelper.getDownloadDir(), fileName);
                if (isInDownloadDir(file) && file.exists()) {
                    file.delete();
                }
            }
        });
        // Outside touches do not close the dialog mid-download.
        builder.canceledOnTouchOutside(false);
        mDialog = builder.build();
        mDialog.show();
    }

    /**
     * Updates the bar and, through reflection on the dialog's private mProgressMinMax and
     * mProgressLabel fields, shows formatted sizes and a percentage. If the fields are absent the
     * exceptions are swallowed and only the bar moves. Example: progress 524288 of 2097152 bytes
     * gives a ratio of 0.25, shown as 25% next to the two sizes formatted by Formatter.
     */
    private void setDialogMinMax(long progress, long total) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.getProgressBar().setProgress((int) progress);
            try {
                Field progressMinMaxField = mDialog.getClass().getDeclaredField("mProgressMinMax");
                if (!progressMinMaxField.isAccessible()) {
                    progressMinMaxField.setAccessible(true);
                }
                TextView mProgressMinMax = (TextView) progressMinMaxField.get(mDialog);
                mProgressMinMax.setVisibility(View.VISIBLE);
                mProgressMinMax.setText(String.format("%s/%s", Formatter.formatFileSize(mActivity, progress), Formatter.formatFileSize(mActivity, total)));
                progressMinMaxField.setAccessible(false);

                Field progressLabelField = mDialog.getClass().getDeclaredField("mProgressLabel");
                if (!progressLabelField.isAccessible()) {
                    progressLabelField.setAccessible(true);
                }
                TextView mProgressLabel = (TextView) progressLabelField.get(mDialog);
                mProgressLabel.setText(NumberFormat.getPercentInstance().format(progress / (float) total));
                progressLabelField.setAccessible(false);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Maps the type to an intent: pdf goes to the in-app PdfViewerActivity with id, name and size,
     * while excel, ppt and word use IntentUtils builders that get only the path.
     */
    private void openFile(String fileType, String filePath, String fileId, String fileName, int fileSize) {
        Intent intent = null;
        if ("excel".equals(fileType)) {
            intent = IntentUtils.getExcelFileIntent(mActivity, filePath);
        } else if ("pdf".equals(fileType)) {
            intent = PdfViewerActivity.Companion.getIntent(mActivity, filePath, fileId, fileName, fileSize);
        } else if ("ppt".equals(fileType)) {
            intent = IntentUtils.getPptFileIntent(mActivity, filePath);
        } else if ("word".equals(fileType)) {
            intent = IntentUtils.getWordFileIntent(mActivity, filePath);
        }

        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            if (mActivity instanceof BaseActivity) {
                ((BaseActivity) mActivity).showToast(mActivity.getString(R.string.hint_unable_open_file));
            }
        }
    }

}
