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
    public MediaFireHttpResponse conversionServerRequest(String ekey, Map<String, Object> query) throws MediaFireException {
        logger.verbose("conversionServerRequest() - hash: " + ekey + ", requestParameters: " + query);
        return super.conversionServerRequest(ekey, query);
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

        long key = secretKey % 256;
        String queryMapString = makeQueryStringFromMap(queryMap, false);
        String hashTarget = key + time + requestUri + "?" + queryMapString;
        String hash = getHasher().md5(hashTarget);

        logger.verbose("hash: " + hash);

        return hash;
    }

    private String makeQueryStringFromMap(Map<String, Object> queryMap, boolean enableEncoding) {
        StringBuilder query = new StringBuilder();
        for(String key : queryMap.keySet()) {
            Object object = queryMap.get(key);
            String value = constructQueryKVPair(key, object, enableEncoding);
            query.append(value);
        }
        String queryString = query.toString().replaceFirst("&","");
        return queryString;
    }

    private String constructQueryKVPair(String key, Object object, boolean enableEncoding) {
        String name;
        if(enableEncoding) {
            try {
                name = "&" + key + "=" + URLEncoder.encode(String.valueOf(object), UTF8);
            } catch (UnsupportedEncodingException e) {
                // should never happen since UTF8 should always be supported
                ErrorReportIntentService.sendErrorReport(MediaFireApp.getContext(), 20, 100, e.getMessage(), Arrays.deepToString(e.getStackTrace()));
                name = object.toString();
            }
        } else {
            name = "&" + key + "=" + object;
        }
        return name;
    }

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
