/*
 * Holds the columns common to every upload record and converts them between a database Cursor row,
 * ContentValues for writing, and a Parcel for passing between components. Subclasses add their own
 * columns by calling the matching constructor here first, then reading or writing their extra
 * fields after the base ones. A new upload is made through a subclass of the nested Builder, which
 * fixes the upload type and executor. Keys, status and error fields start empty and only take
 * values when a record is read from a cursor or parcel. In this class only id has a setter.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Upload implements UploadContract.CommonUploadColumns, Parcelable {
    private final String uploadKey;
    private final String quickKey;
    private final String fileName;
    private final String created;
    private final int statusCode;
    private final String statusDescription;
    private final long size;
    private final int percentage;
    private final String folderKey;
    private final int uploadStatus;
    /**
     * Not final, so the row id can be assigned later through setId. Builder-made uploads keep 0
     * until then.
     */
    private long id;
    private final int apiError;
    private final String apiErrorMessage;
    private String uploadType;
    private final int executor;
    /**
     * Raw bytes from the thumbnail BLOB column. The array passed to the builder is kept and
     * returned as the same reference.
     */
    private final byte[] thumbnail;

    /**
     * Expects the cursor to already be on a row. Every column is optional: a missing one gives
     * index -1, and the field takes null, 0 or 0L. This lets a partial projection still build an
     * object.
     */
    public Upload(Cursor cursor) {
        int uploadKeyCol = cursor.getColumnIndex("upload_key");
        int quickKeyCol = cursor.getColumnIndex("quick_key");
        int fileNameCol = cursor.getColumnIndex("filename");
        int createdCol = cursor.getColumnIndex("created");
        int statusCodeCol = cursor.getColumnIndex("status_code");
        int statusCol = cursor.getColumnIndex("status");
        int sizeCol = cursor.getColumnIndex("size");
        int percentageCol = cursor.getColumnIndex("percentage");
        int folderKeyCol = cursor.getColumnIndex("folder_key");
        int idCol = cursor.getColumnIndex("_id");
        int uploadStatusCol = cursor.getColumnIndex("upload_status");
        int apiErrorCol = cursor.getColumnIndex("api_error");
        int apiErrorMessageCol = cursor.getColumnIndex("api_error_message");
        int uploadTypeCol = cursor.getColumnIndex("upload_type");
        int executorCol = cursor.getColumnIndex("executor");
        int thumbnailCol = cursor.getColumnIndex("thumbnail");

        uploadKey = uploadKeyCol == -1 ? null : cursor.getString(uploadKeyCol);
        quickKey = quickKeyCol == -1 ? null : cursor.getString(quickKeyCol);
        fileName = fileNameCol == -1 ? null : cursor.getString(fileNameCol);
        created = createdCol == -1 ? null : cursor.getString(createdCol);
        statusCode = statusCodeCol == -1 ? 0 : cursor.getInt(statusCodeCol);
        statusDescription = statusCol == -1 ? null : cursor.getString(statusCol);
        size = sizeCol == -1 ? 0L : cursor.getLong(sizeCol);
        percentage = percentageCol == -1 ? 0 : cursor.getInt(percentageCol);
        folderKey = folderKeyCol == -1 ? null : cursor.getString(folderKeyCol);
        id = idCol == -1 ? 0L : cursor.getLong(idCol);
        uploadStatus = uploadStatusCol == -1 ? 0 : cursor.getInt(uploadStatusCol);
        apiError = apiErrorCol == -1 ? 0 : cursor.getInt(apiErrorCol);
        apiErrorMessage = apiErrorMessageCol == -1 ? null : cursor.getString(apiErrorMessageCol);
        uploadType = uploadTypeCol == -1 ? null : cursor.getString(uploadTypeCol);
        executor = executorCol == -1 ? 0 : cursor.getInt(executorCol);
        thumbnail = thumbnailCol == -1 ? null : cursor.getBlob(thumbnailCol);
    }

    /**
     * Only the fields known before uploading come from the builder. Keys, status codes, percentage
     * and API errors start empty, uploadStatus always starts at 100, and id stays 0.
     */
    public Upload(Builder builder) {
        fileName = builder.fileName;
        created = builder.created;
        size = builder.size;
        folderKey = builder.folderKey;
        uploadStatus = 100;
        uploadType = builder.uploadType;
        uploadKey = null;
        quickKey = null;
        statusCode = 0;
        statusDescription = null;
        percentage = 0;
        apiError = 0;
        apiErrorMessage = null;
        executor = builder.executor;
        thumbnail = builder.thumbnail;
    }

    /**
     * Reads in the exact order writeToParcel writes. Subclasses read their own fields right after
     * this returns, so adding a base field means changing both methods together.
     */
    protected Upload(Parcel in) {
        uploadKey = in.readString();
        quickKey = in.readString();
        fileName = in.readString();
        created = in.readString();
        statusCode = in.readInt();
        statusDescription = in.readString();
        size = in.readLong();
        percentage = in.readInt();
        folderKey = in.readString();
        id = in.readLong();
        uploadStatus = in.readInt();
        apiError = in.readInt();
        apiErrorMessage = in.readString();
        uploadType = in.readString();
        executor = in.readInt();
        // createByteArray returns null when a null array was written, so a missing thumbnail
        // survives the round trip.
        thumbnail = in.createByteArray();
    }

    @Override
    public String getUploadKey() {
        return uploadKey;
    }

    @Override
    public String getQuickKey() {
        return quickKey;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getCreated() {
        return created;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getStatusDescription() {
        return statusDescription;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int getPercentage() {
        return percentage;
    }

    @Override
    public String getFolderKey() {
        return folderKey;
    }

    @Override
    public int getUploadStatus() {
        return uploadStatus;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int getApiError() {
        return apiError;
    }

    @Override
    public String getApiErrorMessage() {
        return apiErrorMessage;
    }

    @Override
    public String getUploadType() {
        return uploadType;
    }

    @Override
    public int getExecutor() {
        return executor;
    }

    @Override
    public byte[] getThumbnail() {
        return thumbnail;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * Builds a fresh map on each call, and subclasses add their columns to the returned map. The
     * _id column is not written, so id never travels through these values.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("upload_key", uploadKey);
        values.put("quick_key", quickKey);
        values.put("filename", fileName);
        values.put("created", created);
        values.put("status_code", statusCode);
        values.put("status", statusDescription);
        // size is a long, so values beyond the int range are stored unchanged.
        values.put("size", size);
        values.put("percentage", percentage);
        values.put("folder_key", folderKey);
        values.put("upload_status", uploadStatus);
        values.put("api_error", apiError);
        values.put("api_error_message", apiErrorMessage);
        values.put("upload_type", uploadType);
        values.put("executor", executor);
        values.put("thumbnail", thumbnail);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, including id, executor and thumbnail. Subclasses append their own fields
     * after this call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uploadKey);
        dest.writeString(quickKey);
        dest.writeString(fileName);
        dest.writeString(created);
        dest.writeInt(statusCode);
        dest.writeString(statusDescription);
        dest.writeLong(size);
        dest.writeInt(percentage);
        dest.writeString(folderKey);
        dest.writeLong(id);
        dest.writeInt(uploadStatus);
        dest.writeInt(apiError);
        dest.writeString(apiErrorMessage);
        dest.writeString(uploadType);
        dest.writeInt(executor);
        dest.writeByteArray(thumbnail);
    }

    /**
     * Rebuilds only a plain Upload. Each subclass declares its own CREATOR so that its extra
     * fields are read too.
     */
    public static final Parcelable.Creator<Upload> CREATOR = new Parcelable.Creator<Upload>() {
        @Override
        public Upload createFromParcel(Parcel in) {
            return new Upload(in);
        }

        @Override
        public Upload[] newArray(int size) {
            return new Upload[size];
        }
    };

    /**
     * executor and thumbnail are left out of this text.
     */
    @Override
    public String toString() {
        return "Upload{" +
                "uploadKey='" + uploadKey + '\'' +
                ", quickKey='" + quickKey + '\'' +
                ", fileName='" + fileName + '\'' +
                ", created='" + created + '\'' +
                ", statusCode=" + statusCode +
                ", statusDescription='" + statusDescription + '\'' +
                ", size=" + size +
                ", percentage=" + percentage +
                ", folderKey='" + folderKey + '\'' +
                ", id=" + id +
                ", uploadStatus=" + uploadStatus +
                ", apiError=" + apiError +
                ", apiErrorMessage='" + apiErrorMessage + '\'' +
                ", uploadType='" + uploadType + '\'' +
                 '}';
    }

    /**
     * Collects the fields for a new upload. The constructor is protected, so a concrete subclass
     * fixes uploadType and executor, and its build override returns the subclass type.
     */
    protected static class Builder {
        private final int uploadStatus = 100;
        private String fileName;
        private String created;
        private long size;
        private String folderKey;
        public final String uploadType;
        private final int executor;
        public byte[] thumbnail;

        protected Builder(String uploadType, int executor) {
            this.uploadType = uploadType;
            this.executor = executor;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * The creation time string is stored as given, without parsing or validation.
         */
        public Builder setCreated(String mediaFireTime) {
            this.created = mediaFireTime;
            return this;
        }

        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public Builder setFolderKey(String folderKey) {
            this.folderKey = folderKey;
            return this;
        }

        /**
         * The array is kept by reference and handed to the Upload as is.
         */
        public Builder setThumbnail(byte[] thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        /**
         * Protected here; subclasses override it as public with a covariant return type.
         */
        protected Upload build() {
            return new Upload(this);
        }

    }
}
