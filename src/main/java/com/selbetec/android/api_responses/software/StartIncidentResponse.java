/*
 * Holds the incident id the server returns when an error report is opened, and parcels it as one
 * string after the ApiResponse base fields.
 */
package com.selbetec.android.api_responses.software;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetec.android.api_responses.ApiResponse;

/**
 * Server response opening an error-report incident.
 */
public class StartIncidentResponse extends ApiResponse implements Parcelable {
    private String incident_id;

    public static final Creator<StartIncidentResponse> CREATOR = new Creator<StartIncidentResponse>() {
        @Override
        public StartIncidentResponse createFromParcel(Parcel in) {
            return new StartIncidentResponse(in);
        }

        @Override
        public StartIncidentResponse[] newArray(int size) {
            return new StartIncidentResponse[size];
        }
    };

    /**
     * Sets nothing, leaving incident_id null.
     */
    public StartIncidentResponse() {}

    protected StartIncidentResponse(Parcel in) {
        super(in);
        // Read right after the base fields, the spot where writeToParcel writes it; readString
        // gives back null when null was written.
        incident_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(incident_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIncidentId() {
        return incident_id;
    }
}
