package com.selbetec.android.utils.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.utils.ArrayUtil;
import com.selbetec.android.utils.CursorUtil;
import com.selbetec.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AutoUploadDBUtil {

    /**
     * Gets a list of AutoUpload objects that do no have the passed in statuses.
     *
     * @param mediaType media type to query for
     * @param sort      sorting parameter
     * @param statusList list of status values that returned AutoUpload objects should not have
     * @param contentResolver content resolver for database query
     * @return list of AutoUpload objects
     */
    public static List<AutoUpload> getWithoutStatus(int mediaType, String sort, List<Integer> statusList, ContentResolver contentResolver) {
        // Adds one placeholder per excluded status. With an empty list, only the media type
        // filters rows.
        String selectionClause = "media_type = ?";
        for (Integer status : statusList) {
            selectionClause += " AND upload_status != ?";
        }

        // Argument order must follow the clause: media type first, then statuses in list order.
        // Two statuses give three arguments.
        String[] selectionArgs = new String[statusList.size() + 1];
        selectionArgs[0] = String.valueOf(mediaType);
        for (int i = 0; i < statusList.size(); i++) {
            selectionArgs[i + 1] = String.valueOf(statusList.get(i));
        }

        Cursor c = contentResolver.query(UploadContract.AutoUploads.CONTENT_URI, null, selectionClause, selectionArgs, sort);
        List<AutoUpload> items = new ArrayList<>();
        // A null cursor or no matching rows yields an empty list.
        if (c != null && c.moveToFirst()) {
            do {
                items.add(new AutoUpload(c));
            } while (c.moveToNext());
        }
        // Each AutoUpload is built from the current row while the cursor is still open, so it is
        // closed only after the loop.
        CursorUtil.closeCursor(c);
        return items;
    }

    /**
     * Gets a list of strings with file paths of AutoUpload objects that do no have the passed in statuses.
     *
     * @param mediaType media type to query for
     * @param sort      sorting parameter
     * @param statusList list of status values that returned AutoUpload objects should not have
     * @param contentResolver content resolver for database query
     * @return list of strings with file path
     */
    public static List<String> getPathsWithoutStatus(int mediaType, String sort, List<Integer> statusList, ContentResolver contentResolver) {
        String[] projection = new String[] { "path_to_file_on_disk" };

        // Same filter and argument layout as getWithoutStatus, so changes to one should be
        // mirrored in the other.
        String selectionClause = "media_type = ?";
        for (Integer status : statusList) {
            selectionClause += " AND upload_status != ?";
        }

        String[] selectionArgs = new String[statusList.size() + 1];
        selectionArgs[0] = String.valueOf(mediaType);
        for (int i = 0; i < statusList.size(); i++) {
            selectionArgs[i + 1] = String.valueOf(statusList.get(i));
        }

        List<String> items = new ArrayList<>();

        Cursor c = contentResolver.query(UploadContract.AutoUploads.CONTENT_URI, projection, selectionClause, selectionArgs, sort);
        if (c != null && c.moveToFirst()) {
            do {
                // getColumnIndex returns -1 when the column is absent, and such rows are skipped
                // instead of throwing.
                int pathColumnIndex = c.getColumnIndex("path_to_file_on_disk");
                if (pathColumnIndex != -1) {
                    items.add(c.getString(pathColumnIndex));
                }
            } while (c.moveToNext());
        }
        CursorUtil.closeCursor(c);
        return items;
    }

    /**
     * Update AutoUpload objects to a new status based on their file paths.
     *
     * @param pathList list of file paths
     * @param status new status
     * @param contentResolver contentResolver
     * @return number of rows updated
     */
    public static int bulkUpdateStatusForPaths(final List<String> pathList, final int status, final ContentResolver contentResolver) {
        // Updates run in chunks of 100 paths, which bounds the number of bound arguments per
        // statement. The result is the sum of the rows each chunk updated.
        final List<List<String>> choppedStringList = ArrayUtil.chopStringList(pathList, 100);

        int numberUpdated = 0;
        for (List<String> stringList : choppedStringList) {
            numberUpdated += iBulkUpdateStatusForPaths(stringList, status, contentResolver);
        }

        return numberUpdated;
    }

    private static int iBulkUpdateStatusForPaths(final List<String> pathList, final int status, final ContentResolver contentResolver) {
        // Where clause:
        String selection = "path_to_file_on_disk IN (" + StringUtil.getCommaSeparatedQuestionMarks(pathList.size()) + ")";
        String[] selectionArgs = pathList.toArray(new String[pathList.size()]);

        // Values
        ContentValues values = new ContentValues();
        // Only upload_status is written; every other column is left unchanged.
        values.put("upload_status", status);

        return contentResolver.update(UploadContract.AutoUploads.CONTENT_URI, values, selection, selectionArgs);
    }
}
