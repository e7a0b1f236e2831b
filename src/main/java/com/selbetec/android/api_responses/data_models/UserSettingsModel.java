/*
 * An empty Parcelable. The constructor reads nothing and writeToParcel writes nothing, so the two
 * stay balanced. A field added later must be written and read in both places, in the same order.
 */
package com.selbetec.android.api_responses.data_models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's settings. The app reads none of them, so nothing is kept beyond the type.
 */
public class UserSettingsModel implements Parcelable {
    public static final Creator<UserSettingsModel> CREATOR = new Creator<UserSettingsModel>() {
        @Override
        public UserSettingsModel createFromParcel(Parcel in) {
            return new UserSettingsModel(in);
        }

        @Override
        public UserSettingsModel[] newArray(int size) {
            return new UserSettingsModel[size];
        }
    };

    /**
     * The only way to build one outside a Parcel; there is no state to set.
     */
    public UserSettingsModel() {}

    protected UserSettingsModel(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
