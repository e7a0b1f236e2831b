/*
 * Holds a file's set of link strings, their error messages and one int error code, plus a nested
 * OneTimeLinkModel, and is Parcelable. writeToParcel writes the fourteen plain fields and then the
 * nested object through writeParcelable. The Parcel constructor reads them back in the same order
 * and rebuilds the nested object through its own CREATOR, so both classes must keep their orders
 * in step.
 */
package com.selbetec.android.api_responses.data_models;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkModel implements Parcelable {

    private String quickkey;
    private String view;
    private String read;
    private String edit;
    private String edit_error_message;
    private String watch;
    private String listen;
    private String normal_download;
    private String direct_download;
    private String direct_download_error_message;
    /**
     * The only numeric field; it is written and read with writeInt and readInt between the two
     * string fields around it.
     */
    private int direct_download_error;
    private String streaming;
    private String one_time_download;
    private String one_time_download_error_message;
    /**
     * May be null when no one-time links are present; Parcel's parcelable methods carry a null
     * through.
     */
    private OneTimeLinkModel one_time;



    /**
     * createFromParcel defers to the protected Parcel constructor, and newArray returns an array
     * of nulls.
     */
    public static final Creator<LinkModel> CREATOR = new Creator<LinkModel>() {
        @Override
        public LinkModel createFromParcel(Parcel in) {
            return new LinkModel(in);
        }

        @Override
        public LinkModel[] newArray(int size) {
            return new LinkModel[size];
        }
    };

    public LinkModel() {
    }

    /**
     * Must match writeToParcel in order and type. A mismatch before one_time would also misread
     * the nested object.
     */
    protected LinkModel(Parcel in) {
        quickkey = in.readString();
        view = in.readString();
        read = in.readString();
        edit = in.readString();
        edit_error_message = in.readString();
        watch = in.readString();
        listen = in.readString();
        normal_download = in.readString();
        direct_download = in.readString();
        direct_download_error_message = in.readString();
        direct_download_error = in.readInt();
        streaming = in.readString();
        one_time_download = in.readString();
        one_time_download_error_message = in.readString();
        // The class loader of OneTimeLinkModel lets readParcelable resolve that class and find its
        // CREATOR.
        one_time = in.readParcelable(OneTimeLinkModel.class.getClassLoader());
    }

    public String getQuickkey() {
        return quickkey;
    }

    public String getViewLink() {
        return view;
    }

    public String getReadLink() {
        return read;
    }

    public String getEditLink() {
        return edit;
    }

    public String getEditLinkErrorMessage() {
        return edit_error_message;
    }

    public String getWatchLink() {
        return watch;
    }

    public String getListenLink() {
        return listen;
    }

    public String getNormalDownloadLink() {
        return normal_download;
    }

    public String getDirectDownloadLink() {
        return direct_download;
    }

    public String getDirectDownloadLinkErrorMessage() {
        return direct_download_error_message;
    }

    public int getDirectDownloadLinkErrorCode() {
        return direct_download_error;
    }

    public String getStreamingLink() {
        return streaming;
    }

    public String getOneTimeDownloadLink() {
        return one_time_download;
    }

    public String getOneTimeDownloadLinkErrorMessage() {
        return one_time_download_error_message;
    }

    /**
     * Returns the nested object as held, which is null when none was set.
     */
    public OneTimeLinkModel getOneTimeLinks() {
        return one_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added here must also be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(quickkey);
        dest.writeString(view);
        dest.writeString(read);
        dest.writeString(edit);
        dest.writeString(edit_error_message);
        dest.writeString(watch);
        dest.writeString(listen);
        dest.writeString(normal_download);
        dest.writeString(direct_download);
        dest.writeString(direct_download_error_message);
        dest.writeInt(direct_download_error);
        dest.writeString(streaming);
        dest.writeString(one_time_download);
        dest.writeString(one_time_download_error_message);
        // writeParcelable passes flags through to the nested object's writeToParcel and records
        // which class to rebuild.
        dest.writeParcelable(one_time, flags);
    }

    /**
     * one_time is concatenated through its toString; OneTimeLinkModel does not override it, so it
     * prints in Object's default form.
     */
    @Override
    public String toString() {
        return "LinkModel{" +
                "quickkey='" + quickkey + '\'' +
                ", view='" + view + '\'' +
                ", read='" + read + '\'' +
                ", edit='" + edit + '\'' +
                ", edit_error_message='" + edit_error_message + '\'' +
                ", watch='" + watch + '\'' +
                ", listen='" + listen + '\'' +
                ", normal_download='" + normal_download + '\'' +
                ", direct_download='" + direct_download + '\'' +
                ", direct_download_error_message='" + direct_download_error_message + '\'' +
                ", direct_download_error=" + direct_download_error +
                ", streaming='" + streaming + '\'' +
                ", one_time_download='" + one_time_download + '\'' +
                ", one_time_download_error_message='" + one_time_download_error_message + '\'' +
                ", one_time=" + one_time +
                '}';
    }
}
