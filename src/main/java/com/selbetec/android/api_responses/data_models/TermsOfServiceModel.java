/*
 * Holds the terms text and its revision, both as strings, and is Parcelable. The Parcel
 * constructor reads terms and then revision, matching writeToParcel, so reordering either side
 * would swap the two values when the object is rebuilt.
 */
package com.selbetec.android.api_responses.data_models;

import android.os.Parcel;
import android.os.Parcelable;

public class TermsOfServiceModel implements Parcelable {

    private String terms;
    private String revision;

    /**
     * createFromParcel defers to the protected Parcel constructor, and newArray returns an array
     * of nulls.
     */
    public static final Creator<TermsOfServiceModel> CREATOR = new Creator<TermsOfServiceModel>() {
        @Override
        public TermsOfServiceModel createFromParcel(Parcel in) {
            return new TermsOfServiceModel(in);
        }

        @Override
        public TermsOfServiceModel[] newArray(int size) {
            return new TermsOfServiceModel[size];
        }
    };

    /**
     * Leaves terms and revision null.
     */
    public TermsOfServiceModel() {
    }

    protected TermsOfServiceModel(Parcel in) {
        terms = in.readString();
        revision = in.readString();
    }

    public String getTerms() {
        return terms;
    }

    public String getRevision() {
        return revision;
    }

    /**
     * Returns 0 because neither field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(terms);
        dest.writeString(revision);
    }
}
