/*
 * Holds one file upload record: the common upload fields from Upload plus the file's hash, target
 * path, local path, an action code and two result codes. An instance comes from a Cursor row, from
 * a Builder for a new upload, or from a Parcel. Each constructor first fills the base fields
 * through the matching Upload constructor. getContentValues and writeToParcel go the other way,
 * each extending the base output with this class's six fields. The Parcel write and read must keep
 * the same field order.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class FileUpload extends Upload implements UploadContract.FileUploads.Columns, Parcelable {
    private String sha256hash;
    private final String mediaFirePath;
    private final String pathToFileOnDisk;
    private final int actionOnInAccount;
    private int resultCode;
    private int fileErrorCode;

    /**
     * Reads from the cursor's current row, which the caller must already have positioned. A column
     * absent from the projection gives getColumnIndex -1, so that field falls back to null or 0.
     * For example, a query without result_code yields resultCode 0.
     */
    public FileUpload(Cursor cursor) {
        super(cursor);

        int sha256hashCol = cursor.getColumnIndex("sha256_hash");
        int mediaFirePathCol = cursor.getColumnIndex("mediafire_path");
        int pathToFileOnDiskCol = cursor.getColumnIndex("path_to_file_on_disk");
        int actionOnInAccountCol = cursor.getColumnIndex("action_on_in_account");
        int resultCodeCol = cursor.getColumnIndex("result_code");
        int fileErrorCodeCol = cursor.getColumnIndex("file_error_code");

        sha256hash = sha256hashCol == -1 ? null : cursor.getString(sha256hashCol);
        mediaFirePath = mediaFirePathCol == -1 ? null : cursor.getString(mediaFirePathCol);
        pathToFileOnDisk = pathToFileOnDiskCol == -1 ? null : cursor.getString(pathToFileOnDiskCol);
        actionOnInAccount = actionOnInAccountCol == -1 ? 0 : cursor.getInt(actionOnInAccountCol);
        resultCode = resultCodeCol == -1 ? 0 : cursor.getInt(resultCodeCol);
        fileErrorCode = fileErrorCodeCol == -1 ? 0 : cursor.getInt(fileErrorCodeCol);
    }

    /**
     * The builder carries no result or error codes, so resultCode and fileErrorCode start at 0.
     * The inherited id also stays 0 until setId is called.
     */
    public FileUpload(Builder builder) {
        super(builder);

        sha256hash = builder.sha256hash;
        mediaFirePath = builder.mediaFirePath;
        pathToFileOnDisk = builder.pathToFileOnDisk;
        actionOnInAccount = builder.actionOnInAccount;
    }

    /**
     * Runs after super(in) has consumed the base fields, then reads in exactly the order
     * writeToParcel writes. Reordering either side shifts every later value.
     */
    protected FileUpload(Parcel in) {
        super(in);
        sha256hash = in.readString();
        mediaFirePath = in.readString();
        pathToFileOnDisk = in.readString();
        actionOnInAccount = in.readInt();
        resultCode = in.readInt();
        fileErrorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(sha256hash);
        dest.writeString(mediaFirePath);
        dest.writeString(pathToFileOnDisk);
        dest.writeInt(actionOnInAccount);
        dest.writeInt(resultCode);
        dest.writeInt(fileErrorCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The hash is the only FileUpload field with its own setter. The two paths and the action code
     * are final and fixed at construction, while resultCode and fileErrorCode only take values
     * from a cursor or a parcel.
     */
    public void setSha256hash(String sha256hash) {
        this.sha256hash = sha256hash;
    }

    @Override
    public String getSha256Hash() {
        return sha256hash;
    }

    @Override
    public String getMediaFirePath() {
        return mediaFirePath;
    }

    @Override
    public String getPathToFileOnDisk() {
        return pathToFileOnDisk;
    }

    @Override
    public int getActionOnInAccount() {
        return actionOnInAccount;
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public int getFileErrorCode() {
        return fileErrorCode;
    }

    /**
     * Adds this class's columns to the base map. The keys match the names read in the Cursor
     * constructor, so a stored row reads back into the same values.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("sha256_hash", sha256hash);
        values.put("mediafire_path", mediaFirePath);
        values.put("path_to_file_on_disk", pathToFileOnDisk);
        values.put("action_on_in_account", actionOnInAccount);
        values.put("result_code", resultCode);
        values.put("file_error_code", fileErrorCode);
        return values;
    }

    @Override
    public String toString() {
        return "FileUpload{" +
                "sha256hash='" + sha256hash + '\'' +
                ", mediaFirePath='" + mediaFirePath + '\'' +
                ", pathToFileOnDisk='" + pathToFileOnDisk + '\'' +
                ", actionOnInAccount=" + actionOnInAccount +
                ", resultCode=" + resultCode +
                ", fileErrorCode=" + fileErrorCode +
                "} " + super.toString();
    }

    /**
     * The inherited setters such as setFileName return Upload.Builder. In a chain, call the
     * FileUpload setters first, or cast before calling them.
     */
    public static class Builder extends Upload.Builder {
        private static final int DEFAULT_ACTION_ON_IN_ACCOUNT = 0;
        private String sha256hash;
        private String mediaFirePath;
        private String pathToFileOnDisk;
        private int actionOnInAccount = DEFAULT_ACTION_ON_IN_ACCOUNT;

        public Builder() {
            // Plain file uploads use upload type file and executor 200.
            super("file", 200);
        }

        protected Builder(String uploadType, boolean autoUpload) {
            // autoUpload picks the executor: true gives 100 and false gives 200. The upload type
            // comes from the calling subclass.
            super(uploadType, autoUpload ? 100 : 200);
        }

        public Builder setPathToFileOnDisk(String pathToFileOnDisk) {
            this.pathToFileOnDisk = pathToFileOnDisk;
            return this;
        }

        public Builder setSha256Hash(String sha256Hash) {
            this.sha256hash = sha256Hash;
            return this;
        }

        public Builder setMediaFirePath(String mediaFirePath) {
            this.mediaFirePath = mediaFirePath;
            return this;
        }

        public Builder setActionOnInAccount(int actionOnInAccount) {
            this.actionOnInAccount = actionOnInAccount;
            return this;
        }

        @Override
        public FileUpload build() {
            return new FileUpload(this);
        }
    }

    /**
     * Android looks up CREATOR on the concrete class. This field hides Upload.CREATOR, so
     * unparceling yields a FileUpload with its extra fields rather than a plain Upload.
     */
    public static final Parcelable.Creator<FileUpload> CREATOR = new Parcelable.Creator<FileUpload>() {
        @Override
        public FileUpload createFromParcel(Parcel in) {
            return new FileUpload(in);
        }

        @Override
        public FileUpload[] newArray(int size) {
            return new FileUpload[size];
        }
    };
}
