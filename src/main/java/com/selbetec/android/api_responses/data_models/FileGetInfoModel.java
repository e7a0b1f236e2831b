/*
 * Holds a file's details so they can cross components in a Parcel. writeToParcel and the Parcel
 * constructor list the sixteen fields in one fixed order, and CREATOR rebuilds an instance from
 * that order. The getters return fields as stored, with nothing computed or checked.
 */
package com.selbetec.android.api_responses.data_models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file's details as a file info reply holds them. Downloads and the view/edit flags keep the
 * reply's names.
 */
public class FileGetInfoModel implements Parcelable {
    private String quickkey;
    private String filename;
    private String hash;
    private String description;
    /**
     * A long, parcelled with writeLong/readLong. Reading it with any other call would give wrong
     * values to every field after it.
     */
    private long size;
    private String privacy;
    private String created;
    private String created_utc;
    /**
     * Kept as the string the reply sends, not turned into a boolean.
     */
    private String password_protected;
    private String mimetype;
    private String filetype;
    private int view;
    private int edit;
    /**
     * Also a long, so both parcel methods must keep the Long calls for it.
     */
    private long revision;
    private int flag;
    private int downloads;

    public static final Creator<FileGetInfoModel> CREATOR = new Creator<FileGetInfoModel>() {
        @Override
        public FileGetInfoModel createFromParcel(Parcel in) {
            return new FileGetInfoModel(in);
        }

        @Override
        public FileGetInfoModel[] newArray(int size) {
            return new FileGetInfoModel[size];
        }
    };

    /**
     * For instances filled by means other than a Parcel; every field starts as null or 0.
     */
    public FileGetInfoModel() {}

    /**
     * Must read the same types in the same order as writeToParcel writes them. A mismatch raises
     * no error here; it quietly shifts every later field.
     */
    protected FileGetInfoModel(Parcel in) {
        quickkey = in.readString();
        filename = in.readString();
        hash = in.readString();
        description = in.readString();
        size = in.readLong();
        privacy = in.readString();
        created = in.readString();
        created_utc = in.readString();
        password_protected = in.readString();
        mimetype = in.readString();
        filetype = in.readString();
        view = in.readInt();
        edit = in.readInt();
        revision = in.readLong();
        flag = in.readInt();
        downloads = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(quickkey);
        dest.writeString(filename);
        dest.writeString(hash);
        dest.writeString(description);
        dest.writeLong(size);
        dest.writeString(privacy);
        dest.writeString(created);
        dest.writeString(created_utc);
        dest.writeString(password_protected);
        dest.writeString(mimetype);
        dest.writeString(filetype);
        dest.writeInt(view);
        dest.writeInt(edit);
        dest.writeLong(revision);
        dest.writeInt(flag);
        dest.writeInt(downloads);
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getQuickKey() {
        return quickkey;
    }

    public String getFileName() {
        return filename;
    }

    public String getHash() {
        return hash;
    }

    public String getDescription() {
        return description;
    }

    public long getSize() {
        return size;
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

    public String getPasswordProtected() {
        return password_protected;
    }

    public String getMimeType() {
        return mimetype;
    }

    public String getFileType() {
        return filetype;
    }

    public int getViewFlags() {
        return view;
    }

    public int getEditFlags() {
        return edit;
    }

    public long getRevision() {
        return revision;
    }

    public int getFlag() {
        return flag;
    }

    public int getDownloads() {
        return downloads;
    }
}
