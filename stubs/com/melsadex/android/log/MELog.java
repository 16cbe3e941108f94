// Stand-in for the project's MELog logger: logs through android.util.Log, keeps recent lines and uploads them as a file.
package com.melsadex.android.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

public final class MELog {
    private static final String TAG = "MELog";
    private static final int MAX_LINES = 2000;
    private static final ArrayDeque<String> sLines = new ArrayDeque<>();

    public interface UploadMessageHandler {
        void sendMsg(String title, String content);
    }

    public interface UploadFileHandler {
        void uploadLogFile(String filename, UploadCompletionHandler handler);
    }

    public interface UploadCompletionHandler {
        void complete(String mediaId);
    }

    private MELog() {
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
        keep("I", msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
        keep("E", msg);
    }

    public static String getObjectPackageName(Object object) {
        return object == null ? "null" : object.getClass().getName();
    }

    private static void keep(String level, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (sLines) {
            sLines.addLast(time + " " + level + " " + msg);
            if (sLines.size() > MAX_LINES) {
                sLines.removeFirst();
            }
        }
    }

    public static void uploadFileLog(Context context, final String id, final String description,
                                     final UploadMessageHandler messageHandler, UploadFileHandler fileHandler) {
        File file = new File(context.getCacheDir(), id + ".log");
        StringBuilder text = new StringBuilder();
        synchronized (sLines) {
            for (String line : sLines) {
                text.append(line).append('\n');
            }
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(text.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e("log file not written: " + e.getMessage());
            messageHandler.sendMsg(id, description + "\n" + e.getMessage());
            return;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        fileHandler.uploadLogFile(file.getAbsolutePath(), new UploadCompletionHandler() {
            @Override
            public void complete(String mediaId) {
                messageHandler.sendMsg(id, description + "\n" + (mediaId == null ? "upload failed" : mediaId));
            }
        });
    }
}
