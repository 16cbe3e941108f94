// Stand-in for RxDownload2: bytes downloaded so far and the total size.
package zlc.season.rxdownload2.entity;

public class DownloadStatus {
    private final long mDownloadSize;
    private final long mTotalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        mDownloadSize = downloadSize;
        mTotalSize = totalSize;
    }

    public long getDownloadSize() {
        return mDownloadSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }
}
