/*
 * Closes a cursor at most once and accepts null, so callers can close unconditionally after a
 * query.
 */
package com.selbetec.android.utils;

import android.database.Cursor;

public final class CursorUtil {
    private CursorUtil() {}

    /**
     * Closes the cursor if there is one and it is still open.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
