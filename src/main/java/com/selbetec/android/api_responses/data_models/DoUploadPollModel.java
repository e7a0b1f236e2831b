/*
 * A plain holder with no Parcel methods of its own. Nothing here assigns the fields, so each
 * getter returns null or 0 until something sets them.
 */
package com.selbetec.android.api_responses.data_models;

/**
 * A poll answer: status climbs to 99 when the upload is done, then quickkey names the new file.
 * fileerror is not 0 when the stored file was refused.
 */
public class DoUploadPollModel extends DoUploadModel {
    private int status;
    private String description;
    private int fileerror;
    private String quickkey;
    private String filename;

    public int getStatusCode() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public int getFileErrorCode() {
        return fileerror;
    }

    public String getQuickKey() {
        return quickkey;
    }

    public String getFilename() {
        return filename;
    }
}
