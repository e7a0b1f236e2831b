/*
 * Shows short toasts from a string resource or from text; the resource form resolves the string
 * and defers to the text form.
 */
package com.selbetec.android.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {}

    public static void showShortToast(Context context, @StringRes int textRes) {
        // The string is resolved through the given context before the toast is made.
        showShortToast(context, context.getString(textRes));
    }

    public static void showShortToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
