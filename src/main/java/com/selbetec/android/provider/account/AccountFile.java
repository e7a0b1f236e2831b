/*
 * Models one file entry of an account's content, keeping file-specific values on top of the shared
 * fields handled by AccountContent. An instance comes from one of three places: a database Cursor
 * row, a Parcel, or the nested Builder. The three createFromModel factories fill that Builder from
 * API response models. getContentValues writes the same column names that the Cursor constructor
 * reads, so a stored row can be read back into an object. writeToParcel and the Parcel constructor
 * must keep one field order, each handling the parent's part before its own. Every field is
 * assigned once, in whichever constructor runs.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.data_models.FileGetContentModel;
import com.selbetec.android.api_responses.data_models.FileGetInfoModel;
import com.selbetec.android.api_responses.data_models.SearchResultModel;

import java.util.Arrays;

/**
 * Implements Parcelable so an instance can be written into a Parcel and rebuilt from it through
 * CREATOR.
 */
public class AccountFile extends AccountContent implements AccountContentContract.Files.Columns, Parcelable {
    // Creator
    public static final Creator<AccountFile> CREATOR = new Creator<AccountFile>() {
        @Override
        public AccountFile createFromParcel(Parcel in) {
            return new AccountFile(in);
        }

        @Override
        public AccountFile[] newArray(int size) {
            // Returns an array whose slots are all null.
            return new AccountFile[size];
        }
    };
    // Members
    private final int downloadCount;
    /**
     * Stays 0 for objects made by the FileGetInfoModel or SearchResultModel factories, because
     * neither calls setViewCount.
     */
    private final int viewCount;
    private final long size;
    /**
     * Kept as text rather than a boolean; its value depends on how the object was made (see the
     * Cursor and Builder constructors).
     */
    private final String passwordProtected;
    private final String sha256Hash;
    private final String fileType;
    private final String mimeType;
    private final int viewFlag;
    private final int editFlag;
    /**
     * Raw thumbnail bytes for the low_resolution_thumbnail_data column; may be null.
     */
    private final byte[] lowResolutionThumbnailData;

    // Constructors
    public AccountFile(Cursor cursor) {
        // The parent reads its columns first; the cursor must already sit on a valid row, since
        // every getter below reads that row.
        super(cursor);

        // cursor indexes
        int index_download_count = cursor.getColumnIndex("download_count");
        // getColumnIndex returns -1 for a column the query did not project, so each index is
        // checked before reading.
        int index_view_count = cursor.getColumnIndex("view_count");
        int index_size = cursor.getColumnIndex("size");
        int index_password_protected = cursor.getColumnIndex("password_protected");
        int index_sha256_hash = cursor.getColumnIndex("sha256_hash");
        int index_file_type = cursor.getColumnIndex("file_type");
        int index_mime_type = cursor.getColumnIndex("mime_type");
        int index_view_flag = cursor.getColumnIndex("view_flag");
        int index_edit_flag = cursor.getColumnIndex("edit_flag");
        int index_low_resolution_thumbnail_data = cursor.getColumnIndex("low_resolution_thumbnail_data");

        // fields
        downloadCount = index_download_count == -1 ? 0 : cursor.getInt(index_download_count);
        // A missing column gives 0 for numbers, null for strings and the blob, and "no" for
        // password_protected instead of throwing; for example, a query projecting only base
        // columns yields downloadCount 0, size 0 and sha256Hash null.
        viewCount = index_view_count == -1 ? 0 : cursor.getInt(index_view_count);
        size = index_size == -1 ? 0L : cursor.getLong(index_size);
        passwordProtected = index_password_protected == -1
                ? "no" : cursor.getString(index_password_protected);
        sha256Hash = index_sha256_hash == -1 ? null : cursor.getString(index_sha256_hash);
        fileType = index_file_type == -1 ? null : cursor.getString(index_file_type);
        mimeType = index_mime_type == -1 ? null : cursor.getString(index_mime_type);
        viewFlag = index_view_flag == -1 ? 0 : cursor.getInt(index_view_flag);
        editFlag = index_edit_flag == -1 ? 0 : cursor.getInt(index_edit_flag);
        lowResolutionThumbnailData = index_low_resolution_thumbnail_data == -1
                ? null : cursor.getBlob(index_low_resolution_thumbnail_data);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the parent's part;
     * reordering only one side makes every later read take the wrong value.
     */
    protected AccountFile(Parcel in) {
        super(in);

        downloadCount = in.readInt();
        viewCount = in.readInt();
        size = in.readLong();
        passwordProtected = in.readString();
        sha256Hash = in.readString();
        fileType = in.readString();
        mimeType = in.readString();
        viewFlag = in.readInt();
        editFlag = in.readInt();
        // createByteArray pairs with writeByteArray, so a null thumbnail comes back as null.
        lowResolutionThumbnailData = in.createByteArray();
    }

    /**
     * Copies each builder field as is; a field never set stays 0 or null, so passwordProtected is
     * null here rather than the "no" the Cursor constructor falls back to.
     */
    public AccountFile(Builder builder) {
        super(builder);

        this.downloadCount = builder.downloadCount;
        this.viewCount = builder.viewCount;
        this.size = builder.size;
        this.passwordProtected = builder.passwordProtected;
        this.sha256Hash = builder.sha256Hash;
        this.fileType = builder.fileType;
        this.mimeType = builder.mimeType;
        this.viewFlag = builder.viewFlag;
        this.editFlag = builder.editFlag;
        this.lowResolutionThumbnailData = builder.lowResolutionThumbnailData;
    }

    // Parcelable Methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first so the Parcel constructor can consume them with
        // super(in) before reading its own.
        super.writeToParcel(dest, flags);

        dest.writeInt(downloadCount);
        dest.writeInt(viewCount);
        dest.writeLong(size);
        dest.writeString(passwordProtected);
        dest.writeString(sha256Hash);
        dest.writeString(fileType);
        dest.writeString(mimeType);
        dest.writeInt(viewFlag);
        dest.writeInt(editFlag);
        dest.writeByteArray(lowResolutionThumbnailData);
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    // Methods
    public int getDownloadCount() {
        return downloadCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public long getSize() {
        return size;
    }

    public String getPasswordProtected() {
        return passwordProtected;
    }

    public String getSha256Hash() {
        return sha256Hash;
    }

    public String getFileType() {
        return fileType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getViewFlag() {
        return viewFlag;
    }

    public int getEditFlag() {
        return editFlag;
    }

    public byte[] getLowResolutionThumbnailData() {
        // Returns the stored array itself, so a caller that changes its bytes also changes what
        // equals and hashCode see.
        return lowResolutionThumbnailData;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the parent's values and adds this class's columns under the same names the
        // Cursor constructor reads, so a row stored from these values reads back into the same
        // file fields.
        ContentValues contentValues = super.getContentValues();

        contentValues.put("download_count", downloadCount);
        contentValues.put("view_count", viewCount);
        contentValues.put("size", size);
        contentValues.put("password_protected", passwordProtected);
        contentValues.put("sha256_hash", sha256Hash);
        contentValues.put("file_type", fileType);
        contentValues.put("mime_type", mimeType);
        contentValues.put("view_flag", viewFlag);
        contentValues.put("edit_flag", editFlag);
        contentValues.put("low_resolution_thumbnail_data", lowResolutionThumbnailData);

        return contentValues;
    }

    // Builder
    public static class Builder extends AccountContent.Builder {
        // Members
        private int downloadCount;
        private int viewCount;
        private long size;
        private String passwordProtected;
        private String sha256Hash;
        private String fileType;
        private String mimeType;
        private int viewFlag;
        private int editFlag;
        private byte[] lowResolutionThumbnailData;

        // Constructors

        /**
         * @param contentKey quick key
         * @param contentName file name
         */
        public Builder(String contentKey, String contentName) {
            // Passes "file" as the first argument to the parent builder for every file built here;
            // the key and name come from the caller.
            super("file", contentKey, contentName);
        }

        // Methods
        public Builder setSha256Hash(String sha256Hash) {
            this.sha256Hash = sha256Hash;
            return this;
        }

        public Builder setDownloadCount(int downloadCount) {
            this.downloadCount = downloadCount;
            return this;
        }

        public Builder setViewCount(int viewCount) {
            this.viewCount = viewCount;
            return this;
        }

        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public Builder setPasswordProtected(String passwordProtected) {
            this.passwordProtected = passwordProtected;
            return this;
        }

        public Builder setFileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setViewFlag(int viewFlag) {
            this.viewFlag = viewFlag;
            return this;
        }

        public Builder setEditFlag(int editFlag) {
            this.editFlag = editFlag;
            return this;
        }

        public Builder setLowResolutionThumbnailData(byte[] lowResolutionThumbnailData) {
            this.lowResolutionThumbnailData = lowResolutionThumbnailData;
            return this;
        }

        /**
         * Each setter returns this, which lets the factories chain calls; each build call makes a
         * new AccountFile, and objects built from one builder share the same thumbnail array.
         */
        @Override
        public AccountFile build() {
            return new AccountFile(this);
        }
    }

    // Model Interaction
    public static AccountFile createFromModel(FileGetContentModel model, String parentFolderKey) {
        // The parent folder key comes from the caller, not the model; this is the only factory
        // that sets viewCount.
        AccountFile.Builder builder = new AccountFile.Builder(model.getQuickKey(), model.getFileName());

        // Base
        builder.setSha256Hash(model.getHash())
                .setParentFolderKey(parentFolderKey);

        // unique
        builder.setDownloadCount(model.getDownloadCount())
                .setViewCount(model.getViewCount())
                .setViewFlag(model.getViewFlag())
                .setEditFlag(model.getEditFlag())
                .setFileType(model.getFileType())
                .setMimeType(model.getMimeType())
                .setPasswordProtected(model.getPasswordProtected())
                .setSize(model.getSize());

        // base
        builder.setCreatedDate(model.getCreated())
                .setCreatedUtc(model.getCreatedUtc())
                .setDescription(model.getDescription())
                .setFlags(model.getFlag())
                .setPrivacy(model.getPrivacy())
                .setRevision(model.getRevision());

        return builder.build();
    }

    /**
     * Downloads, view flags and edit flags come from differently named getters than in the content
     * model, and viewCount is left at 0.
     */
    public static AccountFile createFromModel(FileGetInfoModel model, String parentFolderKey) {
        AccountFile.Builder builder = new AccountFile.Builder(model.getQuickKey(), model.getFileName());

        // Base
        builder.setSha256Hash(model.getHash())
                .setParentFolderKey(parentFolderKey);

        // unique
        builder.setDownloadCount(model.getDownloads())
                .setViewFlag(model.getViewFlags())
                .setEditFlag(model.getEditFlags())
                .setFileType(model.getFileType())
                .setMimeType(model.getMimeType())
                .setPasswordProtected(model.getPasswordProtected())
                .setSize(model.getSize());

        // base
        builder.setCreatedDate(model.getCreated())
                .setCreatedUtc(model.getCreatedUtc())
                .setDescription(model.getDescription())
                .setFlags(model.getFlag())
                .setPrivacy(model.getPrivacy())
                .setRevision(model.getRevision());

        return builder.build();
    }

    /**
     * The parent key is read from the search model itself; neither download count nor view count
     * is set, so both stay 0.
     */
    public static AccountFile createFromModel(SearchResultModel model) {
        AccountFile.Builder builder = new AccountFile.Builder(model.getQuickKey(), model.getFileName());

        // Base
        builder.setSha256Hash(model.getSha256Hash())
                .setParentFolderKey(model.getParentFolderKey());

        // unique
        builder.setViewFlag(model.getViewFlag())
                .setEditFlag(model.getEditFlag())
                .setFileType(model.getFileType())
                .setMimeType(model.getMimeType())
                .setPasswordProtected(model.getPasswordProtected())
                .setSize(model.getSize());

        // base
        builder.setCreatedDate(model.getCreated())
                .setCreatedUtc(model.getCreatedUtc())
                .setDescription(model.getDescription())
                .setFlags(model.getFlags())
                .setPrivacy(model.getPrivacy())
                .setRevision(model.getRevision());

        return builder.build();
    }

    // Java Standards
    @Override
    public boolean equals(Object o) {
        // getClass rather than instanceof means a subclass object never equals an AccountFile; the
        // parent's fields are compared before this class's.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AccountFile that = (AccountFile) o;

        // Strings compare null-aware, and the thumbnail compares by content through Arrays.equals,
        // so two separately loaded objects with equal bytes are equal.
        return downloadCount == that.downloadCount
                && viewCount == that.viewCount
                && size == that.size
                && viewFlag == that.viewFlag
                && editFlag == that.editFlag
                && (passwordProtected != null
                ? passwordProtected.equals(that.passwordProtected) : that.passwordProtected == null)
                && (sha256Hash != null
                ? sha256Hash.equals(that.sha256Hash) : that.sha256Hash == null)
                && (fileType != null
                ? fileType.equals(that.fileType) : that.fileType == null)
                && (mimeType != null
                ? mimeType.equals(that.mimeType) : that.mimeType == null)
                && Arrays.equals(lowResolutionThumbnailData, that.lowResolutionThumbnailData);

    }

    @Override
    public int hashCode() {
        // Mixes in the same fields that equals compares, so equal objects get equal hashes.
        int result = super.hashCode();
        result = 31 * result + downloadCount;
        result = 31 * result + viewCount;
        // Folds the long into an int by XORing its two halves; for example, size 0x100000002 gives
        // 1 ^ 2 = 3.
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (passwordProtected != null ? passwordProtected.hashCode() : 0);
        result = 31 * result + (sha256Hash != null ? sha256Hash.hashCode() : 0);
        result = 31 * result + (fileType != null ? fileType.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + viewFlag;
        result = 31 * result + editFlag;
        result = 31 * result + (lowResolutionThumbnailData != null
                ? Arrays.hashCode(lowResolutionThumbnailData) : 0);
        return result;
    }

    @Override
    public String toString() {
        // Appends the parent's text after the closing brace.
        return "AccountFile{" +
                "downloadCount=" + downloadCount +
                ", viewCount=" + viewCount +
                ", size=" + size +
                ", passwordProtected='" + passwordProtected + '\'' +
                ", sha256Hash='" + sha256Hash + '\'' +
                ", fileType='" + fileType + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", viewFlag=" + viewFlag +
                ", editFlag=" + editFlag +
                ", lowResolutionThumbnailData=" + (Arrays.toString(lowResolutionThumbnailData).length() + " bytes") +
                "} " + super.toString();
    }
}
