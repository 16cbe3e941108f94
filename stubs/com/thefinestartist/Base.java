// Stand-in for FinestWebView utils: holds the application context the other utils use.
package com.thefinestartist;

import android.content.Context;

public class Base {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("Base.initialize(Context) has not been called");
        }
        return sContext;
    }
}
