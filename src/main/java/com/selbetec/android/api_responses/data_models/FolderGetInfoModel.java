/*
 * Holds a folder's details so they can cross components in a Parcel. The twelve fields are written
 * and read in one fixed order, and CREATOR rebuilds the object from it. The getters return fields
 * as stored, and getFolderName reads the field called name.
 */
package com.selbetec.android.api_responses.data_models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One folder's details as folder/get_info returns them, including its parent's key.
 */
public class FolderGetInfoModel implements Parcelable {
    private String folderkey;
    private String name;
    private String parent_folderkey;
    private String description;
    private String privacy;
    private String created;
    private String created_utc;
    /**
     * A long like FileGetInfoModel's revision, parcelled with writeLong/readLong.
     */
    private long revision;
    private int flag;
    private int file_count;
    private int folder_count;
    /**
     * Kept as the reply's string, not a boolean.
     */
    private String dropbox_enabled;

    public static final Creator<FolderGetInfoModel> CREATOR = new Creator<FolderGetInfoModel>() {
        @Override
        public FolderGetInfoModel createFromParcel(Parcel in) {
            return new FolderGetInfoModel(in);
        }

        @Override
        public FolderGetInfoModel[] newArray(int size) {
            return new FolderGetInfoModel[size];
        }
    };

    /**
     * For instances filled other than from a Parcel; the fields start as null or 0.
     */
    public FolderGetInfoModel() {}

    /**
     * Mirrors writeToParcel exactly: seven strings, one long, three ints, then dropbox_enabled.
     * Inserting a field in only one of the two places shifts every value after it.
     */
    protected FolderGetInfoModel(Parcel in) {
        folderkey = in.readString();
        name = in.readString();
        parent_folderkey = in.readString();
        description = in.readString();
        privacy = in.readString();
        created = in.readString();
        created_utc = in.readString();
        revision = in.readLong();
        flag = in.readInt();
        file_count = in.readInt();
        folder_count = in.readInt();
        dropbox_enabled = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderkey);
        dest.writeString(name);
        dest.writeString(parent_folderkey);
        dest.writeString(description);
        dest.writeString(privacy);
        dest.writeString(created);
        dest.writeString(created_utc);
        dest.writeLong(revision);
        dest.writeInt(flag);
        dest.writeInt(file_count);
        dest.writeInt(folder_count);
        dest.writeString(dropbox_enabled);
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getFolderKey() {
        return folderkey;
    }

    public String getFolderName() {
        return name;
    }

    public String getParentFolderKey() {
        return parent_folderkey;
    }

    public String getDescription() {
        return description;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getCreated() {
        return created;
    }

    public String getCreatedUtc() {
        return created_utc;
    }

    public long getRevision() {
        return revision;
    }

    public int getFlag() {
        return flag;
    }

    public int getFileCount() {
        return file_count;
    }

    public int getFolderCount() {
        return folder_count;
    }

    public String getDropboxEnabled() {
        return dropbox_enabled;
    }
}
