/*
 * Builds, signs and sends REST calls and reads their JSON answers into response classes. Every
 * call passes through queryOf, address and buildUrl, then send (GET, or POST when there is a
 * payload), and then the parser. A session call borrows a token from the session store's pool for
 * one call and returns it unless the server rejected it. takeSessionToken logs in through
 * authenticationRequest when the pool is empty. Upload and conversion calls instead reuse a stored
 * action token of their type, fetching a new one through sessionRequest when none is available.
 */
package com.selbetec.sdk;

import com.selbetec.sdk.response_models.MediaFireApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The REST client. Request URL = API base URL + request base path ("/api") + path, with the query
 * (always response_format=json) in the URL; requests with a payload are POSTed.
 * <ul>
 * <li>noAuthRequest: the query as given.</li>
 * <li>sessionRequest: adds session_token from the store's pool and signature last; the token goes
 * back to the pool afterwards. An empty pool is refilled through authenticationRequest. A token the
 * server no longer knows is dropped, and the request is sent once more with another.</li>
 * <li>uploadRequest: adds session_token = an upload action token, no signature.</li>
 * <li>authenticationRequest: logs in with the stored credentials and pools the session token.</li>
 * </ul>
 */
public class MFClient implements MediaFireClient {
    private static final String UTF8 = "UTF-8";
    private static final String DEFAULT_BASE_PATH = "/api";
    private static final String PATH_GET_SESSION_TOKEN = "/user/get_session_token.php";
    private static final String PATH_GET_ACTION_TOKEN = "/user/get_action_token.php";
    private static final String PATH_CONVERSION_SERVER = "/conversion_server.php";

    private static final String PARAM_RESPONSE_FORMAT = "response_format";
    private static final String PARAM_SESSION_TOKEN = "session_token";
    private static final String PARAM_SIGNATURE = "signature";

    /**
     * These are the action token kinds, sent as image or upload; requestNewActionToken treats any
     * other number as upload.
     */
    private static final int ACTION_TOKEN_IMAGE = 1;
    private static final int ACTION_TOKEN_UPLOAD = 2;
    // minutes
    private static final int LIFESPAN_IMAGE = 60;
    /**
     * 1440 minutes is 24 hours.
     */
    private static final int LIFESPAN_UPLOAD = 1440;

    // the server no longer knows the session token
    private static final int API_ERROR_SESSION_TOKEN_INVALID = 105;

    private final String appId;
    private final String apiKey;
    private final String apiBaseUrl;
    private final MFHttpRequester httpRequester;
    private final MFApiResponseParser parser;
    private final MediaFireSessionStore sessionStore;
    private final MediaFireCredentialsStore credentialStore;
    private final MediaFireHasher hasher = new MediaFireHasher();

    protected MFClient(Builder builder) {
        appId = builder.appId;
        apiKey = builder.apiKey;
        // apiBaseUrl must be set on the builder, because stripTrailingSlash calls endsWith on it.
        apiBaseUrl = stripTrailingSlash(builder.apiBaseUrl);
        httpRequester = builder.httpRequester;
        parser = builder.parser;
        sessionStore = builder.sessionStore;
        credentialStore = builder.credentialStore;
    }

    @Override
    public <T extends MediaFireApiResponse> T noAuthRequest(MediaFireApiRequest apiRequest, Class<T> responseClass) throws MediaFireException {
        // No token or signature is added; the only addition to the caller's query is
        // response_format=json.
        Map<String, Object> query = queryOf(apiRequest);
        return parser.parseResponse(send(apiRequest, buildUrl(apiRequest, query)), responseClass);
    }

    @Override
    public <T extends MediaFireApiResponse> T sessionRequest(MediaFireApiRequest apiRequest, Class<T> responseClass) throws MediaFireException {
        // At most two attempts are made. An answer with error 105 means the first token was
        // dropped, and the second answer is returned as it is, even if it is 105 again.
        T response = signedRequest(apiRequest, responseClass);
        if (response.getError() == API_ERROR_SESSION_TOKEN_INVALID) {
            // that token was dropped; once more with another (perhaps new) one
            response = signedRequest(apiRequest, responseClass);
        }
        return response;
    }

    private <T extends MediaFireApiResponse> T signedRequest(MediaFireApiRequest apiRequest, Class<T> responseClass) throws MediaFireException {
        // The token is out of the pool for the length of this call and is put back below.
        MediaFireSessionToken token = takeSessionToken();
        T response;
        try {
            Map<String, Object> query = queryOf(apiRequest);
            query.put(PARAM_SESSION_TOKEN, token.getSessionToken());
            // The signature covers every parameter, including session_token and response_format,
            // but not itself; it is appended after encoding, so it comes last in the URL.
            String signature = getSessionSignature(token, requestUri(apiRequest), query);
            String url = buildUrl(apiRequest, query) + "&" + PARAM_SIGNATURE + "=" + signature;
            response = parser.parseResponse(send(apiRequest, url), responseClass);
        } catch (MediaFireException e) {
            sessionStore.store(token);
            throw e;
        }
        // a token the server no longer knows is not put back
        if (response.getError() != API_ERROR_SESSION_TOKEN_INVALID) {
            sessionStore.store(token);
        }
        return response;
    }

    // one taker at a time, so that no other request takes the token a login has just pooled
    private synchronized MediaFireSessionToken takeSessionToken() throws MediaFireException {
        MediaFireSessionToken token = sessionStore.getSessionTokenV2();
        if (token == null) {
            // authenticationRequest pools the new token, so the token is read back from the store
            // below rather than taken from the login answer.
            SessionTokenResponse login = authenticationRequest(SessionTokenResponse.class);
            if (login.hasError()) {
                throw new MediaFireException(login.getError(), "login refused: " + login.getMessage());
            }
            token = sessionStore.getSessionTokenV2();
        }
        return token;
    }

    @Override
    public <T extends MediaFireApiResponse> T uploadRequest(MediaFireApiRequest apiRequest, Class<T> responseClass) throws MediaFireException {
        // One upload action token serves many uploads until the store no longer reports it as
        // available.
        MediaFireActionToken token = getActionToken(ACTION_TOKEN_UPLOAD);
        Map<String, Object> query = queryOf(apiRequest);
        // The action token is sent under the session_token name, and no signature is added.
        query.put(PARAM_SESSION_TOKEN, token.getSessionToken());
        return parser.parseResponse(send(apiRequest, buildUrl(apiRequest, query)), responseClass);
    }

    @Override
    public <T extends MediaFireApiResponse> T authenticationRequest(Class<T> responseClass) throws MediaFireException {
        // credential values in this order, then the app id and key, make the login signature
        Map<String, Object> query = new LinkedHashMap<String, Object>();
        // Exactly one credential type is expected; any other type leaves the map empty and ends in
        // ERROR_NO_CREDENTIALS below.
        int type = credentialStore.getTypeStored();
        if (type == MediaFireCredentialsStore.TYPE_EMAIL) {
            MediaFireCredentialsStore.EmailCredentials email = credentialStore.getEmailCredentials();
            query.put("email", email.getEmail());
            query.put("password", email.getPassword());
        } else if (type == MediaFireCredentialsStore.TYPE_EKEY) {
            MediaFireCredentialsStore.EkeyCredentials ekey = credentialStore.getEkeyCredentials();
            query.put("ekey", ekey.getEkey());
            query.put("password", ekey.getPassword());
        } else if (type == MediaFireCredentialsStore.TYPE_FACEBOOK) {
            query.put("fb_access_token", credentialStore.getFacebookCredentials().getFacebookAccessToken());
        } else if (type == MediaFireCredentialsStore.TYPE_TWITTER) {
            MediaFireCredentialsStore.TwitterCredentials twitter = credentialStore.getTwitterCredentials();
            query.put("tw_oauth_token", twitter.getTwitterOauthToken());
            query.put("tw_oauth_token_secret", twitter.getTwitterOauthTokenSecret());
        }
        if (query.isEmpty()) {
            throw new MediaFireException(MediaFireException.ERROR_NO_CREDENTIALS, "no credentials stored");
        }

        StringBuilder signed = new StringBuilder();
        for (Object value : query.values()) {
            signed.append(value);
        }
        signed.append(appId).append(apiKey);
        // These three parameters are added after the signature string is built, so the signature
        // does not cover them.
        query.put("application_id", appId);
        query.put("token_version", 2);
        query.put(PARAM_SIGNATURE, hasher.sha256(signed.toString().getBytes(StandardCharsets.UTF_8)));

        MediaFireApiRequest request = new MFApiRequest(PATH_GET_SESSION_TOKEN, query, null, null);
        // queryOf adds response_format=json after the signature has been made, and no session
        // signature applies because there is no token yet.
        MediaFireHttpResponse httpResponse = send(request, buildUrl(request, queryOf(request)));
        // The body is parsed twice: once into the caller's class, and once into
        // SessionTokenResponse to reach the token fields.
        T response = parser.parseResponse(httpResponse, responseClass);
        if (!response.hasError()) {
            SessionTokenResponse login = parser.parseResponse(httpResponse, SessionTokenResponse.class);
            // Only a successful login pools a token; an error answer goes back to the caller
            // without touching the store.
            sessionStore.store(new MediaFireSessionToken(login.session_token, login.secret_key, login.time));
        }
        return response;
    }

    @Override
    public MediaFireHttpResponse conversionServerRequest(String hash, Map<String, Object> query) throws MediaFireException {
        // The caller's map is copied, so it is not changed; its order is kept, and session_token
        // goes last.
        Map<String, Object> params = new LinkedHashMap<String, Object>(query);
        // Uses an image action token, which is fetched and stored first if none is available.
        params.put(PARAM_SESSION_TOKEN, getActionToken(ACTION_TOKEN_IMAGE).getSessionToken());
        // the first four characters of the file's hash lead the query
        String url = apiBaseUrl + PATH_CONVERSION_SERVER + "?" + hash.substring(0, 4) + "&" + encodeQuery(params);
        // Always a GET sent straight to the HTTP requester; the raw answer is returned without
        // parsing.
        return httpRequester.get(new MediaFireHttpRequest(url, null, null));
    }

    @Override
    public MediaFireActionToken requestNewActionToken(int type) throws MediaFireException {
        // Any type other than image gets the upload lifespan and name.
        int lifespan = type == ACTION_TOKEN_IMAGE ? LIFESPAN_IMAGE : LIFESPAN_UPLOAD;
        Map<String, Object> query = new LinkedHashMap<String, Object>();
        query.put("type", type == ACTION_TOKEN_IMAGE ? "image" : "upload");
        query.put("lifespan", lifespan);
        // Taken before the call is sent, so it is no later than the moment the server issued the
        // token.
        long requestTime = System.currentTimeMillis();
        // Goes through sessionRequest, so fetching an action token can itself trigger a login and
        // the 105 retry.
        ActionTokenResponse response = sessionRequest(new MFApiRequest(PATH_GET_ACTION_TOKEN, query, null, null), ActionTokenResponse.class);
        if (response.hasError()) {
            throw new MediaFireException(response.getError(), "action token refused: " + response.getMessage());
        }
        return new MediaFireActionToken(response.action_token, type, lifespan, requestTime);
    }

    // a stored, unexpired token of the type, else a new one (stored)
    private MediaFireActionToken getActionToken(int type) throws MediaFireException {
        MediaFireActionToken token = null;
        // Availability is checked first; a null token returned despite that also leads to a new
        // request.
        if (sessionStore.isActionTokenAvailable(type)) {
            token = sessionStore.getActionToken(type);
        }
        if (token == null) {
            token = requestNewActionToken(type);
            // The new token is stored so later calls of the same type reuse it.
            sessionStore.store(token);
        }
        return token;
    }

    /**
     * md5 of (secret key % 256) + time + uri + "?" + the query's k=v pairs joined by "&", in the
     * map's order, values not encoded.
     */
    public String getSessionSignature(MediaFireSessionToken sessionToken, String requestUri, Map<String, Object> queryMap) {
        // Unlike encodeQuery, this joins keys and values raw: {a=x y, session_token=T,
        // response_format=json} gives a=x y&session_token=T&response_format=json.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : queryMap.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // Only the secret key's remainder mod 256 enters the hash, so a key of 1000 contributes
        // 232.
        return hasher.md5((sessionToken.getSecretKey() % 256) + sessionToken.getTime() + requestUri + "?" + query);
    }

    @Override
    public MediaFireHasher getHasher() {
        return hasher;
    }

    @Override
    public MediaFireSessionStore getSessionStore() {
        return sessionStore;
    }

    @Override
    public MediaFireCredentialsStore getCredentialStore() {
        return credentialStore;
    }

    /* request building */

    // the caller's query (left as it is) followed by response_format=json
    private static Map<String, Object> queryOf(MediaFireApiRequest apiRequest) {
        // Insertion order matters here, because it sets both the order in the URL and the string
        // that gets signed.
        Map<String, Object> query = new LinkedHashMap<String, Object>();
        if (apiRequest.getQueryParameters() != null) {
            query.putAll(apiRequest.getQueryParameters());
        }
        // Put last. If the caller already set response_format, LinkedHashMap keeps that key in its
        // original place and only the value becomes json.
        query.put(PARAM_RESPONSE_FORMAT, "json");
        return query;
    }

    private String address(MediaFireApiRequest apiRequest) {
        // A null base path on the request is treated as /api.
        String basePath = apiRequest.getBasePath() == null ? DEFAULT_BASE_PATH : apiRequest.getBasePath();
        if (isAbsolute(basePath)) {
            // An absolute base path replaces apiBaseUrl entirely and has one trailing slash
            // removed before the path is appended.
            return stripTrailingSlash(basePath) + apiRequest.getPath();
        }
        return apiBaseUrl + basePath + apiRequest.getPath();
    }

    // the path the server sees, which the signature covers
    private String requestUri(MediaFireApiRequest apiRequest) {
        String basePath = apiRequest.getBasePath() == null ? DEFAULT_BASE_PATH : apiRequest.getBasePath();
        if (isAbsolute(basePath)) {
            return URI.create(address(apiRequest)).getRawPath();
        }
        return basePath + apiRequest.getPath();
    }

    private String buildUrl(MediaFireApiRequest apiRequest, Map<String, Object> query) throws MediaFireException {
        return address(apiRequest) + "?" + encodeQuery(query);
    }

    /**
     * URLEncoder does form encoding, so a space becomes + and @ becomes %40; String.valueOf turns
     * numbers such as lifespan into text.
     */
    private static String encodeQuery(Map<String, Object> query) throws MediaFireException {
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : query.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(entry.getKey(), UTF8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), UTF8));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new MediaFireException(MediaFireException.ERROR_HTTP, "cannot encode query", e);
        }
        return encoded.toString();
    }

    private MediaFireHttpResponse send(MediaFireApiRequest apiRequest, String url) throws MediaFireException {
        MediaFireHttpRequest request = new MediaFireHttpRequest(url, apiRequest.getPayload(), apiRequest.getHeaders());
        // A null payload means GET; any non-null payload, even an empty array, means POST.
        return apiRequest.getPayload() == null ? httpRequester.get(request) : httpRequester.post(request);
    }

    private static boolean isAbsolute(String basePath) {
        return basePath.startsWith("http://") || basePath.startsWith("https://");
    }

    private static String stripTrailingSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /* answers the client reads itself */

    private static class SessionTokenResponse extends MediaFireApiResponse {
        /**
         * Gson fills these fields by name from the keys inside response, so the names must keep
         * this JSON form.
         */
        private String session_token;
        private long secret_key;
        private String time;
    }

    private static class ActionTokenResponse extends MediaFireApiResponse {
        private String action_token;
    }

    /**
     * Collects the client's settings. Nothing is validated or defaulted, so a setting left unset
     * stays null in the client.
     */
    public static class Builder {
        private final String appId;
        private final String apiKey;
        private String apiBaseUrl;
        private MFHttpRequester httpRequester;
        private MFApiResponseParser parser;
        private MediaFireSessionStore sessionStore;
        private MediaFireCredentialsStore credentialStore;

        public Builder(String appId, String apiKey) {
            this.appId = appId;
            this.apiKey = apiKey;
        }

        /** Scheme and host (and port) the API paths are appended to. */
        public Builder apiBaseUrl(String apiBaseUrl) {
            this.apiBaseUrl = apiBaseUrl;
            return this;
        }

        public Builder httpRequester(MFHttpRequester httpRequester) {
            this.httpRequester = httpRequester;
            return this;
        }

        public Builder parser(MFApiResponseParser parser) {
            this.parser = parser;
            return this;
        }

        public Builder sessionStore(MediaFireSessionStore sessionStore) {
            this.sessionStore = sessionStore;
            return this;
        }

        public Builder credentialStore(MediaFireCredentialsStore credentialStore) {
            this.credentialStore = credentialStore;
            return this;
        }

        public MediaFireClient build() {
            return new MFClient(this);
        }
    }
}
