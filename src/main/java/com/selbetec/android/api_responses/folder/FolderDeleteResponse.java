/*
 * Carries the outcome of deleting folders and adds no fields, so a parcel holds only what
 * ApiResponse writes; CREATOR rebuilds it through the protected constructor, which reads exactly
 * what writeToParcel wrote.
 */
package com.selbetec.android.api_responses.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response to deleting folders.
 */
public class FolderDeleteResponse extends ApiResponse implements Parcelable {
    public static final Creator<FolderDeleteResponse> CREATOR = new Creator<FolderDeleteResponse>() {
        @Override
        public FolderDeleteResponse createFromParcel(Parcel in) {
            return new FolderDeleteResponse(in);
        }

        @Override
        public FolderDeleteResponse[] newArray(int size) {
            return new FolderDeleteResponse[size];
        }
    };

    public FolderDeleteResponse() {}

    protected FolderDeleteResponse(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }
}
