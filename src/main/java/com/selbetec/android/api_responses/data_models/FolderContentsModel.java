/*
 * One page of folder contents that can cross a Parcel. The nested folder and file entries go
 * through their own CREATORs, so each entry type must stay Parcelable.
 */
package com.selbetec.android.api_responses.data_models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chunk of a folder listing. Only the requested content type's array is filled; more_chunks is
 * "yes" while later chunks remain.
 */
public class FolderContentsModel implements Parcelable {
    private FolderGetContentModel[] folders;
    private FileGetContentModel[] files;
    private String more_chunks;

    public static final Creator<FolderContentsModel> CREATOR = new Creator<FolderContentsModel>() {
        @Override
        public FolderContentsModel createFromParcel(Parcel in) {
            return new FolderContentsModel(in);
        }

        @Override
        public FolderContentsModel[] newArray(int size) {
            return new FolderContentsModel[size];
        }
    };

    public FolderContentsModel() {}

    protected FolderContentsModel(Parcel in) {
        // writeTypedArray marks a null array and createTypedArray gives null back for it. An array
        // the reply left out therefore stays null and does not become empty.
        folders = in.createTypedArray(FolderGetContentModel.CREATOR);
        files = in.createTypedArray(FileGetContentModel.CREATOR);
        more_chunks = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the constructor reads: folders, files, more_chunks.
        dest.writeTypedArray(folders, flags);
        dest.writeTypedArray(files, flags);
        dest.writeString(more_chunks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FolderGetContentModel[] getFolders() {
        return folders;
    }

    public FileGetContentModel[] getFiles() {
        return files;
    }

    /**
     * Returned as the raw string, so callers make the comparison themselves.
     */
    public String getMoreChunks() {
        return more_chunks;
    }
}
