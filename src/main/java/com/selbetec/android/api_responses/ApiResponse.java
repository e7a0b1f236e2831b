/*
 * The four fields come from MediaFireApiResponse; this class only makes them Parcelable and
 * printable. Each subclass's CREATOR rebuilds its own type, so a parcel round-trip keeps the
 * concrete class.
 */
package com.selbetec.android.api_responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.sdk.response_models.MediaFireApiResponse;

/**
 * Base of the app's server responses: the action, the result ("Success" or "Error") and, for an
 * error, its number and message. Subclasses parcel these first through super(in) and
 * super.writeToParcel, then their own fields. Used as is for replies with nothing more in them.
 */
public class ApiResponse extends MediaFireApiResponse implements Parcelable {

    public static final Creator<ApiResponse> CREATOR = new Creator<ApiResponse>() {
        @Override
        public ApiResponse createFromParcel(Parcel in) {
            return new ApiResponse(in);
        }

        @Override
        public ApiResponse[] newArray(int size) {
            return new ApiResponse[size];
        }
    };

    public ApiResponse() {}

    /**
     * Reads in exactly the order writeToParcel writes: action, result, error, message. Every
     * subclass's own fields follow these four, so changing this order breaks every subclass's
     * parcel as well.
     */
    protected ApiResponse(Parcel in) {
        action = in.readString();
        result = in.readString();
        error = in.readInt();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(result);
        dest.writeInt(error);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // getClass() gives the runtime class, so a subclass prints under its own name, but only
        // these four base fields appear.
        return getClass().getSimpleName() + "{" +
                "action='" + action + '\'' +
                ", result='" + result + '\'' +
                ", error=" + error +
                ", message='" + message + '\'' +
                '}';
    }
}
