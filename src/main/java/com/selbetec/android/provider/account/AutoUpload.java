/*
 * Extends the file-upload record with three media fields, date added, date modified and media
 * type, which can be loaded from a Cursor row, set through the nested Builder or restored from a
 * Parcel. Each path lets the FileUpload superclass handle its own fields first and then reads or
 * writes these three, and getContentValues and writeToParcel append them the same way.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class AutoUpload extends FileUpload implements UploadContract.AutoUploads.Columns, Parcelable {

    private final long dateAdded;
    private final long dateModified;
    private final int mediaType;

    public AutoUpload(Cursor cursor) {
        super(cursor);

        int dateAddedCol = cursor.getColumnIndex("date_added");
        int dateModifiedCol = cursor.getColumnIndex("date_modified");
        int mediaTypeCol = cursor.getColumnIndex("media_type");

        // A column missing from the cursor's projection yields -1 for that field rather than an
        // exception, so -1 marks a value that was not read.
        this.dateAdded = (dateAddedCol != -1) ? cursor.getLong(dateAddedCol) : -1;
        this.dateModified = (dateModifiedCol != -1) ? cursor.getLong(dateModifiedCol) : -1;
        this.mediaType = (mediaTypeCol != -1) ? cursor.getInt(mediaTypeCol) : -1;
    }

    public AutoUpload(Builder builder) {
        super(builder);

        // Builder values are copied as they are; dates that were never set stay at the Java
        // default of 0, unlike the -1 the Cursor constructor uses for missing columns.
        this.dateAdded = builder.dateAdded;
        this.dateModified = builder.dateModified;
        this.mediaType = builder.mediaType;
    }

    protected AutoUpload(Parcel in) {
        super(in);
        // Reads two longs and then an int after the superclass data, in exactly the order
        // writeToParcel writes them.
        this.dateAdded = in.readLong();
        this.dateModified = in.readLong();
        this.mediaType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeInt(mediaType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutoUpload> CREATOR
            = new Parcelable.Creator<AutoUpload>() {
        public AutoUpload createFromParcel(Parcel in) {
            return new AutoUpload(in);
        }

        public AutoUpload[] newArray(int size) {
            return new AutoUpload[size];
        }
    };

    @Override
    public long getDateAdded() {
        return dateAdded;
    }

    @Override
    public long getDateModified() {
        return dateModified;
    }

    @Override
    public int getMediaType() {
        return mediaType;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        // These column names match the ones the Cursor constructor reads, so a row inserted from
        // these values loads back with the same three fields.
        contentValues.put("date_added", dateAdded);
        contentValues.put("date_modified", dateModified);
        contentValues.put("media_type", mediaType);
        return contentValues;
    }

    @Override
    public String toString() {
        // Prints the three media fields first and then appends the superclass string.
        return "FileUpload{" +
                "dateAdded='" + dateAdded + '\'' +
                ", dateModified='" + dateModified + '\'' +
                ", mediaType='" + mediaType + '\'' +
                "} " + super.toString();
    }

    public static class Builder extends FileUpload.Builder {
        private long dateAdded;
        private long dateModified;
        private int mediaType;

        /**
         * The media type is required up front while both dates are optional setters; the fixed
         * arguments given to the FileUpload builder are the same for every auto upload.
         */
        public Builder(int mediaType) {
            super("auto", true);
            this.mediaType = mediaType;
        }

        public Builder setDateAdded(long timeStamp) {
            this.dateAdded = timeStamp;
            return this;
        }

        public Builder setDateModified(long timeStamp) {
            this.dateModified = timeStamp;
            return this;
        }

        /**
         * Returns AutoUpload rather than the base type, and the AutoUpload constructor passes this
         * same builder to the superclass for the inherited fields.
         */
        @Override
        public AutoUpload build() {
            return new AutoUpload(this);
        }
    }
}
