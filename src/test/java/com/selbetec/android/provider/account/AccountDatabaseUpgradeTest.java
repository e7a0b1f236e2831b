package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * A version-43 database as the app left it: uploads without the auto upload columns and the
 * mediastore_monitor table whose queued rows mark which uploads came from the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDatabaseUpgradeTest {
    private static final String[] V43_TABLES = {
            "CREATE TABLE content (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_type TEXT, content_name TEXT,"
                    + " content_key TEXT, parent_folder_key TEXT, privacy TEXT, flag INTEGER, owner_name TEXT,"
                    + " created_datetime TEXT, description TEXT, revision INTEGER, created_utc TEXT, sync_status INTEGER,"
                    + " download_count INTEGER, view_count INTEGER, size INTEGER, password_protected TEXT, sha256_hash TEXT,"
                    + " file_type TEXT, mime_type TEXT, view_flag INTEGER, edit_flag INTEGER,"
                    + " low_resolution_thumbnail_data BLOB, file_count INTEGER, folder_count INTEGER, avatar TEXT,"
                    + " dropbox_enabled TEXT)",
            "CREATE TABLE uploads (_id INTEGER PRIMARY KEY AUTOINCREMENT, upload_type TEXT, executor INTEGER,"
                    + " upload_status INTEGER, upload_key TEXT, quick_key TEXT, filename TEXT, created TEXT,"
                    + " status_code INTEGER, status TEXT, size INTEGER, percentage INTEGER, folder_key TEXT,"
                    + " api_error INTEGER, api_error_message TEXT, thumbnail BLOB, sha256_hash TEXT, mediafire_path TEXT,"
                    + " path_to_file_on_disk TEXT, action_on_in_account INTEGER, result_code INTEGER,"
                    + " file_error_code INTEGER, active TEXT, error_status INTEGER, url TEXT, eta TEXT, created_utc TEXT)",
            "CREATE TABLE auth (_id INTEGER PRIMARY KEY AUTOINCREMENT, auth_type INTEGER, session_token TEXT,"
                    + " secret_key INTEGER, time TEXT, ekey TEXT, pkey TEXT, type INTEGER, lifespan INTEGER,"
                    + " request_time INTEGER)",
            "CREATE TABLE analytics (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, category TEXT,"
                    + " action TEXT, name TEXT, label TEXT, value INTEGER)",
            "CREATE TABLE error_reports (_id INTEGER PRIMARY KEY AUTOINCREMENT, software_token TEXT,"
                    + " error_class INTEGER, error_id INTEGER, error_title TEXT, error_description TEXT, error_sent INTEGER)",
            "CREATE TABLE mediastore_monitor (_id INTEGER PRIMARY KEY AUTOINCREMENT, queued INTEGER, quick_key TEXT,"
                    + " _display_name TEXT, mime_type TEXT, date_modified INTEGER, date_added INTEGER, _data TEXT,"
                    + " mediastore_id INTEGER)",
    };

    @Test
    public void queuedMediaStoreRowsTurnTheirUploadsIntoAutoUploads() {
        Context context = RuntimeEnvironment.getApplication();
        File path = context.getDatabasePath("account.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase v43 = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String sql : V43_TABLES) {
            v43.execSQL(sql);
        }
        insertMedia(v43, 1, "/dcim/a.jpg", "image/jpeg", 100, 110);
        insertMedia(v43, 1, "/dcim/b.mp4", "video/mp4", 200, 210);
        insertMedia(v43, 0, "/dcim/c.jpg", "image/jpeg", 300, 310);
        insertUpload(v43, 100, "/dcim/b.mp4");
        insertUpload(v43, 100, "/dcim/a.jpg");
        insertUpload(v43, 100, "/dcim/c.jpg");
        insertUpload(v43, 200, "/sd/d.txt");
        v43.setVersion(43);
        v43.close();

        Cursor cursor = context.getContentResolver().query(UploadContract.AutoUploads.CONTENT_URI,
                null, null, null, "path_to_file_on_disk ASC");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        AutoUpload image = new AutoUpload(cursor);
        cursor.moveToNext();
        AutoUpload video = new AutoUpload(cursor);
        cursor.close();
        assertEquals("/dcim/a.jpg", image.getPathToFileOnDisk());
        assertEquals(0, image.getMediaType());
        assertEquals(100, image.getDateAdded());
        assertEquals(110, image.getDateModified());
        assertEquals("/dcim/b.mp4", video.getPathToFileOnDisk());
        assertEquals(10, video.getMediaType());
        assertEquals(200, video.getDateAdded());
        assertEquals("b.mp4", video.getFileName());

        // The unqueued camera file and the user's upload stay file uploads.
        cursor = context.getContentResolver().query(UploadContract.FileUploads.CONTENT_URI,
                new String[]{"path_to_file_on_disk"}, null, null, "path_to_file_on_disk ASC");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("/dcim/c.jpg", cursor.getString(0));
        cursor.close();

        SQLiteDatabase v44 = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(44, v44.getVersion());
        cursor = v44.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"mediastore_monitor"});
        assertEquals(0, cursor.getCount());
        cursor.close();
        v44.close();
    }

    private static void insertMedia(SQLiteDatabase db, int queued, String data, String mimeType,
                                    long dateAdded, long dateModified) {
        ContentValues values = new ContentValues();
        values.put("queued", queued);
        values.put("_data", data);
        values.put("_display_name", new File(data).getName());
        values.put("mime_type", mimeType);
        values.put("date_added", dateAdded);
        values.put("date_modified", dateModified);
        db.insert("mediastore_monitor", null, values);
    }

    private static void insertUpload(SQLiteDatabase db, int executor, String pathOnDisk) {
        ContentValues values = new ContentValues();
        values.put("upload_type", "file");
        values.put("executor", executor);
        values.put("upload_status", 100);
        values.put("path_to_file_on_disk", pathOnDisk);
        values.put("filename", new File(pathOnDisk).getName());
        db.insert("uploads", null, values);
    }
}
