// Stand-in for the MagicWindow SDK's Session: keeps the page session state the SDK would report.
package cn.magicwindow;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Session {
    private static boolean sAutoSession;
    private static String sCurrentPage;
    private static long sResumedAt;

    public static synchronized void setAutoSession(Context context) {
        sAutoSession = MagicWindowSDK.getConfiguration() != null;
    }

    public static synchronized void onResume(Activity activity) {
        sCurrentPage = activity.getClass().getName();
        sResumedAt = System.currentTimeMillis();
    }

    public static synchronized void onPause(Activity activity) {
        // A session only logs here, and only if setAutoSession followed initSDK; the SDK sends it
        // to its service.
        if (sAutoSession && activity.getClass().getName().equals(sCurrentPage) && MagicWindowSDK.getConfiguration().debugModel) {
            Log.d("MagicWindow", sCurrentPage + " " + (System.currentTimeMillis() - sResumedAt) + " ms");
        }
        sCurrentPage = null;
    }

    public static synchronized void onKillProcess() {
        sCurrentPage = null;
        sAutoSession = false;
    }
}
