/*
 * Abstract RxJava function from a T to an observable Retrofit Response<K>; subclasses implement
 * apply.
 */
package com.altavio.modules.network.rx;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import retrofit2.Response;

public abstract class HttpFlatMapFunction<T, K> implements Function<T, ObservableSource<Response<K>>> {


}
