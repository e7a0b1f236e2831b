/*
 * Holds the search hits as an array of SearchResultModel and parcels it after the ApiResponse base
 * fields, reading back through CREATOR in the order writeToParcel wrote.
 */
package com.selbetec.android.api_responses.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.SearchResultModel;

/**
 * Server response holding the files and folders a search found.
 */
public class FolderSearchResponse extends ApiResponse implements Parcelable {
    private SearchResultModel[] results;

    public static final Creator<FolderSearchResponse> CREATOR = new Creator<FolderSearchResponse>() {
        @Override
        public FolderSearchResponse createFromParcel(Parcel in) {
            return new FolderSearchResponse(in);
        }

        @Override
        public FolderSearchResponse[] newArray(int size) {
            return new FolderSearchResponse[size];
        }
    };

    public FolderSearchResponse() {}

    protected FolderSearchResponse(Parcel in) {
        super(in);
        // A typed array carries no class names, so SearchResultModel.CREATOR rebuilds each
        // element; a null array comes back as null rather than empty.
        results = in.createTypedArray(SearchResultModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(results, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the array itself, so callers share it with this response.
     */
    public SearchResultModel[] getResults() {
        return results;
    }
}
