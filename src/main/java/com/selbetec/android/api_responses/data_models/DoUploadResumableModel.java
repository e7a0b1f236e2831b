/*
 * Adds a string key to the upload result; toString prints the key, then appends the parent's
 * output with the result code.
 */
package com.selbetec.android.api_responses.data_models;

public class DoUploadResumableModel extends DoUploadModel {

    private String key;

    public final String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "DoUploadResumableModel{" +
                "key='" + key + '\'' +
                "} " + super.toString();
    }
}
