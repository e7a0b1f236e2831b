/*
 * Builds the SDK's HTTP requester with fixed connect and read timeouts. Each GET and POST is
 * logged together with its response after the superclass call returns.
 */
package com.selbetec.android.sdk;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.sdk.MFHttpRequester;
import com.selbetec.sdk.MediaFireException;
import com.selbetec.sdk.MediaFireHttpRequest;
import com.selbetec.sdk.MediaFireHttpResponse;

public class MediaFireHttpRequester extends MFHttpRequester {
    private static final int CONNECTION_TIMEOUT = 45000; // 45 seconds
    private static final int READ_TIMEOUT = 45000; // 45 seconds

    private static final String TAG = MediaFireHttpRequester.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    public MediaFireHttpRequester() {
        super(CONNECTION_TIMEOUT, READ_TIMEOUT);
    }

    @Override
    public MediaFireHttpResponse get(MediaFireHttpRequest request) throws MediaFireException {
        // The log line is written only after a response comes back. If super.get throws, nothing
        // is logged here and the exception passes to the caller.
        MediaFireHttpResponse response = super.get(request);
        logger.info("http get: " + request + ", response: " + response);
        return response;
    }

    @Override
    public MediaFireHttpResponse post(MediaFireHttpRequest request) throws MediaFireException {
        // Same as get: a failed post is not logged here.
        MediaFireHttpResponse response = super.post(request);
        logger.info("http post: " + request + ", response: " + response);
        return response;
    }
}
