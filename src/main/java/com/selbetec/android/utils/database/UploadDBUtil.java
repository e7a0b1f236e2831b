package com.selbetec.android.utils.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.selbetec.android.provider.account.Upload;
import com.selbetec.android.utils.ArrayUtil;
import com.selbetec.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadDBUtil {


    /**
     * Update multiple {@link Upload} to the same status based on their IDs.
     * <p>
     * Works for any subclass of Upload.
     *
     * @param contentUri the Uri for what type of objects are being updated
     * @param uploadList List of {@link Upload} objects to update
     * @param status new status
     * @param contentResolver ContentResolver
     * @return number of rows updated
     */
    public static int bulkUpdateStatusForIds(final Uri contentUri, final List<? extends Upload> uploadList, final int status, final ContentResolver contentResolver) {
        final List<String> uploadIdList = new ArrayList<>();
        for (Upload u : uploadList) {
            // Ids become strings because selection arguments are passed as a String array.
            uploadIdList.add(String.valueOf(u.getId()));
        }

        // Chunks of 100 ids keep each IN list bounded, and each chunk is one update call.
        final List<List<String>> choppedUploadIdList = ArrayUtil.chopStringList(uploadIdList, 100);

        int numberUpdated = 0;
        for (List<String> idList : choppedUploadIdList) {
            numberUpdated += iBulkUpdateStatusForIds(contentUri, idList, status, contentResolver);
        }

        return numberUpdated;
    }

    private static int iBulkUpdateStatusForIds(final Uri contentUri, final List<String> idList, final int status, final ContentResolver contentResolver) {
        // Where clause
        String selectionClause = "_id IN (" + StringUtil.getCommaSeparatedQuestionMarks(idList.size()) + ")";
        String[] selectionArgs = idList.toArray(new String[idList.size()]);

        // Values
        ContentValues values = new ContentValues();
        // Only upload_status changes; the rows matched by id keep all other columns.
        values.put("upload_status", status);

        // Update
        return contentResolver.update(contentUri, values, selectionClause, selectionArgs);
    }
}
