/*
 * Models one folder entry of an account's content, adding file and subfolder counts, an avatar and
 * a dropbox-enabled value to the shared fields handled by AccountContent. An instance is built
 * from a database Cursor row, from a Parcel, or through the nested Builder, which four
 * createFromModel factories fill from API models and a folder-create response. getContentValues
 * uses the same column names the Cursor constructor reads, so rows round-trip. writeToParcel and
 * the Parcel constructor share one field order, with the parent's part first.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.data_models.FolderGetContentModel;
import com.selbetec.android.api_responses.data_models.FolderGetInfoModel;
import com.selbetec.android.api_responses.data_models.SearchResultModel;
import com.selbetec.android.api_responses.folder.FolderCreateResponse;

/**
 * Implements Parcelable so a folder can be written into a Parcel and rebuilt from it through
 * CREATOR.
 */
public class AccountFolder extends AccountContent implements AccountContentContract.Folders.Columns, Parcelable {
    // Creator
    public static final Creator<AccountFolder> CREATOR = new Creator<AccountFolder>() {
        @Override
        public AccountFolder createFromParcel(Parcel in) {
            return new AccountFolder(in);
        }

        @Override
        public AccountFolder[] newArray(int size) {
            return new AccountFolder[size];
        }
    };
    // Members
    private final int fileCount;
    private final int folderCount;
    private final String avatar;
    /**
     * Text value; the Cursor constructor falls back to "no" when the column is absent, while the
     * Builder leaves it null unless set.
     */
    private final String dropboxEnabled;

    // Constructors
    public AccountFolder(Cursor cursor) {
        // The parent reads its columns first; the cursor must already be on a valid row.
        super(cursor);

        // cursor indexes
        int index_file_count = cursor.getColumnIndex("file_count");
        // getColumnIndex returns -1 for a column the query did not project, so each index is
        // checked before reading.
        int index_folder_count = cursor.getColumnIndex("folder_count");
        int index_avatar = cursor.getColumnIndex("avatar");
        int index_dropbox_enabled = cursor.getColumnIndex("dropbox_enabled");

        // fields
        fileCount = index_file_count == -1 ? 0 : cursor.getInt(index_file_count);
        // Absent columns give 0 for the counts, null for avatar and "no" for dropbox_enabled; for
        // example, a base-only projection yields fileCount 0 and avatar null.
        folderCount = index_folder_count == -1 ? 0 : cursor.getInt(index_folder_count);
        avatar = index_avatar == -1 ? null : cursor.getString(index_avatar);
        dropboxEnabled = index_dropbox_enabled == -1
                ? "no" : cursor.getString(index_dropbox_enabled);
    }

    /**
     * Reads in the same order writeToParcel writes, after the parent's part; changing one order
     * without the other misreads every later field.
     */
    protected AccountFolder(Parcel in) {
        super(in);

        fileCount = in.readInt();
        folderCount = in.readInt();
        avatar = in.readString();
        dropboxEnabled = in.readString();
    }

    /**
     * Unset builder fields arrive as 0 or null.
     */
    public AccountFolder(Builder builder) {
        super(builder);

        this.fileCount = builder.fileCount;
        this.folderCount = builder.folderCount;
        this.avatar = builder.avatar;
        this.dropboxEnabled = builder.dropboxEnabled;
    }

    // Parcelable Methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first so super(in) can read them back before the fields below.
        super.writeToParcel(dest, flags);
        dest.writeInt(fileCount);
        dest.writeInt(folderCount);
        dest.writeString(avatar);
        dest.writeString(dropboxEnabled);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    // Methods
    public int getFileCount() {
        return fileCount;
    }

    public int getFolderCount() {
        return folderCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDropboxEnabled() {
        return dropboxEnabled;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds this class's columns under the names the Cursor constructor reads, on top of the
        // parent's values.
        ContentValues contentValues = super.getContentValues();

        contentValues.put("file_count", fileCount);
        contentValues.put("folder_count", folderCount);
        contentValues.put("avatar", avatar);
        contentValues.put("dropbox_enabled", dropboxEnabled);

        return contentValues;
    }

    // Builder
    public static class Builder extends AccountContent.Builder {
        // Members
        private int fileCount;
        private int folderCount;
        private String avatar;
        private String dropboxEnabled;

        // Constructors

        /**
         * @param contentKey folder key
         * @param contentName folder name
         */
        public Builder(String contentKey, String contentName) {
            // Passes "folder" as the first argument to the parent builder for every folder built
            // here.
            super("folder", contentKey, contentName);
        }

        // Methods
        public Builder setFileCount(int fileCount) {
            this.fileCount = fileCount;
            return this;
        }

        public Builder setFolderCount(int folderCount) {
            this.folderCount = folderCount;
            return this;
        }

        public Builder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setDropboxEnabled(String dropboxEnabled) {
            this.dropboxEnabled = dropboxEnabled;
            return this;
        }

        @Override
        public AccountFolder build() {
            // Each setter returns this, so the factories can chain calls before calling build.
            return new AccountFolder(this);
        }
    }

    // Model Interaction
    public static AccountFolder createFromModel(FolderGetContentModel model, String parentFolderKey) {
        // The parent folder key comes from the caller, since a content listing entry is mapped
        // without one.
        AccountFolder.Builder builder = new AccountFolder.Builder(model.getFolderKey(), model.getFolderName());

        // Base
        builder.setParentFolderKey(parentFolderKey);

        // unique
        builder.setDropboxEnabled(model.getDropboxEnabled())
                .setFileCount(model.getFileCount())
                .setFolderCount(model.getFolderCount());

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
     * The parent key is taken from the info model itself; the other fields match the content-model
     * factory.
     */
    public static AccountFolder createFromModel(FolderGetInfoModel model) {
        AccountFolder.Builder builder = new AccountFolder.Builder(model.getFolderKey(), model.getFolderName());

        // Base
        builder.setParentFolderKey(model.getParentFolderKey());

        // unique
        builder.setDropboxEnabled(model.getDropboxEnabled())
                .setFileCount(model.getFileCount())
                .setFolderCount(model.getFolderCount());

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
     * Copies the same set of fields as the info-model factory, reading them from the create
     * response.
     */
    public static AccountFolder createFromModel(FolderCreateResponse response) {
        AccountFolder.Builder builder = new AccountFolder.Builder(response.getFolderKey(), response.getFolderName());

        // Base
        builder.setParentFolderKey(response.getParentFolderKey());

        // unique
        builder.setDropboxEnabled(response.getDropboxEnabled())
                .setFileCount(response.getFileCount())
                .setFolderCount(response.getFolderCount());

        // base
        builder.setCreatedDate(response.getCreated())
                .setCreatedUtc(response.getCreatedUtc())
                .setDescription(response.getDescription())
                .setFlags(response.getFlag())
                .setPrivacy(response.getPrivacy())
                .setRevision(response.getRevision());

        return builder.build();
    }

    /**
     * Only base fields are copied, so fileCount and folderCount stay 0, while avatar and
     * dropboxEnabled stay null.
     */
    public static AccountFolder createFromModel(SearchResultModel model) {
        AccountFolder.Builder builder = new AccountFolder.Builder(model.getFolderKey(), model.getFolderName());

        // Base
        builder.setParentFolderKey(model.getParentFolderKey());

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
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // getClass means a subclass object never equals an AccountFolder; the parent's fields are
        // compared first.
        if (!super.equals(o)) return false;

        AccountFolder that = (AccountFolder) o;

        return fileCount == that.fileCount
                && folderCount == that.folderCount
                && (avatar != null ? avatar.equals(that.avatar) : that.avatar == null)
                && (dropboxEnabled != null
                ? dropboxEnabled.equals(that.dropboxEnabled) : that.dropboxEnabled == null);

    }

    @Override
    public int hashCode() {
        // Mixes in the same four fields that equals compares, after the parent's hash, so equal
        // objects hash alike.
        int result = super.hashCode();
        result = 31 * result + fileCount;
        result = 31 * result + folderCount;
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (dropboxEnabled != null ? dropboxEnabled.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The parent's text follows this class's fields.
        return "AccountFolder{" +
                "fileCount=" + fileCount +
                ", folderCount=" + folderCount +
                ", avatar='" + avatar + '\'' +
                ", dropboxEnabled='" + dropboxEnabled + '\'' +
                "} " + super.toString();
    }
}
