// Stand-in for android-upload-service 3.0: posts files and headers as multipart/form-data over OkHttp on a worker thread.
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Builds one multipart/form-data body from the added files and sends it with OkHttp on a plain
 * thread, posting progress and the result to the delegate on the main thread; unlike
 * android-upload-service, this stub starts no UploadService.
 */
public class MultipartUploadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String mUrl;
    private final String mUploadId = UUID.randomUUID().toString();
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final List<String[]> mFiles = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mAutoDelete;
    private int mMaxRetries;
    private UploadStatusDelegate mDelegate;

    public MultipartUploadRequest(Context context, String serverUrl) throws MalformedURLException {
        if (serverUrl == null || serverUrl.isEmpty()) throw new IllegalArgumentException("Server URL cannot be null or empty");
        new URL(serverUrl);
        mUrl = serverUrl;
    }

    public MultipartUploadRequest setAutoDeleteFilesAfterSuccessfulUpload(boolean autoDelete) {
        mAutoDelete = autoDelete;
        return this;
    }

    /**
     * Ignored here; the library passes this flag on to its HTTP connection.
     */
    public MultipartUploadRequest setUsesFixedLengthStreamingMode(boolean fixedLength) {
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        mMaxRetries = Math.max(0, maxRetries);
        return this;
    }

    public MultipartUploadRequest addHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    /**
     * Ignored here; the library then encodes the part headers in UTF-8.
     */
    public MultipartUploadRequest setUtf8Charset() {
        return this;
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) throw new FileNotFoundException("Could not find file at path: " + path);
        mFiles.add(new String[]{path, parameterName});
        return this;
    }

    public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
        mDelegate = delegate;
        return this;
    }

    public String startUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "upload-" + mUploadId).start();
        return mUploadId;
    }

    private void upload() {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        long total = 0;
        for (String[] file : mFiles) {
            File f = new File(file[0]);
            String extension = MimeTypeMap.getFileExtensionFromUrl(f.getName());
            String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            multipart.addFormDataPart(file[1], f.getName(),
                    RequestBody.create(MediaType.parse(mime != null ? mime : "application/octet-stream"), f));
            total += f.length();
        }
        final long totalBytes = total;
        final RequestBody body = multipart.build();
        RequestBody counting = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    long written, reported;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        if (written - reported >= 64 * 1024 || written >= contentLength()) {
                            reported = written;
                            deliver(new UploadInfo(Math.min(written, totalBytes), totalBytes), null, null);
                        }
                    }
                });
                body.writeTo(counted);
                counted.flush();
            }
        };
        Request.Builder request = new Request.Builder().url(mUrl).post(counting);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) request.addHeader(header.getKey(), header.getValue());
        Exception error = null;
        // Retries follow one another at once; the library waits a growing delay between attempts.
        for (int attempt = 0; attempt <= mMaxRetries; attempt++) {
            try {
                Response response = CLIENT.newCall(request.build()).execute();
                try {
                    byte[] bytes = response.body() != null ? response.body().bytes() : new byte[0];
                    if (response.code() / 100 == 2) {
                        if (mAutoDelete) {
                            for (String[] file : mFiles) new File(file[0]).delete();
                        }
                        deliver(new UploadInfo(totalBytes, totalBytes), new ServerResponse(bytes), null);
                        return;
                    }
                    error = new IOException("Server responded with HTTP " + response.code() + ": " + new String(bytes, "UTF-8"));
                    if (response.code() < 500) break;
                } finally {
                    response.close();
                }
            } catch (IOException e) {
                error = e;
            }
        }
        deliver(new UploadInfo(0, totalBytes), null, error);
    }

    /**
     * This stub has no way to stop an upload, so it never calls onCancelled; the library reports
     * stopped uploads through it.
     */
    private void deliver(final UploadInfo info, final ServerResponse response, final Exception error) {
        if (mDelegate == null) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) mDelegate.onError(info, error);
                else if (response != null) mDelegate.onCompleted(info, response);
                else mDelegate.onProgress(info);
            }
        });
    }
}
