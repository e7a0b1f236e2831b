/*
 * Holds a web upload record: the common Upload fields plus the source url, an active flag stored
 * as the text yes or no, an error status, an ETA string and a UTC creation time. An instance is
 * built from a Cursor row, a Builder or a Parcel, each time filling the base fields first through
 * Upload. It writes back to ContentValues and Parcel by extending the base output. active,
 * errorStatus, eta and createdUtc have setters, so they can change on an existing instance before
 * it is written out again.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class WebUpload extends Upload implements UploadContract.WebUploads.Columns, Parcelable {
    private String active;
    private int errorStatus;
    private final String url;
    private String eta;
    private String createdUtc;

    /**
     * Missing columns fall back to defaults. active becomes no and eta becomes n/a, url and
     * createdUtc become null, and errorStatus becomes 0.
     */
    public WebUpload(Cursor cursor) {
        super(cursor);

        int activeCol = cursor.getColumnIndex("active");
        int errorStatusCol = cursor.getColumnIndex("error_status");
        int urlCol = cursor.getColumnIndex("url");
        int etaCol = cursor.getColumnIndex("eta");
        int createdUtcCol = cursor.getColumnIndex("created_utc");

        active = activeCol == -1 ? "no" : cursor.getString(activeCol);
        errorStatus = errorStatusCol == -1 ? 0 : cursor.getInt(errorStatusCol);
        url = urlCol == -1 ? null : cursor.getString(urlCol);
        eta = etaCol == -1 ? "n/a" : cursor.getString(etaCol);
        createdUtc = createdUtcCol == -1 ? null : cursor.getString(createdUtcCol);
    }

    /**
     * active and eta are set here directly rather than read from the builder's fields. A new web
     * upload starts with active no, eta unavailable, errorStatus 0 and createdUtc null.
     */
    public WebUpload(Builder builder) {
        super(builder);

        active = "no";
        url =  builder.url;
        // other fields will be set later
        eta = "unavailable";
    }

    /**
     * Reads in writeToParcel's order, after super(in) has consumed the base fields.
     */
    protected WebUpload(Parcel in) {
        super(in);
        active = in.readString();
        errorStatus = in.readInt();
        url = in.readString();
        eta = in.readString();
        createdUtc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(active);
        dest.writeInt(errorStatus);
        dest.writeString(url);
        dest.writeString(eta);
        dest.writeString(createdUtc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getActive() {
        return active;
    }

    /**
     * Stored as text to match the string column read from the cursor: true gives yes and false
     * gives no.
     */
    @Override
    public void setActive(boolean isActive) {
        active =  isActive ? "yes" : "no";
    }

    @Override
    public int getErrorStatus() {
        return errorStatus;
    }

    @Override
    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    @Override
    public void clearErrorStatus() {
        // Has the same effect as setErrorStatus(0).
        errorStatus = 0;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getEta() {
        return eta;
    }

    @Override
    public void setEta(String eta) {
        this.eta = eta;
    }

    @Override
    public String getCreatedUtc() {
        return createdUtc;
    }

    @Override
    public void setCreatedUtc(String createdUtc) {
        this.createdUtc = createdUtc;
    }

    /**
     * The keys match the column names read in the Cursor constructor, so a stored row reads back
     * the same.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("active", active);
        values.put("error_status", errorStatus);
        values.put("url", url);
        values.put("eta", eta);
        values.put("created_utc", createdUtc);
        return values;
    }

    @Override
    public String toString() {
        return "WebUpload{" +
                "active='" + active + '\'' +
                ", errorStatus=" + errorStatus +
                ", url='" + url + '\'' +
                ", eta='" + eta + '\'' +
                ", createdUtc='" + createdUtc + '\'' +
                "} " + super.toString();
    }

    /**
     * setUrl returns this builder type, but the inherited setters return Upload.Builder. Call
     * setUrl before them in a chain, or cast afterwards.
     */
    public static class Builder extends Upload.Builder {
        private static final String DEFAULT_ACTIVE = "no";
        private final String active = DEFAULT_ACTIVE;
        private static final String DEFAULT_ETA = "unavailable";
        private final String eta = DEFAULT_ETA;
        private String url;

        public Builder() {
            // Web uploads use upload type web and executor 200.
            super("web", 200);
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        @Override
        public WebUpload build() {
            return new WebUpload(this);
        }

    }

    /**
     * Rebuilds a WebUpload with its extra fields; Upload.CREATOR would stop after the base ones.
     */
    public static final Parcelable.Creator<WebUpload> CREATOR = new Parcelable.Creator<WebUpload>() {
        @Override
        public WebUpload createFromParcel(Parcel in) {
            return new WebUpload(in);
        }

        @Override
        public WebUpload[] newArray(int size) {
            return new WebUpload[size];
        }
    };
}
