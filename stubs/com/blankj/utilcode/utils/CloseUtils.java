// Stand-in for AndroidUtilCode 1.3's CloseUtils.
package com.blankj.utilcode.utils;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtils {
    private CloseUtils() {
    }

    public static void closeIO(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    // Close failures are silently ignored in this stub, while AndroidUtilCode
                    // prints their stack trace; either way, the remaining closeables are still
                    // closed.
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
