// Stand-in for AndroidUtilCode 1.3's FileUtils.
package com.blankj.utilcode.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    private static File getFileByPath(String filePath) {
        return StringUtils.isSpace(filePath) ? null : new File(filePath);
    }

    public static boolean isFileExists(String filePath) {
        return isFileExists(getFileByPath(filePath));
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean deleteFile(String srcFilePath) {
        return deleteFile(getFileByPath(srcFilePath));
    }

    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    private static boolean createOrExistsDir(File dir) {
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean copyFile(File srcFile, File destFile) {
        if (srcFile == null || destFile == null || !srcFile.isFile() || srcFile.equals(destFile)) {
            return false;
        }
        // This stub deletes an existing destination file and copies over it. AndroidUtilCode 1.3's
        // copyFile instead returns false, leaving the file untouched, when the destination already
        // exists as a file.
        if (destFile.exists() && !destFile.delete()) {
            return false;
        }
        try {
            return writeFileFromIS(destFile, new FileInputStream(srcFile), false);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeFileFromIS(File file, InputStream is, boolean append) {
        if (file == null || is == null || !createOrExistsDir(file.getParentFile())) {
            CloseUtils.closeIO(is);
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            CloseUtils.closeIO(is, os);
        }
    }

    public static byte[] readFile2Bytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return os.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            CloseUtils.closeIO(is);
        }
    }
}
