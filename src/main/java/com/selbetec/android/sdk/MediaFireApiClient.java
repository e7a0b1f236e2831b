/*
 * Extends the SDK's MFClient so that each request type is logged at verbose level and then passed
 * unchanged to the superclass. Only the session signature is computed here. It is an MD5 over the
 * secret key reduced modulo 256, the token time, the request URI and a query string built from the
 * map without URL encoding. The nested Builder makes the inherited builder produce this subclass.
 */
package com.selbetec.android.sdk;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.services.reporting.ErrorReportIntentService;
import com.selbetec.sdk.MFClient;
import com.selbetec.sdk.MediaFireApiRequest;
import com.selbetec.sdk.MediaFireClient;
import com.selbetec.sdk.MediaFireException;
import com.selbetec.sdk.MediaFireHttpResponse;
import com.selbetec.sdk.MediaFireSessionToken;
import com.selbetec.sdk.response_models.MediaFireApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

public class MediaFireApiClient extends MFClient {
    private static final String TAG = MediaFireApiClient.class.getSimpleName();
    private static final String UTF8 = "UTF-8";
    private final AppLogger logger = new AppLogger(TAG);

    protected MediaFireApiClient(Builder builder) {
        super(builder);
    }

    @Override
    public <T extends MediaFireApiResponse> T noAuthRequest(MediaFireApiRequest apiRequest, Class<T> responseClass) throws MediaFireException {
        logger.verbose("noAuthRequest() - " + apiRequest);
        return super.noAuthRequest(apiRequest, responseClass);
    }

    @Override
    public MediaFireHttpResponse conversionServerRequest(String hash, Map<String, Object> query) throws MediaFireException {
        logger.verbose("conversionServerRequest() - hash: " + hash + ", requestParameters: " + query);
        return super.conversionServerRequest(hash, query);
    }

    @Override
    public <T extends MediaFireApiResponse> T uploadRequest(MediaFireApiRequest apiRequest, Class<T> responseClass) throws MediaFireException {
        logger.verbose("uploadRequest() - " + apiRequest);
        return super.uploadRequest(apiRequest, responseClass);
    }

    @Override
    public <T extends MediaFireApiResponse> T sessionRequest(MediaFireApiRequest apiRequest, Class<T> responseClass) throws MediaFireException {
        logger.verbose("sessionRequest() - " + apiRequest);
        return super.sessionRequest(apiRequest, responseClass);
    }

    @Override
    public <T extends MediaFireApiResponse> T authenticationRequest(Class<T> responseClass) throws MediaFireException {
        logger.verbose("authenticationRequest()");
        return super.authenticationRequest(responseClass);
    }

    @Override
    public String getSessionSignature(MediaFireSessionToken sessionToken, String requestUri, Map<String, Object> queryMap) {
        logger.verbose("getSessionSignature() - uri: " + requestUri);
        long secretKey = sessionToken.getSecretKey();
        String time = sessionToken.getTime();

        // Java's % keeps the sign, so a non-negative secret key gives 0..255 and a negative one
        // gives -255..0. For example, a secret key of 1000 gives 1000 % 256 = 232.
        long key = secretKey % 256;
        // No encoding is applied, so values enter the hash in their raw toString form. The map's
        // iteration order decides the order of the pairs.
        String queryMapString = makeQueryStringFromMap(queryMap, false);
        // For example, key 232, time T, URI /api/x and query a=1&b=2 give "232T/api/x?a=1&b=2",
        // which is then MD5-hashed.
        String hashTarget = key + time + requestUri + "?" + queryMapString;
        String hash = getHasher().md5(hashTarget);

        logger.verbose("hash: " + hash);

        return hash;
    }

    private String makeQueryStringFromMap(Map<String, Object> queryMap, boolean enableEncoding) {
        StringBuilder query = new StringBuilder();
        // Every pair is prefixed with &, and an empty map yields an empty string.
        for(String key : queryMap.keySet()) {
            query.append(constructQueryKVPair(key, queryMap.get(key), enableEncoding));
        }
        // replaceFirst drops only the leading &. For example, {a=1, b=2} builds "&a=1&b=2" and
        // returns "a=1&b=2". An & inside a raw value is never the first one, because every pair
        // starts with &.
        return query.toString().replaceFirst("&","");
    }

    /**
     * When encoding is on, only the value is URL-encoded as UTF-8. The key is always appended as
     * it is.
     */
    private String constructQueryKVPair(String key, Object value, boolean enableEncoding) {
        String pair;
        if(enableEncoding) {
            try {
                pair = "&" + key + "=" + URLEncoder.encode(String.valueOf(value), UTF8);
            } catch (UnsupportedEncodingException e) {
                // should never happen since UTF8 should always be supported
                ErrorReportIntentService.sendErrorReport(MediaFireApp.getContext(), ErrorReportIntentService.ErrorClass.SDK, ErrorReportIntentService.ErrorNumber.UNSUPPORTED_ENCODING_EXCEPTION, e.getMessage(), Arrays.deepToString(e.getStackTrace()));
                pair = value.toString();
            }
        } else {
            // The signature path always lands here, because makeQueryStringFromMap is only called
            // with false.
            pair = "&" + key + "=" + value;
        }
        return pair;
    }

    /**
     * build returns this subclass, so clients created through this Builder get the logging and
     * signature overrides.
     */
    public static class Builder extends MFClient.Builder {
        public Builder(String appId, String apiKey) {
            super(appId, apiKey);
        }

        @Override
        public MediaFireClient build() {
            return new MediaFireApiClient(this);
        }
    }
}
