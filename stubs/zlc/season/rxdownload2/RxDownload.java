// Stand-in for RxDownload2: downloads a url into a file over OkHttp, emitting the progress.
package zlc.season.rxdownload2;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class RxDownload {
    private static volatile RxDownload sInstance;
    private final OkHttpClient mClient = new OkHttpClient();
    private int mMaxRetryCount = 3;
    private Semaphore mSlots = new Semaphore(5);

    private RxDownload() {
    }

    public static RxDownload getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RxDownload.class) {
                if (sInstance == null) sInstance = new RxDownload();
            }
        }
        return sInstance;
    }

    /**
     * The thread count is ignored here and each file is fetched with one plain request, unlike
     * RxDownload2, which splits a download into that many ranged parts.
     */
    public RxDownload maxThread(int max) {
        return this;
    }

    public RxDownload maxRetryCount(int max) {
        mMaxRetryCount = max;
        return this;
    }

    public RxDownload maxDownloadNumber(int max) {
        mSlots = new Semaphore(max);
        return this;
    }

    public <Upstream> ObservableTransformer<Upstream, DownloadStatus> transform(final String url, final String saveName, final String savePath) {
        return new ObservableTransformer<Upstream, DownloadStatus>() {
            @Override
            public ObservableSource<DownloadStatus> apply(Observable<Upstream> upstream) {
                return upstream.flatMap(new Function<Upstream, ObservableSource<DownloadStatus>>() {
                    @Override
                    public ObservableSource<DownloadStatus> apply(Upstream ignored) {
                        return download(url, saveName, savePath).retry(mMaxRetryCount);
                    }
                });
            }
        };
    }

    private Observable<DownloadStatus> download(final String url, final String saveName, final String savePath) {
        final Semaphore slots = mSlots;
        return Observable.create(new ObservableOnSubscribe<DownloadStatus>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadStatus> emitter) throws Exception {
                String name = saveName != null ? saveName : Uri.parse(url).getLastPathSegment();
                File dir = savePath != null ? new File(savePath)
                        : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
                File target = new File(dir, name);
                File partial = new File(dir, name + ".download");
                slots.acquire();
                final Call call = mClient.newCall(new Request.Builder().url(url).build());
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        call.cancel();
                    }
                });
                try {
                    Response response = call.execute();
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        response.close();
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    long total = body.contentLength(), done = 0, reported = -1;
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(partial);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        emitter.onNext(new DownloadStatus(0, total));
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (done - reported >= 64 * 1024) {
                                reported = done;
                                emitter.onNext(new DownloadStatus(done, total));
                            }
                        }
                    } finally {
                        out.close();
                        response.close();
                    }
                    if (target.exists() && !target.delete() || !partial.renameTo(target)) {
                        throw new IOException("Cannot save " + target);
                    }
                    emitter.onNext(new DownloadStatus(done, total < 0 ? done : total));
                    emitter.onComplete();
                } catch (IOException e) {
                    partial.delete();
                    if (!emitter.isDisposed()) throw e;
                } finally {
                    slots.release();
                }
            }
        });
    }
}
