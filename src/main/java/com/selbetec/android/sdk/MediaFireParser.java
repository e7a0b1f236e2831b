/*
 * Wraps the SDK's response parser to log each HTTP response and target class at info level, then
 * delegates parsing unchanged.
 */
package com.selbetec.android.sdk;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.sdk.MFApiResponseParser;
import com.selbetec.sdk.MediaFireException;
import com.selbetec.sdk.MediaFireHttpResponse;
import com.selbetec.sdk.response_models.MediaFireApiResponse;

public class MediaFireParser extends MFApiResponseParser {
    private static final String TAG = MediaFireParser.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    @Override
    public <T extends MediaFireApiResponse> T parseResponse(MediaFireHttpResponse response, Class<T> responseClass) throws MediaFireException {
        // The line is logged before parsing, so it appears even when super.parseResponse throws.
        logger.info("parsing " + response + " with " + responseClass);
        return super.parseResponse(response, responseClass);
    }
}
