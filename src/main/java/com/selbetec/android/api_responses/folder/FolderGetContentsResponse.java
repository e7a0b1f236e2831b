/*
 * Holds one chunk of a folder listing as a FolderContentsModel and moves it through a Parcel.
 * writeToParcel puts the base ApiResponse fields first and the model after them, and the parcel
 * constructor reads them back in that same order; CREATOR calls that constructor when Android
 * rebuilds the object.
 */
package com.selbetec.android.api_responses.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.FolderContentsModel;

/**
 * Server response holding one chunk of a folder listing.
 */
public class FolderGetContentsResponse extends ApiResponse implements Parcelable {
    private FolderContentsModel folder_content;

    public static final Creator<FolderGetContentsResponse> CREATOR = new Creator<FolderGetContentsResponse>() {
        @Override
        public FolderGetContentsResponse createFromParcel(Parcel in) {
            return new FolderGetContentsResponse(in);
        }

        @Override
        public FolderGetContentsResponse[] newArray(int size) {
            return new FolderGetContentsResponse[size];
        }
    };

    public FolderGetContentsResponse() {}

    protected FolderGetContentsResponse(Parcel in) {
        super(in);
        // Must stay after super(in) to mirror the write order; the model's class loader lets the
        // reader find its class, and a null model comes back as null.
        folder_content = in.readParcelable(FolderContentsModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(folder_content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FolderContentsModel getFolderContents() {
        return folder_content;
    }
}
