package com.altavio.modules.network;

import com.altavio.modules.network.error.Error;
import com.altavio.utils.GsonHelper;
import com.google.gson.Gson;

import retrofit2.Call;

/**
 * A DataCallback whose error responses go to error(code, body) instead of failed; the body's
 * errors entries are read as E by parseErrorContent.
 */
public abstract class DataCallbackWithError<T, E> extends DataCallback<T> {

    public abstract void error(int code, Error<E> error);

    @Override
    void onHttpError(HttpException exception, Call<T> call) {
        httpFailed(exception);
        error(exception.getCode(), exception.<E>getError());
    }

    @SuppressWarnings("unchecked")
    public void parseErrorContent(Error<E> error, Class<E> clazz) {
        if (error == null || error.errors == null) return;
        Gson gson = GsonHelper.THIS.getGson();
        for (int i = 0; i < error.errors.size(); i++) {
            Object item = error.errors.get(i);
            if (item != null && !clazz.isInstance(item)) {
                ((java.util.List<Object>) (java.util.List<?>) error.errors).set(i, gson.fromJson(gson.toJsonTree(item), clazz));
            }
        }
    }
}
