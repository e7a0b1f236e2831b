package com.selbetec.android.services.upload.runnables;

import com.selbetec.android.MediaFireApp;

/**
 * Hands the upload runnables the address their requests go to. Each runnable has its own handler;
 * after an error it moves on to the next address, and once none is left the error is the
 * runnable's to report.
 */
class UrlRetryHandler {
    private static final String API_PATH = "/api";

    private final String[] addresses;
    private int current;

    UrlRetryHandler() {
        // One address per configured API base URL; the base-URL setting is the only one there is.
        addresses = new String[]{MediaFireApp.getApiBaseUrl() + API_PATH};
    }

    String getBaseUploadUrl() {
        return addresses[current];
    }

    /**
     * Moves to the next address. True means the caller should retry there; false means none is
     * left, so the caller reports the error and stops.
     */
    boolean errorHandled() {
        if (current + 1 < addresses.length) {
            current++;
            return true;
        }
        return false;
    }
}
