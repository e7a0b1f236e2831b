/*
 * Holds either kind of search hit in one flat Parcelable, so a result list can hold files and
 * folders together. The fields of the other kind simply stay null or 0. All 22 fields are written
 * and read in one fixed order, and CREATOR rebuilds the object from it. The getters return fields
 * as stored, with no type check.
 */
package com.selbetec.android.api_responses.data_models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search hit, a file or a folder as getType() says ("file" or "folder"). File hits fill the file
 * fields, folder hits the name and counts; relevancy is a percentage.
 */
public class SearchResultModel implements Parcelable {
    /**
     * Decides which group of fields is meaningful. The class never checks it, so a caller must
     * read it before choosing getters.
     */
    private String type;
    private String quickkey;
    private String filename;
    private String folderkey;
    /**
     * The folder's name; a file hit keeps its name in filename instead, so getFolderName and
     * getFileName read different fields.
     */
    private String name;
    private String parent_folderkey;
    private String hash;
    private String description;
    private String privacy;
    private String created;
    private String created_utc;
    /**
     * revision and size are the only longs, parcelled with writeLong/readLong.
     */
    private long revision;
    private int flag;
    private long size;
    private String mimetype;
    private String filetype;
    private int view;
    private int edit;
    private String password_protected;
    /**
     * Folder-hit counts; they stay 0 on a file hit.
     */
    private int total_folders;
    private int total_files;
    private int relevancy;

    public static final Creator<SearchResultModel> CREATOR = new Creator<SearchResultModel>() {
        @Override
        public SearchResultModel createFromParcel(Parcel in) {
            return new SearchResultModel(in);
        }

        @Override
        public SearchResultModel[] newArray(int size) {
            return new SearchResultModel[size];
        }
    };

    public SearchResultModel() {}

    /**
     * Must match writeToParcel field for field and type for type. For example, size is the 14th
     * value and is read with readLong. Reading it with readInt would shift mimetype and everything
     * after it.
     */
    protected SearchResultModel(Parcel in) {
        type = in.readString();
        quickkey = in.readString();
        filename = in.readString();
        folderkey = in.readString();
        name = in.readString();
        parent_folderkey = in.readString();
        hash = in.readString();
        description = in.readString();
        privacy = in.readString();
        created = in.readString();
        created_utc = in.readString();
        revision = in.readLong();
        flag = in.readInt();
        size = in.readLong();
        mimetype = in.readString();
        filetype = in.readString();
        view = in.readInt();
        edit = in.readInt();
        password_protected = in.readString();
        total_folders = in.readInt();
        total_files = in.readInt();
        relevancy = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(quickkey);
        dest.writeString(filename);
        dest.writeString(folderkey);
        dest.writeString(name);
        dest.writeString(parent_folderkey);
        dest.writeString(hash);
        dest.writeString(description);
        dest.writeString(privacy);
        dest.writeString(created);
        dest.writeString(created_utc);
        dest.writeLong(revision);
        dest.writeInt(flag);
        dest.writeLong(size);
        dest.writeString(mimetype);
        dest.writeString(filetype);
        dest.writeInt(view);
        dest.writeInt(edit);
        dest.writeString(password_protected);
        dest.writeInt(total_folders);
        dest.writeInt(total_files);
        dest.writeInt(relevancy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() {
        return type;
    }

    public String getQuickKey() {
        return quickkey;
    }

    public String getFileName() {
        return filename;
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

    /**
     * Returns the hash field unchanged.
     */
    public String getSha256Hash() {
        return hash;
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

    /**
     * Despite the plural name, returns the single flag int.
     */
    public int getFlags() {
        return flag;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimetype;
    }

    public String getFileType() {
        return filetype;
    }

    public int getViewFlag() {
        return view;
    }

    public int getEditFlag() {
        return edit;
    }

    public String getPasswordProtected() {
        return password_protected;
    }

    public int getTotalFolders() {
        return total_folders;
    }

    public int getTotalFiles() {
        return total_files;
    }

    public int getRelevancy() {
        return relevancy;
    }
}
