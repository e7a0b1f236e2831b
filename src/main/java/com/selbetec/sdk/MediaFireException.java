package com.selbetec.sdk;

/**
 * A request that could not be made or answered. getError() tells the cause: one of the codes
 * below, or the API error code when the server refused a step the client needs (login, tokens).
 */
public class MediaFireException extends Exception {
    public static final int ERROR_HTTP = 10;
    public static final int ERROR_PARSE = 20;
    public static final int ERROR_NO_CREDENTIALS = 40;

    private final int error;

    public MediaFireException(int error, String message) {
        super(message);
        this.error = error;
    }

    public MediaFireException(int error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public int getError() {
        return error;
    }

    @Override
    public String toString() {
        return super.toString() + " (error " + error + ")";
    }
}
