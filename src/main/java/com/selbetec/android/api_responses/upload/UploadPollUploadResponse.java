/*
 * Holds the result of polling an upload as a DoUploadPollModel. Parceling defers wholly to
 * ApiResponse, so only the base fields survive a trip through a Parcel.
 */
package com.selbetec.android.api_responses.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.DoUploadPollModel;

/**
 * Server response to polling an upload.
 */
public class UploadPollUploadResponse extends ApiResponse implements Parcelable {
    /**
     * Never written to a parcel, so an instance rebuilt by CREATOR returns null from getDoUpload.
     */
    private DoUploadPollModel doupload;

    public static final Creator<UploadPollUploadResponse> CREATOR = new Creator<UploadPollUploadResponse>() {
        @Override
        public UploadPollUploadResponse createFromParcel(Parcel in) {
            return new UploadPollUploadResponse(in);
        }

        @Override
        public UploadPollUploadResponse[] newArray(int size) {
            return new UploadPollUploadResponse[size];
        }
    };

    public UploadPollUploadResponse() {}

    protected UploadPollUploadResponse(Parcel in) {
        super(in);
        // The poll model is not Parcelable, so a parcel carries the base fields only.
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are in the flattened form.
        return 0;
    }

    public DoUploadPollModel getDoUpload() {
        return doupload;
    }
}
