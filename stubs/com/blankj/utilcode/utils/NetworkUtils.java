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
        if (backend == null) return isConnected(context);
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "1", android.net.Uri.parse(backend).getHost()});
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
