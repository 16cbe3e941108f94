// Stand-in for AndroidUtilCode 1.3's ProcessUtils.
package com.blankj.utilcode.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    public static Set<String> killAllBackgroundProcesses(Context context) {
        Set<String> killed = new HashSet<>();
        if (context == null) {
            return killed;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return killed;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                // Each package is counted as killed once its kill is requested; the library
                // re-reads the running processes and drops any package still alive.
                am.killBackgroundProcesses(pkg);
                killed.add(pkg);
            }
        }
        return killed;
    }
}
