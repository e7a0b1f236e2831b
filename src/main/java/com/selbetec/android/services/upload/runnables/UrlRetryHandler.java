/*
 * Builds the upload API address from the app's base URL plus a fixed path.
 */
package com.selbetec.android.services.upload.runnables;

import com.selbetec.android.MediaFireApp;

/**
 * Hands the upload runnables the address their requests go to: the API under the base-URL
 * setting. It is the only address, so after an error none is left to retry at and the error is
 * the runnable's to report.
 */
class UrlRetryHandler {
    private static final String API_PATH = "/api";

    /**
     * The base URL is read on every call, so a changed setting applies from the next request on.
     */
    String getBaseUploadUrl() {
        return MediaFireApp.getApiBaseUrl() + API_PATH;
    }

    boolean errorHandled() {
        return false;
    }
}
