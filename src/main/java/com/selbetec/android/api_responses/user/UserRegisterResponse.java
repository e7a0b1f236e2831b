/*
 * Holds the email address of the account a registration created and parcels it as one string after
 * the ApiResponse base fields.
 */
package com.selbetec.android.api_responses.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response to creating an account.
 */
public class UserRegisterResponse extends ApiResponse implements Parcelable {
    private String email;

    public static final Creator<UserRegisterResponse> CREATOR = new Creator<UserRegisterResponse>() {
        @Override
        public UserRegisterResponse createFromParcel(Parcel in) {
            return new UserRegisterResponse(in);
        }

        @Override
        public UserRegisterResponse[] newArray(int size) {
            return new UserRegisterResponse[size];
        }
    };

    /**
     * Sets nothing, leaving email null.
     */
    public UserRegisterResponse() {}

    protected UserRegisterResponse(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes the email after the base fields; null
        // round-trips as null.
        email = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmail() {
        return email;
    }
}
