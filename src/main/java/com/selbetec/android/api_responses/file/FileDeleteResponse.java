/*
 * Adds no fields, so its parcel holds only ApiResponse's four. Its own CREATOR makes a parcel
 * rebuild as FileDeleteResponse rather than as the base type.
 */
package com.selbetec.android.api_responses.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response to deleting files.
 */
public class FileDeleteResponse extends ApiResponse implements Parcelable {
    public static final Creator<FileDeleteResponse> CREATOR = new Creator<FileDeleteResponse>() {
        @Override
        public FileDeleteResponse createFromParcel(Parcel in) {
            return new FileDeleteResponse(in);
        }

        @Override
        public FileDeleteResponse[] newArray(int size) {
            return new FileDeleteResponse[size];
        }
    };

    public FileDeleteResponse() {}

    protected FileDeleteResponse(Parcel in) {
        super(in);
    }

    /**
     * Only delegates. A field added here must be written after the super call and read after
     * super(in).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
