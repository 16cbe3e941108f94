// Stand-in for android-upload-service 3.0: progress of one upload.
package net.gotev.uploadservice;

/**
 * Holds only byte counts, unlike the library's fuller UploadInfo.
 */
public class UploadInfo {
    private final long mUploadedBytes;
    private final long mTotalBytes;

    UploadInfo(long uploadedBytes, long totalBytes) {
        mUploadedBytes = uploadedBytes;
        mTotalBytes = totalBytes;
    }

    public int getProgressPercent() {
        return mTotalBytes <= 0 ? 0 : (int) (mUploadedBytes * 100 / mTotalBytes);
    }
}
