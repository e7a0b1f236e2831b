/*
 * Carries the user's settings model and lets it pass between Android components as a Parcelable.
 * CREATOR rebuilds an instance through the Parcel constructor, which reads the base ApiResponse
 * fields before the settings, exactly as writeToParcel writes them.
 */
package com.selbetec.android.api_responses.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.UserSettingsModel;

public class UserGetSettingsResponse extends ApiResponse implements Parcelable {
    private UserSettingsModel settings;

    public static final Creator<UserGetSettingsResponse> CREATOR = new Creator<UserGetSettingsResponse>() {
        @Override
        public UserGetSettingsResponse createFromParcel(Parcel in) {
            return new UserGetSettingsResponse(in);
        }

        @Override
        public UserGetSettingsResponse[] newArray(int size) {
            return new UserGetSettingsResponse[size];
        }
    };

    public UserGetSettingsResponse() {}

    protected UserGetSettingsResponse(Parcel in) {
        super(in);
        // The settings class's loader lets the nested Parcelable be created; a null written on the
        // other side reads back as null.
        settings = in.readParcelable(UserSettingsModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order matters: the constructor expects the base fields before this value, so moving this
        // line breaks reading.
        dest.writeParcelable(settings, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public UserSettingsModel getSettings() {
        return settings;
    }
}
