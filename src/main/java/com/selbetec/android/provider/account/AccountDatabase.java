/*
 * Creates and upgrades the SQLite file behind the account provider. SQLiteOpenHelper calls
 * onCreate or onUpgrade, inside one transaction, on the first open that finds a missing or older
 * file. onCreate builds the version 43 layout, applies ADD_AUTO_UPLOAD_COLUMNS to reach version
 * 44, then adds the indexes. onUpgrade either migrates a version 43 file in place or drops every
 * table in TABLES and reruns onCreate.
 */
package com.selbetec.android.provider.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.v43.MigrationV43Util;

/**
 * The account database behind AccountProvider. Column names are the ones the row classes read and
 * write; files and folders share "content", every kind of upload shares "uploads", both token
 * kinds share "auth" and events and timings share "analytics".
 */
class AccountDatabase extends SQLiteOpenHelper {
    private static final String TAG = AccountDatabase.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Renaming it makes the helper open a fresh empty file and leave the old one behind.
     */
    private static final String DATABASE_NAME = "account.db";

    /**
     * 44 added the auto upload columns to uploads and retired mediastore_monitor.
     */
    private static final int DATABASE_VERSION = 44;

    /**
     * content_type marks each row's kind; download_count through low_resolution_thumbnail_data
     * belong to files, and file_count through dropbox_enabled belong to folders.
     */
    private static final String CREATE_CONTENT = "CREATE TABLE content ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "content_type TEXT, "
            + "content_name TEXT, "
            + "content_key TEXT, "
            + "parent_folder_key TEXT, "
            + "privacy TEXT, "
            + "flag INTEGER, "
            + "owner_name TEXT, "
            + "created_datetime TEXT, "
            + "description TEXT, "
            + "revision INTEGER, "
            + "created_utc TEXT, "
            + "sync_status INTEGER, "
            + "download_count INTEGER, "
            + "view_count INTEGER, "
            + "size INTEGER, "
            + "password_protected TEXT, "
            + "sha256_hash TEXT, "
            + "file_type TEXT, "
            + "mime_type TEXT, "
            + "view_flag INTEGER, "
            + "edit_flag INTEGER, "
            + "low_resolution_thumbnail_data BLOB, "
            + "file_count INTEGER, "
            + "folder_count INTEGER, "
            + "avatar TEXT, "
            + "dropbox_enabled TEXT)";

    /**
     * Uploads as of version 43; version 44 adds the auto upload columns below.
     */
    private static final String CREATE_UPLOADS = "CREATE TABLE uploads ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "upload_type TEXT, "
            + "executor INTEGER, "
            + "upload_status INTEGER, "
            + "upload_key TEXT, "
            + "quick_key TEXT, "
            + "filename TEXT, "
            + "created TEXT, "
            + "status_code INTEGER, "
            + "status TEXT, "
            + "size INTEGER, "
            + "percentage INTEGER, "
            + "folder_key TEXT, "
            + "api_error INTEGER, "
            + "api_error_message TEXT, "
            + "thumbnail BLOB, "
            + "sha256_hash TEXT, "
            + "mediafire_path TEXT, "
            + "path_to_file_on_disk TEXT, "
            + "action_on_in_account INTEGER, "
            + "result_code INTEGER, "
            + "file_error_code INTEGER, "
            + "active TEXT, "
            + "error_status INTEGER, "
            + "url TEXT, "
            + "eta TEXT, "
            + "created_utc TEXT)";

    /**
     * Shared by onCreate and the 43 upgrade, so new and upgraded installs end with the same
     * uploads columns; SQLite's ADD COLUMN takes one column per statement, hence three.
     */
    private static final String[] ADD_AUTO_UPLOAD_COLUMNS = {
            "ALTER TABLE uploads ADD COLUMN date_added INTEGER",
            "ALTER TABLE uploads ADD COLUMN date_modified INTEGER",
            "ALTER TABLE uploads ADD COLUMN media_type INTEGER",
    };

    private static final String CREATE_AUTH = "CREATE TABLE auth ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "auth_type INTEGER, "
            + "session_token TEXT, "
            + "secret_key INTEGER, "
            + "time TEXT, "
            + "type INTEGER, "
            + "lifespan INTEGER, "
            + "request_time INTEGER)";

    private static final String CREATE_ANALYTICS = "CREATE TABLE analytics ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "type INTEGER, "
            + "category TEXT, "
            + "action TEXT, "
            + "name TEXT, "
            + "label TEXT, "
            + "value INTEGER)";

    private static final String CREATE_ERROR_REPORTS = "CREATE TABLE error_reports ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "software_token TEXT, "
            + "error_class INTEGER, "
            + "error_id INTEGER, "
            + "error_title TEXT, "
            + "error_description TEXT, "
            + "error_sent INTEGER)";

    /**
     * Speed up lookups of content by parent_folder_key or content_key and of uploads by
     * path_to_file_on_disk; onCreate runs them last because each needs its table.
     */
    private static final String[] CREATE_INDEXES = {
            "CREATE INDEX content_parent_folder_key ON content (parent_folder_key)",
            "CREATE INDEX content_content_key ON content (content_key)",
            "CREATE INDEX uploads_path_to_file_on_disk ON uploads (path_to_file_on_disk)",
    };

    /**
     * Every table the full rebuild drops, mediastore_monitor included even though onCreate no
     * longer makes it; a table that onCreate makes but that is missing here would survive, and its
     * CREATE TABLE would then fail.
     */
    private static final String[] TABLES = {
            "content", "uploads", "auth", "analytics", "error_reports", "mediastore_monitor",
    };

    AccountDatabase(Context context) {
        // The version passed here is what SQLiteOpenHelper compares with the file's stored version
        // to choose onCreate, onUpgrade or neither.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        logger.debug("onCreate() version " + DATABASE_VERSION);
        db.execSQL(CREATE_CONTENT);
        db.execSQL(CREATE_UPLOADS);
        // Runs after CREATE_UPLOADS because ALTER TABLE needs the table to exist.
        for (String sql : ADD_AUTO_UPLOAD_COLUMNS) {
            db.execSQL(sql);
        }
        db.execSQL(CREATE_AUTH);
        db.execSQL(CREATE_ANALYTICS);
        db.execSQL(CREATE_ERROR_REPORTS);
        for (String sql : CREATE_INDEXES) {
            db.execSQL(sql);
        }
    }

    /**
     * From 43 the rows are kept: queued mediastore_monitor rows turn their uploads into auto
     * uploads, then the old table goes. Anything older is rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.debug("onUpgrade() " + oldVersion + " -> " + newVersion);
        // Only an exact 43 takes this path; newVersion is not consulted, so these steps lead to 44
        // whatever it is.
        if (oldVersion == 43) {
            // The columns go in first so the migration sees the version 44 uploads layout.
            for (String sql : ADD_AUTO_UPLOAD_COLUMNS) {
                db.execSQL(sql);
            }
            MigrationV43Util.migrateTo44(db);
            // Dropped only after the migration has read its queued rows.
            db.execSQL("DROP TABLE IF EXISTS mediastore_monitor");
        } else {
            // IF EXISTS keeps the loop from failing on a table an older schema never had.
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            // This is the same path a fresh install takes, so both end with the version 44 schema.
            onCreate(db);
        }
    }
}
