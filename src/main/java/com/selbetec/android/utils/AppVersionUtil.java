/*
 * Tells whether the device runs at least platform API level 16, 18 or 23, so calls to newer
 * methods can be guarded.
 */
package com.selbetec.android.utils;

import android.os.Build;

public final class AppVersionUtil {
    private AppVersionUtil() {}

    public static boolean isAtLeast16() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAtLeast18() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isAtLeast23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
