/*
 * A plain holder with no Parcel support. Nothing here sets the fields, so the getters return null
 * or 0 until something fills them, and all_units_ready stays the string the reply sends.
 */
package com.selbetec.android.api_responses.data_models;

/**
 * The unit plan of a resumable upload and which units the server holds.
 */
public class ResumableUploadModel {
    private String all_units_ready;
    private int number_of_units;
    private int unit_size;
    private ResumableBitmapModel bitmap;

    public String getAllUnitsReady() {
        return all_units_ready;
    }

    public int getNumberOfUnits() {
        return number_of_units;
    }

    public int getUnitSize() {
        return unit_size;
    }

    public ResumableBitmapModel getBitmap() {
        return bitmap;
    }
}
