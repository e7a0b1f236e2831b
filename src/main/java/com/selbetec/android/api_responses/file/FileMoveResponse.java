package com.selbetec.android.api_responses.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response to moving files into another folder.
 */
public class FileMoveResponse extends ApiResponse implements Parcelable {
    public static final Creator<FileMoveResponse> CREATOR = new Creator<FileMoveResponse>() {
        @Override
        public FileMoveResponse createFromParcel(Parcel in) {
            return new FileMoveResponse(in);
        }

        @Override
        public FileMoveResponse[] newArray(int size) {
            return new FileMoveResponse[size];
        }
    };

    public FileMoveResponse() {}

    protected FileMoveResponse(Parcel in) {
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
