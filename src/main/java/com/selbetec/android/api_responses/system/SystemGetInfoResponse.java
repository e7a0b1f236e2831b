/*
 * Carries the terms-of-service model from a system info response and lets it pass between Android
 * components as a Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which
 * reads the base ApiResponse fields first and then the model, the same order writeToParcel writes
 * them.
 */
package com.selbetec.android.api_responses.system;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.TermsOfServiceModel;

public class SystemGetInfoResponse extends ApiResponse implements Parcelable {
    private TermsOfServiceModel terms_of_service;

    public static final Creator<SystemGetInfoResponse> CREATOR = new Creator<SystemGetInfoResponse>() {
        @Override
        public SystemGetInfoResponse createFromParcel(Parcel in) {
            return new SystemGetInfoResponse(in);
        }

        @Override
        public SystemGetInfoResponse[] newArray(int size) {
            return new SystemGetInfoResponse[size];
        }
    };

    public SystemGetInfoResponse() {}

    protected SystemGetInfoResponse(Parcel in) {
        super(in);
        // Reading with the model class's own loader lets the nested Parcelable be instantiated; a
        // null written on the other side comes back as null.
        terms_of_service = in.readParcelable(TermsOfServiceModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after the super call, because the Parcel constructor reads the base fields
        // before this model.
        dest.writeParcelable(terms_of_service, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TermsOfServiceModel getTermsOfService() {
        return terms_of_service;
    }
}
