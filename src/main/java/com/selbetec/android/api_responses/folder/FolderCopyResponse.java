/*
 * Adds the copied folders' keys to the common response fields. The parcel carries the four base
 * fields first, then the key array.
 */
package com.selbetec.android.api_responses.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response to copying folders; the copies' keys come in request order.
 */
public class FolderCopyResponse extends ApiResponse implements Parcelable {
    private String[] new_folderkeys;

    public static final Creator<FolderCopyResponse> CREATOR = new Creator<FolderCopyResponse>() {
        @Override
        public FolderCopyResponse createFromParcel(Parcel in) {
            return new FolderCopyResponse(in);
        }

        @Override
        public FolderCopyResponse[] newArray(int size) {
            return new FolderCopyResponse[size];
        }
    };

    public FolderCopyResponse() {}

    protected FolderCopyResponse(Parcel in) {
        // Must precede the array read, because writeToParcel writes the base fields before it.
        super(in);
        // A null array written by writeStringArray comes back as null.
        new_folderkeys = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringArray(new_folderkeys);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String[] getNewFolderKeys() {
        return new_folderkeys;
    }
}
