/*
 * Holds a download link and a view link, and is Parcelable so it can be nested inside LinkModel
 * and travel with it. The Parcel constructor reads download and then view, the same order
 * writeToParcel writes them.
 */
package com.selbetec.android.api_responses.data_models;

import android.os.Parcel;
import android.os.Parcelable;

public class OneTimeLinkModel implements Parcelable {

    private String download;
    private String view;

    /**
     * LinkModel's readParcelable finds this CREATOR to rebuild the nested object.
     */
    public static final Creator<OneTimeLinkModel> CREATOR = new Creator<OneTimeLinkModel>() {
        @Override
        public OneTimeLinkModel createFromParcel(Parcel in) {
            return new OneTimeLinkModel(in);
        }

        @Override
        public OneTimeLinkModel[] newArray(int size) {
            return new OneTimeLinkModel[size];
        }
    };

    /**
     * Leaves both links null.
     */
    public OneTimeLinkModel() {
    }

    /**
     * Reading view before download would swap the two links.
     */
    protected OneTimeLinkModel(Parcel in) {
        download = in.readString();
        view = in.readString();
    }

    public String getOneTimeDownloadLink() {
        return download;
    }

    public String getOneTimeViewLink() {
        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(download);
        dest.writeString(view);
    }
}
