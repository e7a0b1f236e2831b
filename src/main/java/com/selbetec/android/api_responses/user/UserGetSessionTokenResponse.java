/*
 * Holds what a login returns and parcels all five fields after the ApiResponse base fields, in the
 * fixed order session_token, secret_key, time, ekey, permanent_token. The parcel constructor reads
 * them back in that same order.
 */
package com.selbetec.android.api_responses.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response to a login: the session token with its signing secret and time, and the account's
 * ekey. A Facebook login also carries a permanent token to pair with the ekey later.
 */
public class UserGetSessionTokenResponse extends ApiResponse implements Parcelable {
    private String session_token;
    /**
     * Kept as a long and parceled with writeLong, unlike the other four fields, which are strings.
     */
    private long secret_key;
    private String time;
    private String ekey;
    private String permanent_token;

    public static final Creator<UserGetSessionTokenResponse> CREATOR = new Creator<UserGetSessionTokenResponse>() {
        @Override
        public UserGetSessionTokenResponse createFromParcel(Parcel in) {
            return new UserGetSessionTokenResponse(in);
        }

        @Override
        public UserGetSessionTokenResponse[] newArray(int size) {
            return new UserGetSessionTokenResponse[size];
        }
    };

    public UserGetSessionTokenResponse() {}

    protected UserGetSessionTokenResponse(Parcel in) {
        super(in);
        session_token = in.readString();
        // readLong must sit between the first and second readString, exactly where writeLong sits
        // in writeToParcel; reading it anywhere else would misread the bytes of the neighbouring
        // strings.
        secret_key = in.readLong();
        time = in.readString();
        ekey = in.readString();
        // A response without a permanent token writes null here and reads back null.
        permanent_token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(session_token);
        dest.writeLong(secret_key);
        dest.writeString(time);
        dest.writeString(ekey);
        dest.writeString(permanent_token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSessionToken() {
        return session_token;
    }

    public long getSecretKey() {
        return secret_key;
    }

    public String getTime() {
        return time;
    }

    public String getEkey() {
        return ekey;
    }

    public String getPermanentToken() {
        return permanent_token;
    }
}
