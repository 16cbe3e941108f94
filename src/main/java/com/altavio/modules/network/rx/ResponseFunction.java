package com.altavio.modules.network.rx;

import com.altavio.modules.network.HttpException;

import io.reactivex.functions.Function;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Unwraps a Retrofit Response to its body; a response outside 2xx is handled and thrown as an
 * {@link HttpException}.
 */
public class ResponseFunction<T> implements Function<Response<T>, T> {

    @Override
    public T apply(Response<T> response) throws Exception {
        if (!response.isSuccessful()) {
            HttpException exception = HttpException.create(response);
            exception.handle();
            throw exception;
        }
        return response.body();
    }

    /**
     * For responses without content (204): an empty body stands in for the missing one.
     */
    public static class NoContentResponseFunction implements Function<Response<ResponseBody>, ResponseBody> {
        @Override
        public ResponseBody apply(Response<ResponseBody> response) throws Exception {
            ResponseBody body = new ResponseFunction<ResponseBody>().apply(response);
            return body != null ? body : ResponseBody.create(null, "");
        }
    }
}
