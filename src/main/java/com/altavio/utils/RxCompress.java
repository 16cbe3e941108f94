/*
 * Wraps media compression in RxJava Observables so callers can chain it. Each path is tested as a
 * picture by decoding its bounds. Pictures go through Luban synchronously on an io thread, and
 * anything else is transcoded with the 960x540 export preset into a media-cache folder. Results
 * are delivered on the Android main thread, and a failed or canceled compression emits the source
 * file rather than an error. The list form processes items one after another and writes each
 * result back into its MediaBean.
 */
package com.altavio.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.altavio.MainApplication;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ypresto.androidtranscoder.MediaTranscoder;
import net.ypresto.androidtranscoder.format.MediaFormatStrategyPresets;

import top.zibin.luban.Luban;

public class RxCompress {

    /**
     * progress is a fraction where 1 marks an item as done. Videos report against the source file,
     * while images report against the file they emit.
     */
    public interface CompressProgressListener {
        public void onCompressProgress(File sourceFile, double progress);
    }

    public static Observable<File> compress(String filePath) {
        return compress(filePath, null);
    }

    /**
     * Wrapping the path in just and flatMap delays the picture test and the choice of pipeline
     * until subscription.
     */
    public static Observable<File> compress(String filePath, final CompressProgressListener listener) {
        return Observable.just(filePath)
                .flatMap(new Function<String, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(String s) throws Exception {
                        boolean isImage = isPicture(s);
                        if (isImage) {
                            return compressImage(s, listener);
                        } else {
                            return compressVideo(s, listener);
                        }
                    }
                });
    }

    /**
     * Observable.concat subscribes to the next item only after the previous one completes, so
     * files are compressed one at a time in list order; an empty list completes at once. doOnNext
     * replaces each bean's url with the emitted file's path, changing the caller's beans; after a
     * fallback this is the absolute path of the original.
     */
    public static Observable<File> compress(List<MediaBean> beans, final CompressProgressListener
            listener) {
        List<Observable<File>> observableList = new ArrayList<>(beans.size());
        for (int i = 0; i < beans.size(); i++) {

            final int index = i;
            Observable<File> observable = compress(beans.get(i).url, listener).doOnNext(new
                    Consumer<File>() {
                @Override
                public void accept(File file) throws Exception {
                    beans.get(index).url = file.getAbsolutePath();
                }
            });
            observableList.add(observable);
        }

        return Observable.concat(observableList);
    }

    /**
     * Same bounds-only check as in QiniuUploadHelper: outWidth stays -1 when the file cannot be
     * decoded as a bitmap.
     */
    public static boolean isPicture(String path) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, newOpts);
        int w = newOpts.outWidth;

        return w != -1;
    }

    /**
     * Luban's get() compresses synchronously, which is why the work runs on Schedulers.io. file
     * starts as the source so the catch can emit it unchanged.
     */
    private final static Observable<File> compressImage(final String filePath, final
    CompressProgressListener listener) {
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> observableEmitter) throws Exception {
                File source = new File(filePath);
                File file = source;
                try {
                    file = Luban.with(MainApplication.getInstance()).load(source).get();
                    observableEmitter.onNext(file);
                } catch (Exception ex) {
                    Logger.e("compress file %s failed", filePath);
                    Logger.e(ex.getLocalizedMessage());
                    observableEmitter.onNext(file);
                }

                // Progress 1 is reported after onNext, for the file that was emitted.
                if (listener != null) {
                    listener.onCompressProgress(file.getAbsoluteFile(), 1d);
                }
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The output path is fixed when the Observable is built, so resubscribing to the same
     * Observable reuses the same target name.
     */
    private final static Observable<File> compressVideo(final String filePath, final
    CompressProgressListener listener) {
        final String compressPath = getVideoCompressPath(MainApplication.getInstance(), filePath);

        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(final ObservableEmitter<File> observableEmitter) throws
                    Exception {
                // The stream ends only from the transcoder callbacks, not when subscribe returns.
                MediaTranscoder.getInstance()
                        .transcodeVideo(filePath,
                                compressPath,
                                MediaFormatStrategyPresets.createExportPreset960x540Strategy(),
                                new MediaTranscoder.Listener() {

                                    @Override
                                    public void onTranscodeProgress(double progress) {
                                        if (listener != null) {
                                            listener.onCompressProgress(new File(filePath),
                                                    progress);
                                        }
                                    }

                                    @Override
                                    public void onTranscodeCompleted() {
                                        if (listener != null) {
                                            listener.onCompressProgress(new File(filePath), 1);
                                        }
                                        observableEmitter.onNext(new File(compressPath));
                                        observableEmitter.onComplete();
                                    }

                                    @Override
                                    public void onTranscodeCanceled() {
                                        if (listener != null) {
                                            listener.onCompressProgress(new File(filePath), 1);
                                        }
                                        observableEmitter.onNext(new File(filePath));
                                        observableEmitter.onComplete();
                                    }

                                    @Override
                                    public void onTranscodeFailed(Exception exception) {
                                        Logger.e("compress file %s failed", filePath);
                                        Logger.e(exception.getLocalizedMessage());
                                        // Fall back to the original file
                                        if (listener != null) {
                                            listener.onCompressProgress(new File(filePath), 1);
                                        }
                                        observableEmitter.onNext(new File(filePath));
                                        observableEmitter.onComplete();
                                    }
                                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the full MD5-based name rather than a five-character prefix, plus a millisecond
     * timestamp.
     */
    private static String getVideoCompressPath(Context context, String path) {
        final String fileName = System.currentTimeMillis() + "_"
                + new Md5FileNameGenerator().generate(path)
                + ".mp4";
        return new File(getIndividualCacheDirectory(context), fileName).getAbsolutePath();
    }

    private static final String INDIVIDUAL_DIR_NAME = "media-cache";

    /**
     * Uses FileUtils.getCacheDirectory for the base and creates media-cache beneath it on first
     * use.
     */
    private static File getIndividualCacheDirectory(Context context) {
        File cacheDir = FileUtils.getCacheDirectory(context);
        File individualDir = new File(cacheDir, INDIVIDUAL_DIR_NAME);
        if (!individualDir.exists()) {
            individualDir.mkdirs();
        }
        return individualDir;
    }
}
