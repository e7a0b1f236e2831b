/*
 * Carries the user's account info model and lets it pass between Android components as a
 * Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which reads the base
 * ApiResponse fields and then the model, mirroring the order in writeToParcel.
 */
package com.selbetec.android.api_responses.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.UserInfoModel;

/**
 * A response from the server holding the user's account info.
 */
public class UserGetInfoResponse extends ApiResponse implements Parcelable {
    private UserInfoModel user_info;

    public static final Creator<UserGetInfoResponse> CREATOR = new Creator<UserGetInfoResponse>() {
        @Override
        public UserGetInfoResponse createFromParcel(Parcel in) {
            return new UserGetInfoResponse(in);
        }

        @Override
        public UserGetInfoResponse[] newArray(int size) {
            return new UserGetInfoResponse[size];
        }
    };

    public UserGetInfoResponse() {}

    protected UserGetInfoResponse(Parcel in) {
        super(in);
        // The model class's loader is needed to instantiate the nested Parcelable; a null written
        // by writeToParcel reads back as null.
        user_info = in.readParcelable(UserInfoModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Written after the base fields so the Parcel constructor's read order matches; swapping
        // the two would misread every value.
        dest.writeParcelable(user_info, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public UserInfoModel getUserInfo() {
        return user_info;
    }
}
