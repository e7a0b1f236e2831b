/*
 * Holds a folder's metadata as plain fields with read-only getters, and is Parcelable so it can
 * move between Android components. The Parcel constructor reads the eleven fields in the same
 * order and with the same types that writeToParcel writes them, and CREATOR relies on that match
 * to rebuild the object.
 */
package com.selbetec.android.api_responses.data_models;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderGetContentModel implements Parcelable {

    private String folderkey;
    private String name;
    private String description;
    private String privacy;
    private String created;
    private long revision;
    private int flag;
    private int file_count;
    private int folder_count;
    /**
     * Kept as text, not a boolean.
     */
    private String dropbox_enabled;
    private String created_utc;

    /**
     * createFromParcel defers to the protected Parcel constructor, and newArray returns an array
     * of nulls.
     */
    public static final Creator<FolderGetContentModel> CREATOR = new Creator<FolderGetContentModel>() {
        @Override
        public FolderGetContentModel createFromParcel(Parcel in) {
            return new FolderGetContentModel(in);
        }

        @Override
        public FolderGetContentModel[] newArray(int size) {
            return new FolderGetContentModel[size];
        }
    };

    /**
     * Leaves strings null and numbers 0.
     */
    public FolderGetContentModel() {
    }

    /**
     * Must mirror writeToParcel line for line. For example, moving the readLong for revision after
     * flag would put the wrong bytes into both fields.
     */
    protected FolderGetContentModel(Parcel in) {
        folderkey = in.readString();
        name = in.readString();
        description = in.readString();
        privacy = in.readString();
        created = in.readString();
        revision = in.readLong();
        flag = in.readInt();
        file_count = in.readInt();
        folder_count = in.readInt();
        dropbox_enabled = in.readString();
        created_utc = in.readString();
    }

    public String getFolderKey() {
        return folderkey;
    }

    /**
     * Returns the name field.
     */
    public String getFolderName() {
        return name;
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

    public String getCreatedUtc() {
        return created_utc;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format the Parcel constructor expects; add any new field at the
     * same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderkey);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(privacy);
        dest.writeString(created);
        dest.writeLong(revision);
        dest.writeInt(flag);
        dest.writeInt(file_count);
        dest.writeInt(folder_count);
        dest.writeString(dropbox_enabled);
        dest.writeString(created_utc);
    }

    @Override
    public String toString() {
        return "FolderGetContentModel{" +
                "folderkey='" + folderkey + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", privacy='" + privacy + '\'' +
                ", created='" + created + '\'' +
                ", revision=" + revision +
                ", flag=" + flag +
                ", file_count=" + file_count +
                ", folder_count=" + folder_count +
                ", dropbox_enabled='" + dropbox_enabled + '\'' +
                ", created_utc='" + created_utc + '\'' +
                '}';
    }
}
