package com.altavio.modules.network;

import com.altavio.MainApplication;
import com.altavio.R;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One callback for both an Observable's items and an enqueued Call: each item or 2xx body goes to
 * successful, every failure to failed with a readable message (an error response first passes
 * through httpFailed).
 */
public abstract class DataCallback<T> implements Observer<T>, Callback<T> {

    public abstract void successful(T t, Response response);

    public abstract void failed(String message, Call<T> call);

    public void httpFailed(HttpException exception) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        successful(t, Response.success(t));
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            onHttpError((HttpException) e, new FailedCall<T>(((HttpException) e).getResponse().raw().request()));
        } else {
            failed(message(e), new FailedCall<T>(null));
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            successful(response.body(), response);
        } else {
            HttpException exception = HttpException.create(response);
            exception.handle();
            onHttpError(exception, call);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        failed(message(t), call);
    }

    void onHttpError(HttpException exception, Call<T> call) {
        httpFailed(exception);
        failed(exception.getMessage(), call);
    }

    static String message(Throwable e) {
        return MainApplication.getInstance().getString(e instanceof RuntimeException
                ? R.string.http_error_message_runtime : R.string.http_error_message);
    }

    /**
     * Stands for the request that failed on the Observable path, where no Call is at hand.
     */
    private static final class FailedCall<T> implements Call<T> {
        private final Request request;

        FailedCall(Request request) {
            this.request = request != null ? request : new Request.Builder().url("http://localhost/").build();
        }

        @Override
        public Response<T> execute() throws IOException {
            throw new IOException("failed");
        }

        @Override
        public void enqueue(Callback<T> callback) {
            callback.onFailure(this, new IOException("failed"));
        }

        @Override
        public boolean isExecuted() {
            return true;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public Call<T> clone() {
            return new FailedCall<>(request);
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
