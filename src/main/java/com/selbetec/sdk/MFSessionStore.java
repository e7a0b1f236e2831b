package com.selbetec.sdk;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory token store: a pool of session tokens and one action token per type.
 */
public class MFSessionStore implements MediaFireSessionStore {
    private final Deque<MediaFireSessionToken> sessionTokens = new ArrayDeque<MediaFireSessionToken>();
    private final Map<Integer, MediaFireActionToken> actionTokens = new HashMap<Integer, MediaFireActionToken>();

    @Override
    public synchronized MediaFireSessionToken getSessionTokenV2() {
        return sessionTokens.pollFirst();
    }

    @Override
    public synchronized boolean store(MediaFireSessionToken sessionToken) {
        sessionTokens.addLast(sessionToken);
        return true;
    }

    @Override
    public synchronized int getSessionTokenV2Count() {
        return sessionTokens.size();
    }

    @Override
    public synchronized boolean isSessionTokenV2Available() {
        return !sessionTokens.isEmpty();
    }

    @Override
    public synchronized MediaFireActionToken getActionToken(int type) throws MediaFireException {
        return isActionTokenAvailable(type) ? actionTokens.get(type) : null;
    }

    @Override
    public synchronized boolean store(MediaFireActionToken actionToken) {
        actionTokens.put(actionToken.getType(), actionToken);
        return true;
    }

    @Override
    public synchronized boolean isActionTokenAvailable(int type) {
        MediaFireActionToken token = actionTokens.get(type);
        if (token != null && token.isExpired()) {
            actionTokens.remove(type);
            token = null;
        }
        return token != null;
    }

    @Override
    public synchronized void clear() {
        sessionTokens.clear();
        actionTokens.clear();
    }
}
