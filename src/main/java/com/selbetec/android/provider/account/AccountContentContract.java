/*
 * Defines the content URIs for the account's files and folders, where Files and Folders each
 * append one path segment to the base URI, and the row interfaces both kinds implement.
 * Files.Columns and Folders.Columns add no methods of their own, so every row type exposes the
 * same getters declared in CommonAccountColumns.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Files and folders of the account, both rows of the "content" table told apart by content_type
 * ("file" or "folder").
 */
public final class AccountContentContract {
    /**
     * Its authority must match the one the provider registers, or resolvers will not find it.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.selbetec.android.provider.account/content");

    private AccountContentContract() {}

    /**
     * Columns shared by files and folders: _id, content_type, content_name, content_key,
     * parent_folder_key, privacy, flag, owner_name, created_datetime, description, revision,
     * created_utc, sync_status.
     */
    public interface CommonAccountColumns {
        long getId();

        String getContentType();

        String getContentName();

        String getContentKey();

        String getParentFolderKey();

        String getPrivacy();

        int getFlags();

        String getOwnerName();

        String getCreatedDate();

        String getDescription();

        long getRevision();

        String getCreatedUtc();

        int getSyncStatus();

        /**
         * Returns the row as a ContentValues, the form ContentResolver insert and update accept.
         */
        ContentValues getContentValues();
    }

    /**
     * File columns: download_count, view_count, size, password_protected, sha256_hash, file_type,
     * mime_type, view_flag, edit_flag, low_resolution_thumbnail_data.
     */
    public static final class Files {
        /**
         * Resolves to the base URI with /files appended; Folders below does the same with
         * /folders.
         */
        public static final Uri CONTENT_URI = AccountContentContract.CONTENT_URI.buildUpon()
                .appendPath("files")
                .build();

        private Files() {}

        public interface Columns extends CommonAccountColumns {
        }
    }

    /**
     * Folder columns: file_count, folder_count, avatar, dropbox_enabled.
     */
    public static final class Folders {
        public static final Uri CONTENT_URI = AccountContentContract.CONTENT_URI.buildUpon()
                .appendPath("folders")
                .build();

        private Folders() {}

        public interface Columns extends CommonAccountColumns {
        }
    }
}
