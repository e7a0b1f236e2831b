package com.selbetec.android.api_responses.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * A response from the server holding the location of the user's avatar.
 */
public class UserGetAvatarResponse extends ApiResponse implements Parcelable {
    /**
     * URL of the avatar image, as returned by getAvatarUrl.
     */
    private String avatar;

    public static final Creator<UserGetAvatarResponse> CREATOR = new Creator<UserGetAvatarResponse>() {
        @Override
        public UserGetAvatarResponse createFromParcel(Parcel in) {
            return new UserGetAvatarResponse(in);
        }

        @Override
        public UserGetAvatarResponse[] newArray(int size) {
            return new UserGetAvatarResponse[size];
        }
    };

    public UserGetAvatarResponse() {}

    protected UserGetAvatarResponse(Parcel in) {
        super(in);
        // Mirrors writeToParcel: super(in) reads the base fields before this string. Reordering
        // either side shifts every later value.
        avatar = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null avatar is written as null and reads back as null.
        dest.writeString(avatar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the URL of the avatar.
     *
     * @return the URL of the avatar.
     */
    public String getAvatarUrl() {
        return avatar;
    }
}
