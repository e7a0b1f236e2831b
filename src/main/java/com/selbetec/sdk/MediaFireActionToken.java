package com.selbetec.sdk;

/**
 * A token for one kind of action (1 image, 2 upload), valid for lifespan minutes from requestTime
 * (milliseconds). It takes a session token's place in those requests, hence the getter's name.
 */
public class MediaFireActionToken {
    private final String sessionToken;
    private final int type;
    private final int lifespan;
    private final long requestTime;

    public MediaFireActionToken(String sessionToken, int type, int lifespan, long requestTime) {
        this.sessionToken = sessionToken;
        this.type = type;
        this.lifespan = lifespan;
        this.requestTime = requestTime;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public int getType() {
        return type;
    }

    public int getLifespan() {
        return lifespan;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= requestTime + lifespan * 60L * 1000L;
    }
}
