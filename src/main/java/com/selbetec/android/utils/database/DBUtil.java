/*
 * Counts the rows a content query matches.
 */
package com.selbetec.android.utils.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.selbetec.android.utils.CursorUtil;

public final class DBUtil {
    private DBUtil() {}

    /**
     * @return the number of rows the query matches, 0 when the provider gives no cursor
     */
    public static int getCount(Uri uri, String selection, String[] selectionArgs, ContentResolver contentResolver) {
        // Only _id is projected because just the row count is used, and no sort order is needed
        // for counting; the URI's table must have an _id column.
        Cursor cursor = contentResolver.query(uri, new String[]{"_id"}, selection, selectionArgs, null);
        int count = cursor == null ? 0 : cursor.getCount();
        CursorUtil.closeCursor(cursor);
        return count;
    }
}
