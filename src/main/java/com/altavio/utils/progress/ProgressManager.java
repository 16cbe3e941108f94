/*
 * A process-wide singleton that, once registered, replaces Glide's GlideUrl-to-InputStream loader
 * with one that uses its own OkHttpClient. Each load goes through a Fetcher, which runs the
 * request synchronously on Glide's worker thread and wraps the body stream. Every read from that
 * stream posts the running byte count, the content length and a done flag to the current listener
 * on the main thread. Setting or releasing the listener affects only progress reported after that.
 */
package com.altavio.utils.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reports the download progress of the images Glide loads over the network: register puts an
 * OkHttp loader in Glide whose reads are passed to the listener on the main thread.
 */
public class ProgressManager {
    private static final ProgressManager sInstance = new ProgressManager();
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The field is volatile because Glide worker threads read it in post while the main thread
     * sets or clears it.
     */
    private volatile ProgressListener mListener;
    private boolean mRegistered;

    public static ProgressManager getInstance() {
        return sInstance;
    }

    public synchronized void register(Context context) {
        // The replacement is installed only once per process, and calling register again does
        // nothing.
        if (mRegistered) return;
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
                        // The model itself is used as the cache key, and handles returns true, so
                        // every GlideUrl goes through this fetcher.
                        return new LoadData<>(new ObjectKey(model), new Fetcher(model));
                    }

                    @Override
                    public boolean handles(GlideUrl model) {
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
        mRegistered = true;
    }

    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    public void release() {
        mListener = null;
    }

    private void post(final long read, final long total, final boolean done) {
        // The listener is read once, so a runnable already posted still reaches that listener even
        // if release clears the field before it runs.
        final ProgressListener listener = mListener;
        if (listener == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.update(read, total, done);
            }
        });
    }

    private class Fetcher implements DataFetcher<InputStream> {
        private final GlideUrl mUrl;
        private volatile Call mCall;
        private ResponseBody mBody;

        Fetcher(GlideUrl url) {
            mUrl = url;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            Request.Builder request = new Request.Builder().url(mUrl.toStringUrl());
            // Headers carried by the GlideUrl are copied onto the OkHttp request.
            for (Map.Entry<String, String> header : mUrl.getHeaders().entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
            try {
                mCall = mClient.newCall(request.build());
                // execute blocks the calling Glide thread until headers arrive. The call is stored
                // first so that cancel, from another thread, can abort it.
                Response response = mCall.execute();
                mBody = response.body();
                // A non-2xx status or a missing body is reported as a failure that includes the
                // HTTP code.
                if (!response.isSuccessful() || mBody == null) {
                    callback.onLoadFailed(new IOException("Request failed with code: " + response.code()));
                    return;
                }
                // contentLength is -1 when the server does not send a length, and listeners get
                // that value unchanged as total.
                final long total = mBody.contentLength();
                callback.onDataReady(new FilterInputStream(mBody.byteStream()) {
                    private long read;

                    @Override
                    public int read() throws IOException {
                        int b = super.read();
                        // A single-byte read counts as 1, and end of stream passes -1 so that done
                        // is reported.
                        count(b == -1 ? -1 : 1);
                        return b;
                    }

                    @Override
                    public int read(byte[] buffer, int offset, int length) throws IOException {
                        int n = super.read(buffer, offset, length);
                        count(n);
                        return n;
                    }

                    // Every read posts an update, even one that returned 0 bytes. The end of
                    // stream adds nothing to the count and sends done as true. For example, reads
                    // of 4096, 4096 and then -1 post 4096, 8192 and then 8192 with done true.
                    private void count(int n) {
                        if (n > 0) read += n;
                        post(read, total, n == -1);
                    }
                });
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // The body held from loadData is closed here, which also closes the stream handed to
            // Glide.
            if (mBody != null) mBody.close();
        }

        @Override
        public void cancel() {
            Call call = mCall;
            if (call != null) call.cancel();
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
