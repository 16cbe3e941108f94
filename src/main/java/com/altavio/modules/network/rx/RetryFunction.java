package com.altavio.modules.network.rx;

import com.altavio.modules.network.HttpException;

import io.reactivex.functions.Predicate;

/**
 * For retry(times, predicate): a failure is retried unless the server answered with a client
 * error (4xx), which a second try would only repeat.
 */
public class RetryFunction implements Predicate<Throwable> {
    @Override
    public boolean test(Throwable throwable) {
        return !(throwable instanceof HttpException) || ((HttpException) throwable).getCode() >= 500;
    }
}
