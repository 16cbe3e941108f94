package com.altavio.modules.network;

import android.os.Handler;
import android.os.Looper;

import com.altavio.utils.GsonHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit model interfaces. Every request carries the headers added here and goes to
 * the backend address when one is set (see {@link Backend}). Enqueued calls answer on the main
 * thread, as on Android.
 */
public class RetrofitHelper {
    private static final int DEFAULT_TIMEOUT = 20;
    private static final Map<String, String> sHeaders = new LinkedHashMap<>();
    private static final Map<String, Retrofit> sRetrofits = new HashMap<>();

    public static synchronized void addHeader(String name, String value) {
        sHeaders.put(name, value == null ? "" : value);
    }

    public static synchronized Map<String, String> getHeaderMap() {
        return new HashMap<>(sHeaders);
    }

    public static <T> T create(String host, Class<T> modelClass) {
        return create(host, DEFAULT_TIMEOUT, modelClass);
    }

    public static synchronized <T> T create(String host, int timeoutSeconds, Class<T> modelClass) {
        String key = host + "#" + timeoutSeconds;
        Retrofit retrofit = sRetrofits.get(key);
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request.Builder builder = chain.request().newBuilder().url(Backend.url(chain.request().url()));
                            for (Map.Entry<String, String> header : getHeaderMap().entrySet()) {
                                if (!header.getValue().isEmpty()) builder.header(header.getKey(), header.getValue());
                            }
                            return chain.proceed(builder.build());
                        }
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(host.endsWith("/") ? host : host + "/")
                    .client(client)
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(GsonHelper.THIS.getGson()))
                    .build();
            sRetrofits.put(key, retrofit);
        }
        return retrofit.create(modelClass);
    }
}
