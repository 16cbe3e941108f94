// Stand-in for AndroidUtilCode 1.3's NetworkUtils.
package com.blankj.utilcode.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isAvailableByPing(Context context) {
        String backend = System.getProperty("backend.address");
        // Without that property this stub reports only whether a network is connected, unlike
        // AndroidUtilCode, which runs the ping command and reports whether it succeeded.
        if (backend == null) return isConnected(context);
        try {
            // A reach test of the backend (no ping binary everywhere): a connect within a second.
            java.net.URI uri = java.net.URI.create(backend);
            try (java.net.Socket socket = new java.net.Socket()) {
                socket.connect(new java.net.InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 80), 1000);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
