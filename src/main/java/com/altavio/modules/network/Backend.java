package com.altavio.modules.network;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

import okhttp3.HttpUrl;

/**
 * The backend address setting: with the system property "backend.address" (for example
 * "http://127.0.0.1:8080") every host the app names is sent to that one address, path and query
 * kept. Without it, addresses stay as written.
 */
public final class Backend {
    public static final String PROPERTY = "backend.address";

    private Backend() {
    }

    public static HttpUrl address() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.trim().isEmpty() ? null : HttpUrl.parse(value.trim());
    }

    /**
     * The url with its scheme, host and port taken from the setting; ws and wss urls keep a
     * websocket scheme.
     */
    public static String url(String url) {
        HttpUrl address = address();
        if (address == null || url == null) return url;
        int start = url.indexOf("://");
        if (start < 0) return url;
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, start + 3);
            if (i >= 0 && i < end) end = i;
        }
        String scheme = url.startsWith("ws") ? (address.isHttps() ? "wss" : "ws") : address.scheme();
        return scheme + "://" + address.host() + ":" + address.port() + url.substring(end);
    }

    public static HttpUrl url(HttpUrl url) {
        HttpUrl address = address();
        return address == null ? url : url.newBuilder().scheme(address.scheme()).host(address.host()).port(address.port()).build();
    }

    /**
     * Qiniu uploads go to the backend address when it is set, to the zone Qiniu reports otherwise.
     */
    public static Zone qiniuZone() {
        HttpUrl address = address();
        return address == null ? AutoZone.autoZone : new FixedZone(new String[]{address.host() + ":" + address.port()});
    }
}
