/*
 * Adds the per-file link sets to the common response fields. The parcel carries the base fields
 * first, then the LinkModel array through LinkModel's CREATOR.
 */
package com.selbetec.android.api_responses.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.LinkModel;

/**
 * Server response holding one link set per requested file.
 */
public class FileGetLinksResponse extends ApiResponse implements Parcelable {
    private LinkModel[] links;

    public static final Creator<FileGetLinksResponse> CREATOR = new Creator<FileGetLinksResponse>() {
        @Override
        public FileGetLinksResponse createFromParcel(Parcel in) {
            return new FileGetLinksResponse(in);
        }

        @Override
        public FileGetLinksResponse[] newArray(int size) {
            return new FileGetLinksResponse[size];
        }
    };

    public FileGetLinksResponse() {}

    protected FileGetLinksResponse(Parcel in) {
        super(in);
        // Reads after super(in) to match the write order. A null array comes back as null.
        links = in.createTypedArray(LinkModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(links, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LinkModel[] getLinks() {
        return links;
    }
}
