/*
 * File helpers: a streamed SHA-1 digest of a file's contents, a timestamp-based name, the app
 * cache directory with fallbacks from external to internal storage, and turning a Uri into a
 * filesystem path. Each method is static; getFileSHA1(String) and getFileSHA1ToString delegate to
 * getFileSHA1(File).
 */
package com.altavio.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.blankj.utilcode.utils.CloseUtils;
import com.blankj.utilcode.utils.ConvertUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class FileUtils {

    public static byte[] getFileSHA1(String filePath) {
        // A path that isSpace accepts becomes a null File, which yields null.
        return getFileSHA1(com.blankj.utilcode.utils.StringUtils.isSpace(filePath) ? null : new File(filePath));
    }

    public static String getFileSHA1ToString(File file) {
        // Hex form of the 20-byte digest, 40 characters when the file was read.
        return ConvertUtils.bytes2HexString(getFileSHA1(file));
    }

    /**
     * Returns null for a null or unreadable file, or when SHA-1 is unavailable.
     */
    public static byte[] getFileSHA1(File file) {
        if (file == null) {
            return null;
        }
        DigestInputStream dis = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            dis = new DigestInputStream(fis, md);
            // The digest updates as bytes pass through the stream, so the loop only has to read to
            // the end in 256 KiB chunks; the buffer contents are discarded.
            byte[] buffer = new byte[256 * 1024];
            //noinspection StatementWithEmptyBody
            while (dis.read(buffer) > 0) ;
            md = dis.getMessageDigest();
            return md.digest();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the digest stream also closes the file stream it wraps.
            CloseUtils.closeIO(dis);
        }
    }

    /**
     * Gives 14 timestamp digits in the default time zone plus one random digit from 0 to 2, so
     * names made in the same second differ only when that digit does.
     */
    public static String genrateFileName(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(date) + new Random().nextInt(3);
    }


    /**
     * Returns application cache directory. Cache directory will be created on SD card
     * <i>("/Android/data/[app_package_name]/cache")</i> if card is mounted and app has appropriate permission. Else -
     * Android defines cache directory on device's file system.
     *
     * @param context Application context
     * @return Cache {@link File directory}.
     */
    public static File getCacheDirectory(Context context) {
        // Tries the external app cache when storage is mounted, then context.getCacheDir, then a
        // fixed path under /data/data built from the package name.
        File appCacheDir = null;
        String externalStorageState;
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        }
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * Returns individual application cache directory on SD card<br />
     * <i>("/Android/data/[app_package_name]/cache/")</i>.
     *
     * @param context Application context
     * @return Cache {@link File directory}. Can be null
     */
    public static File getExternalCacheDir(Context context) {
        // Builds Android/data/<package>/cache under external storage by hand and returns null if
        // the directory is missing and mkdirs fails.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                return null;
            }
        }
        return appCacheDir;
    }

    /**
     * 获取真实路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        // A Uri with no scheme or the file scheme yields its path directly; content Uris are
        // resolved through the DATA column, and any other scheme returns null.
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // A provider without the DATA column, or with no rows, leaves the result
                        // null.
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return data;
    }

}
