/*
 * Holds the key the server hands back for a queued web upload. It parcels the key as one string
 * after the ApiResponse base fields, so the key survives being passed between Android components.
 */
package com.selbetec.android.api_responses.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response to queueing a web upload; the key is polled afterwards.
 */
public class UploadAddWebUploadResponse extends ApiResponse implements Parcelable {
    private String upload_key;

    public static final Creator<UploadAddWebUploadResponse> CREATOR = new Creator<UploadAddWebUploadResponse>() {
        @Override
        public UploadAddWebUploadResponse createFromParcel(Parcel in) {
            return new UploadAddWebUploadResponse(in);
        }

        @Override
        public UploadAddWebUploadResponse[] newArray(int size) {
            return new UploadAddWebUploadResponse[size];
        }
    };

    /**
     * Sets nothing, leaving upload_key null.
     */
    public UploadAddWebUploadResponse() {}

    protected UploadAddWebUploadResponse(Parcel in) {
        super(in);
        // The base fields come first because writeToParcel calls super before writing the key.
        upload_key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(upload_key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUploadKey() {
        return upload_key;
    }
}
