/*
 * On each broadcast it reads the download id, asks DownloadManager for that download's row, and,
 * if the row has a non-empty local URI, starts the activity intent that IntentUtils.getApkIntent
 * builds for that file.
 */
package com.altavio.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.altavio.utils.IntentUtils;
import com.altavio.utils.StringUtils;
import com.orhanobut.logger.Logger;

/**
 * Description : 下载Apk接收器
 */

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Yields -1 when the broadcast carries no download id.
        long downloadId = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c.moveToFirst()) {
                // The local URI is the file location DownloadManager recorded for the finished
                // download.
                String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (StringUtils.isNotEmpty(fileUri)) {
                    context.startActivity(IntentUtils.getApkIntent(context, fileUri));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a failed query or a missing column, is only logged; the finally
            // block still closes the cursor.
            Logger.e(e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
