/*
 * Moves auto-upload bookkeeping from the v43 schema into the v44 uploads table. migrateTo44 pages
 * through queued rows of mediastore_monitor and executor-100 rows of uploads, both sorted by file
 * path with the same limit and offset. Each page goes to migrateChunkTo44, which pairs items to
 * uploads by path through findFileUpload, falling back to a per-path query. It then rewrites the
 * matched upload rows inside one transaction. Failure counts from every chunk add up, and the
 * migration reports success only when the total is zero.
 */
package com.selbetec.android.provider.account.v43;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.utils.CursorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MigrationV43Util {

    private MigrationV43Util() {}

    /**
     * Returns false if any update in any chunk touched no row or was rolled back; later chunks are
     * still processed after a failure.
     */
    public static boolean migrateTo44(SQLiteDatabase database) {
        AppLogger logger = new AppLogger(MigrationV43Util.class.getSimpleName() + "|to44");
        logger.debug("Migrating db v43 to db v44");
        // Page size for both queries; the offset advances by the same amount, so both lists cover
        // the same rank window.
        int chunkSize = 1000;
        int offset = 0;
        boolean finishedMigration = false;
        int numberOfFailures = 0;

        do {

            List<MediaStoreItem> mediaStoreItemList = getQueuedDataAsc(chunkSize, offset, database);
            List<FileUpload> fileUploadList = getAutoPathAsc(chunkSize, offset, database);

            offset += chunkSize;

            numberOfFailures += migrateChunkTo44(mediaStoreItemList, fileUploadList, database);

            // Only the item page decides when to stop. With 2500 queued items, pages start at 0,
            // 1000 and 2000; the third returns 500 rows and ends the loop. With exactly 2000 the
            // loop runs once more on an empty page, which updates nothing and adds 0 failures.
            if(mediaStoreItemList.size() < chunkSize) {
                finishedMigration = true;
            }
        } while(!finishedMigration);

        logger.debug("[migration v43 to v44 numberOfFailures: " + numberOfFailures + "]");
        return numberOfFailures == 0;
    }

    /**
     * Returns how many updates touched no row, or, if an SQLiteException hit the chunk, how many
     * updates it rolled back. Keying
     * by upload id gives one update per upload: when two items match the same upload, the later
     * item's values win.
     */
    private static int migrateChunkTo44(List<MediaStoreItem> mediaStoreItemList, List<FileUpload> fileUploadList, SQLiteDatabase database) {
        AppLogger logger = new AppLogger(MigrationV43Util.class.getSimpleName() + "|to44");
        Map<Long, ContentValues> contentValuesMap = new HashMap<>();

        for(MediaStoreItem mediaStoreItem: mediaStoreItemList) {
            FileUpload fileUpload = findFileUpload(mediaStoreItem, fileUploadList, database);

            // A null upload or a negative id means no usable match; the item is skipped and is not
            // counted as a failure.
            if(fileUpload != null && fileUpload.getId() >= 0) {
                contentValuesMap.put(fileUpload.getId(), updateContentValues(mediaStoreItem, fileUpload));
            } else {
                logger.debug("Didn't find file upload: " + fileUpload);
            }
        }

        int numberOfFailures = 0;
        try {
            database.beginTransaction();

            String table = "uploads";
            String where = "_id = ?";
            // One-element argument array reused for every update; its single slot is overwritten
            // per entry.
            String[] whereArgs = new String[1];

            for(Map.Entry<Long, ContentValues> entry: contentValuesMap.entrySet()) {
                whereArgs[0] = String.valueOf(entry.getKey());

                // An update that changes no row counts as a failure but does not stop the rest of
                // the chunk.
                if (database.update(table, entry.getValue(), where, whereArgs) <= 0) {
                    numberOfFailures++;
                }
            }

            database.setTransactionSuccessful();
        } catch(SQLiteException e) {
            // setTransactionSuccessful was not reached, so endTransaction in the finally block
            // rolls the whole chunk back before this value is returned. Every queued update is
            // then counted as failed.
            return contentValuesMap.size();
        } finally {
            database.endTransaction();
        }

        return numberOfFailures;
    }

    /**
     * Starts from the upload's own values and overwrites upload type, dates and media type. A MIME
     * type containing "video" in any case, such as "Video/MP4", gives media type 10; anything
     * else, including null, gives 0.
     */
    private static ContentValues updateContentValues(MediaStoreItem mediaStoreItem, FileUpload fileUpload) {
        int mediaType = 0;
        if(mediaStoreItem.getMimeType() != null && mediaStoreItem.getMimeType().toLowerCase().contains("video")) {
            mediaType = 10;
        }

        ContentValues contentValues = fileUpload.getContentValues();
        contentValues.put("upload_type", "auto");
        contentValues.put("date_added", mediaStoreItem.getDateAdded());
        contentValues.put("date_modified", mediaStoreItem.getDateModified());
        contentValues.put("media_type", mediaType);
        return contentValues;
    }

    /**
     * Returns the first upload in the page whose path equals the item's _data, else the result of
     * querying the table for that path, else null.
     */
    private static FileUpload findFileUpload(MediaStoreItem mediaStoreItem, List<FileUpload> fileUploadList, SQLiteDatabase database) {
        FileUpload matchingFileUpload = null;
        for(FileUpload fileUpload: fileUploadList) {
            if(fileUpload.getPathToFileOnDisk().equals(mediaStoreItem.getData())) {
                matchingFileUpload = fileUpload;
                break;
            }
        }

        // Try to find from the database
        if(matchingFileUpload == null) {
            matchingFileUpload = getFileUploadWithPath(mediaStoreItem.getData(), database);
        }

        return matchingFileUpload;

    }

    private static List<MediaStoreItem> getQueuedDataAsc(int limit, int offset, SQLiteDatabase database) {
        String table = "mediastore_monitor";
        String where = "queued = ?";
        String[] whereArgs = {String.valueOf(1)};
        // LIMIT and OFFSET are appended to the ORDER BY text because this query overload has no
        // separate limit parameter.
        String orderBy = "_data" +
                " ASC"
                + " LIMIT " + limit + " OFFSET " + offset;
        Cursor cursor = database.query(table, null, where, whereArgs, null, null, orderBy);

        List<MediaStoreItem> mediaStoreItemList = new ArrayList<>();

        // A null cursor or an empty result yields an empty list, which also ends the migration
        // loop.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                mediaStoreItemList.add(new MediaStoreItem(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return mediaStoreItemList;
    }

    private static FileUpload getFileUploadWithPath(String path, SQLiteDatabase database) {
        String table = "uploads";
        String where = "path_to_file_on_disk = ?";
        String[] whereArgs = {path};

        Cursor cursor = database.query(table, null, where, whereArgs, null, null, null);

        FileUpload fileUpload = null;
        // If several uploads share the path, only the first returned row is used.
        if(cursor != null && cursor.moveToFirst()) {
            fileUpload = new FileUpload(cursor);
        }

        CursorUtil.closeCursor(cursor);

        return fileUpload;
    }

    private static List<FileUpload> getAutoPathAsc(int limit, int offset, SQLiteDatabase database) {
        String table = "uploads";
        String where = "executor = ?";
        // Only uploads whose executor column equals 100 are paged here.
        String[] whereArgs = {String.valueOf(100)};
        String orderBy = "path_to_file_on_disk" +
                " ASC"
                + " LIMIT " + limit + " OFFSET " + offset;
        Cursor cursor = database.query(table, null, where, whereArgs, null, null, orderBy);

        List<FileUpload> fileUploads = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                fileUploads.add(new FileUpload(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return fileUploads;
    }

}
