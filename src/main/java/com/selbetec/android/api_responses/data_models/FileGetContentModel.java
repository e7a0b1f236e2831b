/*
 * Holds a file's metadata as plain fields with read-only getters, and moves between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel handle the seventeen fields
 * in one fixed order, and that order lets CREATOR rebuild an equal object from what was written.
 */
package com.selbetec.android.api_responses.data_models;

import android.os.Parcel;
import android.os.Parcelable;

public class FileGetContentModel implements Parcelable {

    private String quickkey;
    private String hash;
    private String filename;
    private String description;
    private long size;
    private String privacy;
    private String created;
    /**
     * Stored and returned as text, not as a boolean.
     */
    private String password_protected;
    private String mimetype;
    private String filetype;
    private int view;
    private int edit;
    private long revision;
    private int flag;
    private int downloads;
    private int views;
    private String created_utc;


    /**
     * Parcel readers use this to rebuild instances. createFromParcel defers to the protected
     * Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<FileGetContentModel> CREATOR = new Creator<FileGetContentModel>() {
        @Override
        public FileGetContentModel createFromParcel(Parcel in) {
            return new FileGetContentModel(in);
        }

        @Override
        public FileGetContentModel[] newArray(int size) {
            return new FileGetContentModel[size];
        }
    };

    /**
     * Leaves every field at its default: null for strings and 0 for numbers.
     */
    public FileGetContentModel() {
    }

    /**
     * Reads the fields in exactly the order and with exactly the types that writeToParcel writes
     * them. Swapping two lines, or changing a readInt to readLong, shifts every later field and
     * corrupts the object.
     */
    protected FileGetContentModel(Parcel in) {
        quickkey = in.readString();
        hash = in.readString();
        filename = in.readString();
        description = in.readString();
        size = in.readLong();
        privacy = in.readString();
        created = in.readString();
        password_protected = in.readString();
        mimetype = in.readString();
        filetype = in.readString();
        view = in.readInt();
        edit = in.readInt();
        revision = in.readLong();
        flag = in.readInt();
        downloads = in.readInt();
        views = in.readInt();
        created_utc = in.readString();
    }

    public String getQuickKey() {
        return quickkey;
    }

    public String getHash() {
        return hash;
    }

    public String getFileName() {
        return filename;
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

    public String getPasswordProtected() {
        return password_protected;
    }

    public String getMimeType() {
        return mimetype;
    }

    public String getFileType() {
        return filetype;
    }

    /**
     * view and edit are int fields, distinct from views, the count returned by getViewCount.
     */
    public int getViewFlag() {
        return view;
    }

    public int getEditFlag() {
        return edit;
    }

    public long getRevision() {
        return revision;
    }

    public int getFlag() {
        return flag;
    }

    public int getDownloadCount() {
        return downloads;
    }

    public int getViewCount() {
        return views;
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
     * A field added here must be read at the same position in the Parcel constructor. Null strings
     * are carried through by writeString and readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(quickkey);
        dest.writeString(hash);
        dest.writeString(filename);
        dest.writeString(description);
        dest.writeLong(size);
        dest.writeString(privacy);
        dest.writeString(created);
        dest.writeString(password_protected);
        dest.writeString(mimetype);
        dest.writeString(filetype);
        dest.writeInt(view);
        dest.writeInt(edit);
        dest.writeLong(revision);
        dest.writeInt(flag);
        dest.writeInt(downloads);
        dest.writeInt(views);
        dest.writeString(created_utc);
    }

    /**
     * String fields are wrapped in single quotes and numbers are not, so a null string prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "FileGetContentModel{" +
                "quickkey='" + quickkey + '\'' +
                ", hash='" + hash + '\'' +
                ", filename='" + filename + '\'' +
                ", description='" + description + '\'' +
                ", size=" + size +
                ", privacy='" + privacy + '\'' +
                ", created='" + created + '\'' +
                ", password_protected='" + password_protected + '\'' +
                ", mimetype='" + mimetype + '\'' +
                ", filetype='" + filetype + '\'' +
                ", view=" + view +
                ", edit=" + edit +
                ", revision=" + revision +
                ", flag=" + flag +
                ", downloads=" + downloads +
                ", views=" + views +
                ", created_utc='" + created_utc + '\'' +
                '}';
    }
}
