/*
 * Holds one folder's details as a FolderGetInfoModel and parcels it after the ApiResponse base
 * fields; CREATOR rebuilds it through the protected constructor, which reads in the same order
 * writeToParcel writes.
 */
package com.selbetec.android.api_responses.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.FolderGetInfoModel;

/**
 * Server response holding one folder's details.
 */
public class FolderGetInfoResponse extends ApiResponse implements Parcelable {
    private FolderGetInfoModel folder_info;

    public static final Creator<FolderGetInfoResponse> CREATOR = new Creator<FolderGetInfoResponse>() {
        @Override
        public FolderGetInfoResponse createFromParcel(Parcel in) {
            return new FolderGetInfoResponse(in);
        }

        @Override
        public FolderGetInfoResponse[] newArray(int size) {
            return new FolderGetInfoResponse[size];
        }
    };

    public FolderGetInfoResponse() {}

    protected FolderGetInfoResponse(Parcel in) {
        super(in);
        // Read after the base fields because writeToParcel writes the model last; the class loader
        // lets the reader find the model class, and a model written as null reads back as null.
        folder_info = in.readParcelable(FolderGetInfoModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(folder_info, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FolderGetInfoModel getFolderInfo() {
        return folder_info;
    }
}
