/*
 * Captures one row of the platform MediaStore: id, display name, file path, MIME type and the
 * added and modified timestamps. Values are read once from a cursor into final fields and can be
 * passed between components as a Parcel. Items compare by value, so two items read from the same
 * row are equal and hash alike.
 */
package com.selbetec.android.provider.mediastore;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class AndroidMediaStoreItem implements Parcelable {
    private final long id;
    private final String displayName;
    private final String data;
    private final long dateAdded;
    private final long dateModified;
    private final String mimeType;

    /**
     * Reads the cursor's current row; a column absent from the projection gives -1 for the id, 0
     * for the dates and null for strings rather than an exception.
     */
    public AndroidMediaStoreItem(Cursor cursor) {
        int displayNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
        int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        int dateAddedIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
        int dateModifiedIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
        int mimeTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
        int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);

        this.id = idIndex == -1 ? -1 : cursor.getLong(idIndex);
        this.displayName = displayNameIndex == -1 ? null : cursor.getString(displayNameIndex);
        this.data = dataIndex == -1 ? null : cursor.getString(dataIndex);
        this.dateAdded = dateAddedIndex == -1 ? 0 : cursor.getLong(dateAddedIndex);
        this.dateModified = dateModifiedIndex == -1 ? 0 : cursor.getLong(dateModifiedIndex);
        this.mimeType = mimeTypeIndex == -1 ? null : cursor.getString(mimeTypeIndex);
    }

    /**
     * Reads in writeToParcel's order, which puts id last and differs from the field declaration
     * order; both methods must change together.
     */
    protected AndroidMediaStoreItem(Parcel in) {
        displayName = in.readString();
        data = in.readString();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        mimeType = in.readString();
        id = in.readLong();
    }

    public static final Creator<AndroidMediaStoreItem> CREATOR = new Creator<AndroidMediaStoreItem>() {
        @Override
        public AndroidMediaStoreItem createFromParcel(Parcel in) {
            return new AndroidMediaStoreItem(in);
        }

        @Override
        public AndroidMediaStoreItem[] newArray(int size) {
            return new AndroidMediaStoreItem[size];
        }
    };

    public final long getId() {
        return id;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getData() {
        return data;
    }

    public final long getDateAdded() {
        return dateAdded;
    }

    public final long getDateModified() {
        return dateModified;
    }

    public final String getMimeType() {
        return mimeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(data);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeString(mimeType);
        dest.writeLong(id);
    }

    @Override
    public String toString() {
        return "AndroidMediaStoreItem{" +
                "displayName='" + displayName + '\'' +
                ", data='" + data + '\'' +
                ", dateAdded=" + dateAdded +
                ", dateModified=" + dateModified +
                ", mimeType='" + mimeType + '\'' +
                ", id=" + id +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AndroidMediaStoreItem that = (AndroidMediaStoreItem) o;

        // Equality covers all six fields, with null-safe string checks, matching the fields mixed
        // into hashCode.
        if (dateAdded != that.dateAdded) return false;
        if (dateModified != that.dateModified) return false;
        if (id != that.id) return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) return false;
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        return mimeType != null ? mimeType.equals(that.mimeType) : that.mimeType == null;

    }

    @Override
    public int hashCode() {
        // Each field is mixed in with the usual multiply-by-31 step; null strings contribute 0.
        int result = displayName != null ? displayName.hashCode() : 0;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        // Folds a long's high and low halves into an int. For 0x0000000100000005 the shift gives
        // 1, the XOR gives 0x0000000100000004, and the cast keeps 4.
        result = 31 * result + (int) (dateAdded ^ (dateAdded >>> 32));
        result = 31 * result + (int) (dateModified ^ (dateModified >>> 32));
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }
}
