package com.selbetec.sdk;

/**
 * Holds the pool of session tokens and the action tokens. getSessionTokenV2 takes a token out of
 * the pool; store puts it (back) in.
 */
public interface MediaFireSessionStore {
    MediaFireSessionToken getSessionTokenV2();

    boolean store(MediaFireSessionToken sessionToken);

    int getSessionTokenV2Count();

    boolean isSessionTokenV2Available();

    MediaFireActionToken getActionToken(int type) throws MediaFireException;

    boolean store(MediaFireActionToken actionToken);

    boolean isActionTokenAvailable(int type);

    void clear();
}
