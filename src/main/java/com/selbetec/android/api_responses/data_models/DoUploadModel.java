/*
 * Holds an integer result code, exposed read-only through getResultCode and printed by toString.
 */
package com.selbetec.android.api_responses.data_models;

public class DoUploadModel {

    private int result;

    public final int getResultCode() {
        return result;
    }

    @Override
    public String toString() {
        return "DoUploadModel{" +
                "result=" + result +
                '}';
    }
}
