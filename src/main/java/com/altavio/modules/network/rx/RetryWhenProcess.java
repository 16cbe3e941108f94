package com.altavio.modules.network.rx;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For retryWhen: resubscribes after each failure, half a second later per attempt made, until
 * maxRetries retries are used; the next failure then ends the stream.
 */
public class RetryWhenProcess implements Function<Observable<Throwable>, ObservableSource<?>> {
    private final int maxRetries;
    private int retries;

    public RetryWhenProcess(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) {
                if (++retries > maxRetries) return Observable.error(throwable);
                return Observable.timer(500L * retries, TimeUnit.MILLISECONDS);
            }
        });
    }
}
