/*
 * Maps a Retrofit response to a pair of the response and its body, for use as a step in an RxJava
 * chain.
 */
package com.altavio.modules.network.rx

import android.util.Pair

import com.altavio.modules.network.HttpException

import io.reactivex.functions.Function

import retrofit2.Response

class ResponseBodyFunction<T> : Function<Response<T>, Pair<Response<T>, T>> {
    override fun apply(response: Response<T>): Pair<Response<T>, T> {
        if (!response.isSuccessful) {
            // A failed response is wrapped, handled, then thrown, which RxJava passes downstream
            // as an onError signal.
            val httpException = HttpException.create(response)
            httpException.handle()

            throw httpException
        } else {
            handle(response.body())
            return Pair(response, response.body()!!)
        }
    }

    fun handle(body: T?) {

    }
}
