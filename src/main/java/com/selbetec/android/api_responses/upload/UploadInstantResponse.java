/*
 * Holds the quick key and name of the file an instant upload created, and parcels them as two
 * strings after the ApiResponse base fields.
 */
package com.selbetec.android.api_responses.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response to an instant upload: the new file's quick key and name.
 */
public class UploadInstantResponse extends ApiResponse implements Parcelable {
    private String quickkey;
    private String filename;

    public static final Creator<UploadInstantResponse> CREATOR = new Creator<UploadInstantResponse>() {
        @Override
        public UploadInstantResponse createFromParcel(Parcel in) {
            return new UploadInstantResponse(in);
        }

        @Override
        public UploadInstantResponse[] newArray(int size) {
            return new UploadInstantResponse[size];
        }
    };

    /**
     * Sets nothing, leaving both fields null.
     */
    public UploadInstantResponse() {}

    protected UploadInstantResponse(Parcel in) {
        super(in);
        // Reads quickkey before filename because that is the order writeToParcel writes them; both
        // are plain strings, so swapping the order on one side only would silently exchange the
        // values.
        quickkey = in.readString();
        filename = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(quickkey);
        dest.writeString(filename);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getQuickKey() {
        return quickkey;
    }

    public String getFileName() {
        return filename;
    }
}
