/*
 * Holds one row of the mediastore_monitor table used by the v43 migration: a media file's name,
 * path, MIME type and timestamps, its MediaStore id, plus a queued flag and a quick key. An
 * instance is built from a platform AndroidMediaStoreItem, from a database cursor, or from a
 * Parcel. It is turned back into ContentValues for writing, or into a Parcel for passing between
 * components. Only id, queued and quickKey are non-final; the other fields are fixed once a
 * constructor sets them.
 */
package com.selbetec.android.provider.account.v43;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.provider.mediastore.AndroidMediaStoreItem;

public class MediaStoreItem implements MediaStoreItemContract.Columns, Parcelable {
    /**
     * Row id; stays at the Java default 0 when built from an AndroidMediaStoreItem, and is -1 when
     * a cursor has no _id column.
     */
    private long id;
    /**
     * Queued flag; the migration reads only rows where it equals 1, while items built from the
     * platform start at 0.
     */
    private int queued;
    private String quickKey;
    private final String displayName;
    private final String mimeType;
    private final long dateModified;
    private final long dateAdded;
    private final String data;
    private final long mediastoreId;

    /**
     * Copies the platform item's fields; the platform id goes into mediastoreId, not id, and
     * quickKey is left null.
     */
    public MediaStoreItem(AndroidMediaStoreItem androidMediaStoreItem) {
        this.mediastoreId = androidMediaStoreItem.getId();
        this.displayName = androidMediaStoreItem.getDisplayName();
        this.mimeType = androidMediaStoreItem.getMimeType();
        this.dateAdded = androidMediaStoreItem.getDateAdded();
        this.dateModified = androidMediaStoreItem.getDateModified();
        this.data = androidMediaStoreItem.getData();
        this.queued = 0;
    }

    @Override
    public ContentValues getContentValues() {
        // The row id is not put here, so these values never set the _id column; every other field
        // maps to the same column name the cursor constructor reads back.
        ContentValues contentValues = new ContentValues();
        contentValues.put("queued", queued);
        contentValues.put("quick_key", quickKey);
        contentValues.put("_display_name", displayName);
        contentValues.put("mime_type", mimeType);
        contentValues.put("date_modified", dateModified);
        contentValues.put("date_added", dateAdded);
        contentValues.put("_data", data);
        contentValues.put("mediastore_id", mediastoreId);
        return contentValues;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position it first. A
     * missing column (getColumnIndex returns -1) falls back to a default instead of throwing: -1
     * for the two ids, 0 for queued and the dates, null for strings.
     */
    public MediaStoreItem(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("_id");
        int queuedIndex = cursor.getColumnIndex("queued");
        int quickKeyIndex = cursor.getColumnIndex("quick_key");
        int displayNameIndex = cursor.getColumnIndex("_display_name");
        int mimeTypeIndex = cursor.getColumnIndex("mime_type");
        int dateModifiedIndex = cursor.getColumnIndex("date_modified");
        int dateAddedIndex = cursor.getColumnIndex("date_added");
        int dataIndex = cursor.getColumnIndex("_data");
        int mediastoreIdIndex = cursor.getColumnIndex("mediastore_id");

        this.id = idIndex == -1 ? -1 : cursor.getLong(idIndex);
        this.queued = queuedIndex == -1 ? 0 : cursor.getInt(queuedIndex);
        this.quickKey = quickKeyIndex == -1 ? null : cursor.getString(quickKeyIndex);
        this.displayName = displayNameIndex == -1 ? null : cursor.getString(displayNameIndex);
        this.mimeType = mimeTypeIndex == -1 ? null : cursor.getString(mimeTypeIndex);
        this.dateModified = dateModifiedIndex == -1 ? 0 : cursor.getLong(dateModifiedIndex);
        this.dateAdded = dateAddedIndex == -1 ? 0 : cursor.getLong(dateAddedIndex);
        this.data = dataIndex == -1 ? null : cursor.getString(dataIndex);
        this.mediastoreId = mediastoreIdIndex == -1 ? -1 : cursor.getLong(mediastoreIdIndex);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side without
     * the other scrambles the values.
     */
    protected MediaStoreItem(Parcel in) {
        id = in.readLong();
        queued = in.readInt();
        quickKey = in.readString();
        displayName = in.readString();
        mimeType = in.readString();
        dateModified = in.readLong();
        dateAdded = in.readLong();
        data = in.readString();
        mediastoreId = in.readLong();
    }

    /**
     * Required by Parcelable so the platform can rebuild single items and arrays from a Parcel.
     */
    public static final Creator<MediaStoreItem> CREATOR = new Creator<MediaStoreItem>() {
        @Override
        public MediaStoreItem createFromParcel(Parcel in) {
            return new MediaStoreItem(in);
        }

        @Override
        public MediaStoreItem[] newArray(int size) {
            return new MediaStoreItem[size];
        }
    };

    @Override
    public long getMediaStoreId() {
        return this.mediastoreId;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public long getDateAdded() {
        return dateAdded;
    }

    @Override
    public long getDateModified() {
        return dateModified;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getQuickKey() {
        return quickKey;
    }

    @Override
    public int getQueued() {
        return queued;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is id, queued, quickKey, displayName, mimeType, dateModified, dateAdded, data,
     * mediastoreId, matching the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(queued);
        dest.writeString(quickKey);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeLong(dateModified);
        dest.writeLong(dateAdded);
        dest.writeString(data);
        dest.writeLong(mediastoreId);
    }

    @Override
    public String toString() {
        return "AppMediaStoreItem{" +
                "id=" + id +
                ", queued=" + queued +
                ", quickKey='" + quickKey + '\'' +
                ", displayName='" + displayName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", dateModified=" + dateModified +
                ", dateAdded=" + dateAdded +
                ", data='" + data + '\'' +
                ", mediastoreId=" + mediastoreId +
                '}';
    }
}
