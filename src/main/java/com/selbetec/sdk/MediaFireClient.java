package com.selbetec.sdk;

import com.selbetec.sdk.response_models.MediaFireApiResponse;

import java.util.Map;

public interface MediaFireClient {
    /** A request that needs no session. */
    <T extends MediaFireApiResponse> T noAuthRequest(MediaFireApiRequest apiRequest, Class<T> responseClass) throws MediaFireException;

    /** A request signed with a session token from the store's pool (logging in when it is empty). */
    <T extends MediaFireApiResponse> T sessionRequest(MediaFireApiRequest apiRequest, Class<T> responseClass) throws MediaFireException;

    /** An upload request carrying an upload action token. */
    <T extends MediaFireApiResponse> T uploadRequest(MediaFireApiRequest apiRequest, Class<T> responseClass) throws MediaFireException;

    /** Logs in with the stored credentials; a new session token goes into the pool. */
    <T extends MediaFireApiResponse> T authenticationRequest(Class<T> responseClass) throws MediaFireException;

    /** Fetches a converted file (an image) for the file whose hash is given. */
    MediaFireHttpResponse conversionServerRequest(String hash, Map<String, Object> query) throws MediaFireException;

    /** Asks for a new action token: 1 image, 2 upload. */
    MediaFireActionToken requestNewActionToken(int type) throws MediaFireException;

    MediaFireHasher getHasher();

    MediaFireSessionStore getSessionStore();

    MediaFireCredentialsStore getCredentialStore();
}
