// Stand-in for FinestWebView utils: resources and services of the application context.
package com.thefinestartist.utils.content;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.thefinestartist.Base;

public class ContextUtil {
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(Base.getContext(), colorRes);
    }

    public static String getString(int stringRes) {
        return Base.getContext().getString(stringRes);
    }

    public static PackageManager getPackageManager() {
        return Base.getContext().getPackageManager();
    }
}
