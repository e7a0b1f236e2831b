package com.selbetec.sdk;

/**
 * A session token with the secret key and time the server gave with it; both go into each
 * request's signature.
 */
public class MediaFireSessionToken {
    private final String sessionToken;
    private final long secretKey;
    private final String time;

    public MediaFireSessionToken(String sessionToken, long secretKey, String time) {
        this.sessionToken = sessionToken;
        this.secretKey = secretKey;
        this.time = time;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public long getSecretKey() {
        return secretKey;
    }

    public String getTime() {
        return time;
    }
}
