/*
 * Holds the server's answer to an upload check: three yes/no strings, the key of a duplicate file
 * and the resumable unit plan. Only the four strings travel in a parcel. They are written after
 * the ApiResponse base fields in the order hash_exists, in_account, in_folder, duplicate_quickkey,
 * and the parcel constructor must read them in exactly that order.
 */
package com.selbetec.android.api_responses.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.ResumableUploadModel;

/**
 * Server response to an upload check: whether the content is known, in the account or in the target
 * folder ("yes"/"no"), and the resumable unit plan.
 */
public class UploadCheckResponse extends ApiResponse implements Parcelable {
    private String hash_exists;
    private String in_account;
    private String in_folder;
    private String duplicate_quickkey;
    /**
     * Not written to a parcel, so a copy rebuilt through CREATOR holds null here.
     */
    private ResumableUploadModel resumable_upload;

    public static final Creator<UploadCheckResponse> CREATOR = new Creator<UploadCheckResponse>() {
        @Override
        public UploadCheckResponse createFromParcel(Parcel in) {
            return new UploadCheckResponse(in);
        }

        @Override
        public UploadCheckResponse[] newArray(int size) {
            return new UploadCheckResponse[size];
        }
    };

    public UploadCheckResponse() {}

    protected UploadCheckResponse(Parcel in) {
        super(in);
        // The upload models are not Parcelable, so only the fields below travel in a parcel.
        hash_exists = in.readString();
        in_account = in.readString();
        in_folder = in.readString();
        duplicate_quickkey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Swapping two of these writes without swapping the matching reads would put each answer
        // in the wrong field, since all four are plain strings with no tags.
        dest.writeString(hash_exists);
        dest.writeString(in_account);
        dest.writeString(in_folder);
        dest.writeString(duplicate_quickkey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHashExists() {
        return hash_exists;
    }

    public String getInAccount() {
        return in_account;
    }

    public String getInFolder() {
        return in_folder;
    }

    public String getDuplicateQuickkey() {
        return duplicate_quickkey;
    }

    public ResumableUploadModel getResumableUpload() {
        return resumable_upload;
    }
}
