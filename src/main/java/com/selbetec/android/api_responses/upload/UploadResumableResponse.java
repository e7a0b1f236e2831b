/*
 * Holds the reply to one resumable unit as a DoUploadResumableModel and a ResumableUploadModel.
 * Neither model is parceled, so writeToParcel and the parcel constructor move only the ApiResponse
 * base fields. Both getters return null on an instance rebuilt through CREATOR.
 */
package com.selbetec.android.api_responses.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.DoUploadResumableModel;
import com.selbetec.android.api_responses.data_models.ResumableUploadModel;

/**
 * Server response to one resumable unit: the unit plan and, once every unit is in, the poll key.
 */
public class UploadResumableResponse extends ApiResponse implements Parcelable {
    /**
     * The no-argument constructor leaves both models null.
     */
    private DoUploadResumableModel doupload;
    private ResumableUploadModel resumable_upload;

    public static final Creator<UploadResumableResponse> CREATOR = new Creator<UploadResumableResponse>() {
        @Override
        public UploadResumableResponse createFromParcel(Parcel in) {
            return new UploadResumableResponse(in);
        }

        @Override
        public UploadResumableResponse[] newArray(int size) {
            return new UploadResumableResponse[size];
        }
    };

    public UploadResumableResponse() {}

    protected UploadResumableResponse(Parcel in) {
        super(in);
        // The upload models are not Parcelable, so a parcel carries the base fields only.
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null on an instance built by either constructor until something outside this class sets it.
     */
    public DoUploadResumableModel getDoUpload() {
        return doupload;
    }

    public ResumableUploadModel getResumableUpload() {
        return resumable_upload;
    }
}
