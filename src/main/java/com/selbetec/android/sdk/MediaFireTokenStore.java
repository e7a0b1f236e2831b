/*
 * Adds verbose logging around every operation of the SDK's MFSessionStore and delegates each call
 * unchanged. Unlike DatabaseTokenStore it holds no state of its own and takes no locks, so
 * storage, pooling, expiry and type handling are all left to the superclass.
 */
package com.selbetec.android.sdk;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.sdk.MFSessionStore;
import com.selbetec.sdk.MediaFireActionToken;
import com.selbetec.sdk.MediaFireException;
import com.selbetec.sdk.MediaFireSessionToken;

public class MediaFireTokenStore extends MFSessionStore {
    private static final String TAG = MediaFireTokenStore.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    public MediaFireTokenStore() {
        super();
    }

    @Override
    public MediaFireSessionToken getSessionTokenV2() {
        logger.verbose("getSessionTokenV2()");
        return super.getSessionTokenV2();
    }

    @Override
    public boolean store(MediaFireSessionToken mediaFireSessionToken) {
        // The whole token is logged through its toString before it is stored.
        logger.verbose("store - " + mediaFireSessionToken);
        return super.store(mediaFireSessionToken);
    }

    @Override
    public int getSessionTokenV2Count() {
        logger.verbose("getSessionTokenV2Count()");
        return super.getSessionTokenV2Count();
    }

    @Override
    public boolean isSessionTokenV2Available() {
        logger.verbose("isSessionTokenV2Available()");
        return super.isSessionTokenV2Available();
    }

    @Override
    public MediaFireActionToken getActionToken(int type) throws MediaFireException {
        // The requested type is logged before the lookup. Any exception from the superclass passes
        // through unchanged.
        logger.verbose("getActionToken - " + type);
        return super.getActionToken(type);
    }

    @Override
    public boolean store(MediaFireActionToken mediaFireActionToken) {
        logger.verbose("store - " + mediaFireActionToken);
        return super.store(mediaFireActionToken);
    }

    @Override
    public boolean isActionTokenAvailable(int type) {
        logger.verbose("isActionTokenAvailable - " + type);
        return super.isActionTokenAvailable(type);
    }

    @Override
    public void clear() {
        logger.verbose("clear");
        // Only logs, then leaves clearing entirely to the superclass.
        super.clear();
    }
}
