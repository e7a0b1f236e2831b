/*
 * Adds no fields, so its parcel holds only ApiResponse's four. Its own CREATOR makes a parcel
 * rebuild as FileUpdateResponse rather than as the base type.
 */
package com.selbetec.android.api_responses.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response to changing a file's name, description or privacy.
 */
public class FileUpdateResponse extends ApiResponse implements Parcelable {
    public static final Creator<FileUpdateResponse> CREATOR = new Creator<FileUpdateResponse>() {
        @Override
        public FileUpdateResponse createFromParcel(Parcel in) {
            return new FileUpdateResponse(in);
        }

        @Override
        public FileUpdateResponse[] newArray(int size) {
            return new FileUpdateResponse[size];
        }
    };

    public FileUpdateResponse() {}

    protected FileUpdateResponse(Parcel in) {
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
