/*
 * Describes one row of the mediastore_monitor table as a getter interface, with getContentValues
 * to turn it back into a row; the class holds no uris or constants and cannot be instantiated.
 */
package com.selbetec.android.provider.account.v43;

import android.content.ContentValues;

/**
 * The mediastore_monitor table of schema version 43, read only while upgrading to 44. Columns:
 * _id, queued, quick_key, _display_name, mime_type, date_modified, date_added, _data,
 * mediastore_id.
 */
public final class MediaStoreItemContract {
    private MediaStoreItemContract() {}

    /**
     * The getters follow the column list in order, from _id to mediastore_id.
     */
    public interface Columns {
        long getId();

        int getQueued();

        String getQuickKey();

        String getDisplayName();

        String getMimeType();

        long getDateModified();

        long getDateAdded();

        String getData();

        long getMediaStoreId();

        ContentValues getContentValues();
    }
}
