package com.altavio.modules.network.rx;

import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Runs a request on the io scheduler, unwraps its Response and delivers the result on the main
 * thread.
 */
public class RxApi {

    public static <T> Observable<T> createApi(Observable<Response<T>> observable) {
        return observable.subscribeOn(Schedulers.io())
                .map(new ResponseFunction<T>())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Keeps the Response next to its body, for callers that read headers or the status.
     */
    public static <T> Observable<Pair<Response<T>, T>> createResponseApi(Observable<Response<T>> observable) {
        return observable.subscribeOn(Schedulers.io())
                .map(new ResponseBodyFunction<T>())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResponseBody> createNoContentResponseApi(Observable<Response<ResponseBody>> observable) {
        return observable.subscribeOn(Schedulers.io())
                .map(new ResponseFunction.NoContentResponseFunction())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
