/*
 * Queries a MediaStore content URI with no filter and turns each row into an
 * AndroidMediaStoreItem, or just into its file path. Both methods walk the whole cursor and close
 * it before returning. Both give an empty list when the provider returns no cursor or no rows.
 */
package com.selbetec.android.utils.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.selbetec.android.provider.mediastore.AndroidMediaStoreItem;
import com.selbetec.android.utils.CursorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device MediaStore. The sort order may carry LIMIT/OFFSET for paging.
 */
public final class AndroidMediaStoreItemDBUtil {
    /**
     * The columns each full item is built from; getPaths asks for DATA only.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE,
    };

    private AndroidMediaStoreItemDBUtil() {}

    public static List<AndroidMediaStoreItem> get(Uri uri, String sortOrder, ContentResolver contentResolver) {
        List<AndroidMediaStoreItem> items = new ArrayList<>();
        Cursor cursor = contentResolver.query(uri, PROJECTION, null, null, sortOrder);
        // A null cursor or an empty result skips the loop, since moveToFirst is false on zero
        // rows.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The cursor is passed at its current row, before moveToNext advances it.
                items.add(new AndroidMediaStoreItem(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);
        return items;
    }

    public static List<String> getPaths(Uri uri, String sortOrder, ContentResolver contentResolver) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            // The column index is looked up once, not for every row.
            int dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            do {
                paths.add(cursor.getString(dataCol));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);
        return paths;
    }
}
