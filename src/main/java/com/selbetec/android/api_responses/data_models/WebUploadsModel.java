/*
 * Holds one web upload's state so it can cross components in a Parcel. The six fields are written
 * and read in one fixed order, and the getters return them as stored.
 */
package com.selbetec.android.api_responses.data_models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One web upload's state. status_code reaches 99 when done; error_status is not 0 after a failure.
 */
public class WebUploadsModel implements Parcelable {
    private String upload_key;
    private int status_code;
    private int error_status;
    /**
     * Text kept next to the numeric status_code; the class does not tie the two together.
     */
    private String status;
    private String quickkey;
    private String filename;

    public static final Creator<WebUploadsModel> CREATOR = new Creator<WebUploadsModel>() {
        @Override
        public WebUploadsModel createFromParcel(Parcel in) {
            return new WebUploadsModel(in);
        }

        @Override
        public WebUploadsModel[] newArray(int size) {
            return new WebUploadsModel[size];
        }
    };

    public WebUploadsModel() {}

    /**
     * Order string, int, int, then three strings, the same as writeToParcel. Swapping the two ints
     * would make status_code read error_status's value with no error.
     */
    protected WebUploadsModel(Parcel in) {
        upload_key = in.readString();
        status_code = in.readInt();
        error_status = in.readInt();
        status = in.readString();
        quickkey = in.readString();
        filename = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(upload_key);
        dest.writeInt(status_code);
        dest.writeInt(error_status);
        dest.writeString(status);
        dest.writeString(quickkey);
        dest.writeString(filename);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Key of this web upload, distinct from quickkey.
     */
    public String getUploadKey() {
        return upload_key;
    }

    public int getStatusCode() {
        return status_code;
    }

    public int getErrorStatus() {
        return error_status;
    }

    public String getStatus() {
        return status;
    }

    public String getQuickKey() {
        return quickkey;
    }

    public String getFilename() {
        return filename;
    }
}
