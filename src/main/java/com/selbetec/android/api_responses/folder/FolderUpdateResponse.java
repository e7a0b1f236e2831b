/*
 * Carries the outcome of a folder update with no fields of its own, and every parcel method defers
 * to ApiResponse. A field added here must be written after super.writeToParcel and read after
 * super(in), in the same order on both sides.
 */
package com.selbetec.android.api_responses.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response to changing a folder's name, description or privacy.
 */
public class FolderUpdateResponse extends ApiResponse implements Parcelable {
    public static final Creator<FolderUpdateResponse> CREATOR = new Creator<FolderUpdateResponse>() {
        @Override
        public FolderUpdateResponse createFromParcel(Parcel in) {
            return new FolderUpdateResponse(in);
        }

        @Override
        public FolderUpdateResponse[] newArray(int size) {
            return new FolderUpdateResponse[size];
        }
    };

    public FolderUpdateResponse() {}

    protected FolderUpdateResponse(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are flattened, hence zero.
        return 0;
    }
}
