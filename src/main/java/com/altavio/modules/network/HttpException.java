package com.altavio.modules.network;

import android.util.Log;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.network.error.Error;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import retrofit2.Response;

/**
 * A response outside 2xx. The error body is read once here and kept as text; its message is the
 * server's text for the current language, or a fixed one for the status code.
 */
public class HttpException extends RuntimeException {
    private final int code;
    private final String body;
    private final transient Response<?> response;

    HttpException(Response<?> response, String body) {
        super(message(response.code(), body));
        this.code = response.code();
        this.body = body;
        this.response = response;
    }

    public static HttpException create(Response<?> response) {
        String body = "";
        try {
            if (response.errorBody() != null) body = response.errorBody().string();
        } catch (Exception ignored) {
        }
        return response.code() == 404 ? new NotFoundException(response, body) : new HttpException(response, body);
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public Response<?> getResponse() {
        return response;
    }

    /**
     * The error body as {@link Error}; its errors entries stay untyped until
     * {@link DataCallbackWithError#parseErrorContent} reads them as their class.
     */
    @SuppressWarnings("unchecked")
    public <E> Error<E> getError() {
        Error<E> error = parse(body);
        return error != null ? error : new Error<E>(getMessage());
    }

    public void handle() {
        Log.w("HttpException", code + " " + response.raw().request().url() + " " + body);
    }

    @SuppressWarnings("unchecked")
    private static <E> Error<E> parse(String body) {
        try {
            return StringUtils.isEmpty(body) ? null : (Error<E>) GsonHelper.THIS.getGson().fromJson(body, Error.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static String message(int code, String body) {
        Error<Object> error = parse(body);
        if (error != null) {
            String reason = null;
            if (error.errors != null && !error.errors.isEmpty() && error.errors.get(0) instanceof java.util.Map) {
                Object value = ((java.util.Map<?, ?>) error.errors.get(0)).get("reason");
                reason = value == null ? null : value.toString();
            }
            String text = LetuUtils.isCurrentLanguageChina() || StringUtils.isEmpty(reason) ? error.detail : reason;
            if (StringUtils.isNotEmpty(text)) return text;
        }
        int res = code == 403 ? R.string.http_error_message_not_forbidden
                : code == 404 ? R.string.http_error_message_not_found : R.string.http_error_message;
        return MainApplication.getInstance().getString(res);
    }

    public static class NotFoundException extends HttpException {
        NotFoundException(Response<?> response, String body) {
            super(response, body);
        }
    }
}
