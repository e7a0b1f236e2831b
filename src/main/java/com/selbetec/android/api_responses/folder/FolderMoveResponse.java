package com.selbetec.android.api_responses.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response to moving folders into another folder.
 */
public class FolderMoveResponse extends ApiResponse implements Parcelable {
    public static final Creator<FolderMoveResponse> CREATOR = new Creator<FolderMoveResponse>() {
        @Override
        public FolderMoveResponse createFromParcel(Parcel in) {
            return new FolderMoveResponse(in);
        }

        @Override
        public FolderMoveResponse[] newArray(int size) {
            return new FolderMoveResponse[size];
        }
    };

    public FolderMoveResponse() {}

    protected FolderMoveResponse(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
