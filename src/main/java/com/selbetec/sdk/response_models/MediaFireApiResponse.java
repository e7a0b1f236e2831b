package com.selbetec.sdk.response_models;

/**
 * The fields every API answer carries. Errors set result to "Error" and fill error and message.
 */
public class MediaFireApiResponse {
    protected String action;
    protected String result;
    protected int error;
    protected String message;

    public String getResult() {
        return result;
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasError() {
        return "Error".equals(result);
    }
}
