/*
 * Holds the list of web uploads as an array of WebUploadsModel and parcels it after the
 * ApiResponse base fields; CREATOR rebuilds it through the protected constructor, which reads in
 * the order writeToParcel wrote.
 */
package com.selbetec.android.api_responses.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.WebUploadsModel;

/**
 * Server response listing web uploads.
 */
public class UploadGetWebUploadsResponse extends ApiResponse implements Parcelable {
    private WebUploadsModel[] web_uploads;

    public static final Creator<UploadGetWebUploadsResponse> CREATOR = new Creator<UploadGetWebUploadsResponse>() {
        @Override
        public UploadGetWebUploadsResponse createFromParcel(Parcel in) {
            return new UploadGetWebUploadsResponse(in);
        }

        @Override
        public UploadGetWebUploadsResponse[] newArray(int size) {
            return new UploadGetWebUploadsResponse[size];
        }
    };

    public UploadGetWebUploadsResponse() {}

    protected UploadGetWebUploadsResponse(Parcel in) {
        super(in);
        // Elements are rebuilt by WebUploadsModel.CREATOR because a typed array stores no class
        // names; a null array stays null, and a null element stays null.
        web_uploads = in.createTypedArray(WebUploadsModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(web_uploads, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The array is returned as held, not copied.
     */
    public WebUploadsModel[] getWebUploads() {
        return web_uploads;
    }
}
