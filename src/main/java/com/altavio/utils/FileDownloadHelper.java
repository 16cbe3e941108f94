/*
 * Wraps RxDownload to fetch a URL into a fixed directory under external storage. download
 * validates the file name, requests the write permission and fails the stream when it is denied.
 * It then runs the download on the io scheduler and delivers status events on the main thread, so
 * subscribers can update views directly.
 */
package com.altavio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.altavio.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class FileDownloadHelper {

    /**
     * At most 3 threads, 3 retries and 1 download at a time.
     */
    private static RxDownload getRxDownload(Context context) {
        return RxDownload.getInstance(context)
                .maxThread(3)
                .maxRetryCount(3)
                .maxDownloadNumber(1);
    }

    /**
     * Creates the directory with mkdir when absent and ignores the result; the File is returned
     * either way.
     */
    public static File getDownloadDir() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/download/etu");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Same canonical-prefix test as in AttachmentHelper: "a.pdf" passes, while "../a.pdf" resolves
     * above the directory and fails.
     */
    private static boolean isInDownloadDir(String fileName) {
        try {
            File dir = getDownloadDir();
            String base = dir.getCanonicalPath() + File.separator;
            return new File(dir, fileName).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public static Observable<DownloadStatus> download(final Activity activity, String url, String fileName) {
        // A null name skips the check; a rejected name yields an error stream carrying the name,
        // before any permission request.
        if (fileName != null && !isInDownloadDir(fileName)) {
            return Observable.<DownloadStatus>error(new IllegalArgumentException(fileName));
        }
        final RxDownload rxDownload = getRxDownload(activity);
        return new RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) {
                            throw new RuntimeException(activity.getString(R.string.hint_allow_relate_permission));
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .compose(rxDownload.transform(url, fileName, FileDownloadHelper.getDownloadDir().getPath()))
                .observeOn(AndroidSchedulers.mainThread());
    }

}
