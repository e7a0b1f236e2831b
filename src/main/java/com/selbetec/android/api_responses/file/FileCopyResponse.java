/*
 * Adds the copies' keys to the common response fields. The parcel carries the four base fields
 * first, then the key array.
 */
package com.selbetec.android.api_responses.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response to copying files; the copies' quick keys come in request order.
 */
public class FileCopyResponse extends ApiResponse implements Parcelable {
    private String[] new_quickkeys;

    public static final Creator<FileCopyResponse> CREATOR = new Creator<FileCopyResponse>() {
        @Override
        public FileCopyResponse createFromParcel(Parcel in) {
            return new FileCopyResponse(in);
        }

        @Override
        public FileCopyResponse[] newArray(int size) {
            return new FileCopyResponse[size];
        }
    };

    public FileCopyResponse() {}

    protected FileCopyResponse(Parcel in) {
        // super(in) must come first because writeToParcel writes the four base fields before the
        // array.
        super(in);
        // A null array written by writeStringArray comes back as null, not as an empty array.
        new_quickkeys = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringArray(new_quickkeys);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String[] getNewQuickKeys() {
        return new_quickkeys;
    }
}
