/*
 * Holds the account figures so they can cross components in a Parcel. The four fields are written
 * and read in one fixed order, and the getters return them as stored.
 */
package com.selbetec.android.api_responses.data_models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account's name, e-mail and storage figures (bytes).
 */
public class UserInfoModel implements Parcelable {
    private String email;
    private String display_name;
    /**
     * Longs, so byte counts beyond the int range fit. For example, 10 GiB is 10737418240, above
     * Integer.MAX_VALUE (2147483647).
     */
    private long used_storage_size;
    private long storage_limit;

    public static final Creator<UserInfoModel> CREATOR = new Creator<UserInfoModel>() {
        @Override
        public UserInfoModel createFromParcel(Parcel in) {
            return new UserInfoModel(in);
        }

        @Override
        public UserInfoModel[] newArray(int size) {
            return new UserInfoModel[size];
        }
    };

    public UserInfoModel() {}

    /**
     * Reads in the order writeToParcel writes: two strings, then two longs. Swapping either pair
     * gives wrong values with no error.
     */
    protected UserInfoModel(Parcel in) {
        email = in.readString();
        display_name = in.readString();
        used_storage_size = in.readLong();
        storage_limit = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(display_name);
        dest.writeLong(used_storage_size);
        dest.writeLong(storage_limit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return display_name;
    }

    public long getUsedStorageSize() {
        return used_storage_size;
    }

    public long getStorageLimit() {
        return storage_limit;
    }
}
