// Stand-in for android-transcoder: runs on a worker thread and, as no encoder is wired in, writes the input unchanged to the output.
package net.ypresto.androidtranscoder;

import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Copies the input file byte for byte to the output on one worker thread, posting progress in 10%
 * steps and then the outcome to the caller's looper, or to the main one; unlike
 * android-transcoder, it never reads the format strategy and neither decodes nor encodes anything.
 */
public class MediaTranscoder {
    private static volatile MediaTranscoder sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static MediaTranscoder getInstance() {
        if (sInstance == null) {
            synchronized (MediaTranscoder.class) {
                if (sInstance == null) sInstance = new MediaTranscoder();
            }
        }
        return sInstance;
    }

    public Future<Void> transcodeVideo(final String inPath, final String outPath, final MediaFormatStrategy outFormatStrategy,
                                       final Listener listener) throws IOException {
        final File in = new File(inPath);
        if (!in.isFile()) throw new FileNotFoundException(inPath);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        return mExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                Exception failure = null;
                try {
                    copy(in, new File(outPath), handler, listener);
                } catch (Exception e) {
                    failure = e;
                }
                final Exception error = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            listener.onTranscodeProgress(1.0);
                            listener.onTranscodeCompleted();
                        } else if (error instanceof InterruptedException) {
                            listener.onTranscodeCanceled();
                        } else {
                            listener.onTranscodeFailed(error);
                        }
                    }
                });
                return null;
            }
        });
    }

    private static void copy(File from, File to, Handler handler, final Listener listener) throws IOException, InterruptedException {
        long total = Math.max(1, from.length()), done = 0;
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[64 * 1024];
            int read, lastPercent = 0;
            while ((read = in.read(buffer)) != -1) {
                if (Thread.interrupted()) throw new InterruptedException();
                out.write(buffer, 0, read);
                done += read;
                final int percent = (int) (done * 100 / total);
                if (percent - lastPercent >= 10 && percent < 100) {
                    lastPercent = percent;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeProgress(percent / 100.0);
                        }
                    });
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }
}
