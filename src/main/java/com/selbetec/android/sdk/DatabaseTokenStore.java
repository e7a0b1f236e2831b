/*
 * Persists SDK session and action tokens through the Android ContentResolver, using the account
 * provider's session-token and action-token URIs, so the tokens outlive the process. Session
 * tokens form a pool: store inserts rows and getSessionTokenV2 reads one row and then deletes it.
 * Action tokens are read without being removed. The availability checks instead delete the first
 * stored token of a type once its lifespan has run out. Three monitor objects make each kind's
 * read-check-delete sequence atomic within this object, and clear takes all three in a fixed order
 * before wiping the provider.
 */
package com.selbetec.android.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AuthActionToken;
import com.selbetec.android.provider.account.AuthContract;
import com.selbetec.android.provider.account.AuthSessionToken;
import com.selbetec.android.utils.CursorUtil;
import com.selbetec.sdk.MediaFireActionToken;
import com.selbetec.sdk.MediaFireException;
import com.selbetec.sdk.MediaFireSessionStore;
import com.selbetec.sdk.MediaFireSessionToken;

public class DatabaseTokenStore implements MediaFireSessionStore {
    private static final String TAG = DatabaseTokenStore.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);
    /**
     * Taken once from the constructor's context. Every query, insert and delete below goes through
     * it.
     */
    private final ContentResolver contentResolver;

    /**
     * Guards the session-token pool so that two callers in this object cannot both read the same
     * first row before either deletes it.
     */
    private final Object sessionTokenLock = new Object();
    /**
     * Each action-token type has its own lock, so image and upload checks can run at the same time
     * while each type's read-check-delete stays atomic.
     */
    private final Object uploadActionTokenLock = new Object();
    private final Object imageActionTokenLock = new Object();

    public DatabaseTokenStore(Context context) {
        contentResolver = context.getContentResolver();
    }

    private ContentResolver getContentResolver() {
        return contentResolver;
    }

    // session tokens are taken from the pool: the returned token is removed from the database
    @Override
    public MediaFireSessionToken getSessionTokenV2() {
        logger.verbose("getSessionTokenV2()");
        synchronized (sessionTokenLock) {
            Cursor cursor = getContentResolver().query(AuthContract.SessionToken.CONTENT_URI, null, null, null, null);

            AuthSessionToken token = null;

            // On an empty table moveToFirst is false, so token stays null, nothing is deleted and
            // the caller gets null.
            if(cursor != null && cursor.moveToFirst()) {
                token = new AuthSessionToken(cursor);
            }

            // The cursor is closed on both paths, whether or not a row was found, before any
            // delete runs.
            CursorUtil.closeCursor(cursor);

            if(token != null) {
                logger.verbose("got token");

                // The delete matches on the token string, so every row holding that same token
                // value is removed, not only the one that was read.
                String where = "session_token = ?";
                String[] args = { token.getSessionToken() };
                getContentResolver().delete(AuthContract.SessionToken.CONTENT_URI, where, args);
            }

            return token;
        }
    }

    @Override
    public boolean store(MediaFireSessionToken sessionToken) {
        logger.verbose("store()");

        AuthSessionToken token = AuthSessionToken.create(sessionToken);

        logger.verbose("storing token");

        // Runs without sessionTokenLock. Returns true only when the provider hands back a non-null
        // URI for the new row.
        return getContentResolver().insert(AuthContract.SessionToken.CONTENT_URI, token.getContentValues()) != null;
    }

    @Override
    public int getSessionTokenV2Count() {
        logger.verbose("getSessionTokenV2Count()");
        synchronized (sessionTokenLock) {
            String where = "auth_type = ?";
            // Only rows whose auth_type equals the session-token constant are counted.
            String[] args = { String.valueOf(AuthContract.AUTH_TYPE_SESSION_TOKEN) };
            Cursor cursor = getContentResolver().query(AuthContract.SessionToken.CONTENT_URI, null, where, args, null);

            int count = 0;
            // moveToFirst only confirms that at least one row exists, and getCount then gives the
            // whole result size. For example, three pooled session tokens give 3, and an empty
            // result leaves count at 0.
            if(cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }

            CursorUtil.closeCursor(cursor);

            return count;
        }
    }

    @Override
    public boolean isSessionTokenV2Available() {
        logger.verbose("isSessionTokenV2Available()");
        synchronized (sessionTokenLock) {
            String where = "auth_type = ?";
            String[] args = { String.valueOf(AuthContract.AUTH_TYPE_SESSION_TOKEN) };
            Cursor cursor = getContentResolver().query(AuthContract.SessionToken.CONTENT_URI, null, where, args, null);

            int count = 0;
            if(cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }

            CursorUtil.closeCursor(cursor);

            // Runs the same filtered query as the count method, so availability is just a count
            // above zero.
            return (count > 0);
        }
    }

    // type 1 is the image token, type 2 the upload token
    @Override
    public MediaFireActionToken getActionToken(int type) throws MediaFireException {
        logger.verbose("getActionToken()");
        // Any type other than 1 or 2 yields null without touching the provider.
        if(type == 1) {
            return getImageToken();
        } else if(type == 2) {
            return getUploadToken();
        }

        return  null;
    }

    /**
     * Returns the first image-type row as it is, with no expiry check and no delete, so repeated
     * calls can return the same token. Expiry is checked only in isImageTokenAvailable.
     */
    private MediaFireActionToken getImageToken() {
        logger.verbose("getImageToken()");

        synchronized (imageActionTokenLock) {
            String where = "type = ?";
            String[] args = {String.valueOf(1)};
            Cursor cursor = getContentResolver().query(AuthContract.ActionToken.CONTENT_URI, null, where, args, null);

            AuthActionToken token = null;

            if (cursor != null && cursor.moveToFirst()) {
                token = new AuthActionToken(cursor);
            }

            CursorUtil.closeCursor(cursor);

            logger.verbose("got token with type " + (token == null ? null : token.getType()));

            return token;
        }
    }

    /**
     * Same as getImageToken, but for type 2 and under the upload lock.
     */
    private MediaFireActionToken getUploadToken() {
        logger.verbose("getUploadToken()");

        synchronized (uploadActionTokenLock) {
            String where = "type = ?";
            String[] args = {String.valueOf(2)};
            Cursor cursor = getContentResolver().query(AuthContract.ActionToken.CONTENT_URI, null, where, args, null);

            AuthActionToken token = null;

            if (cursor != null && cursor.moveToFirst()) {
                token = new AuthActionToken(cursor);
            }

            CursorUtil.closeCursor(cursor);

            logger.verbose("got token with type " + (token == null ? null : token.getType()));

            return token;
        }
    }

    @Override
    public boolean store(MediaFireActionToken actionToken) {
        logger.verbose("store() " + actionToken);
        // The type set by AuthActionToken.create is the value that the later type = ? queries
        // match on.
        AuthActionToken token = AuthActionToken.create(actionToken);

        logger.verbose("storing token with type " + token.getType());

        return getContentResolver().insert(AuthContract.ActionToken.CONTENT_URI, token.getContentValues()) != null;
    }

    @Override
    public boolean isActionTokenAvailable(int type) {
        logger.verbose("isActionTokenAvailable()");
        // Unknown types report false without querying.
        if(type == 1) {
            return isImageTokenAvailable();
        } else if(type == 2) {
            return isUploadTokenAvailable();
        }

        return false;
    }

    /**
     * Reads the image-type rows, checks the first one for expiry and deletes it if it has expired.
     * Returns true only when rows exist and that first row is still live.
     */
    private boolean isImageTokenAvailable() {
        logger.verbose("isImageTokenAvailable()");
        synchronized (imageActionTokenLock) {
            String where = "type = ?";
            String[] args = {String.valueOf(1)};
            Cursor cursor = getContentResolver().query(AuthContract.ActionToken.CONTENT_URI, null, where, args, null);

            int count = 0;

            AuthActionToken token = null;

            if (cursor != null && cursor.moveToFirst()) {
                token = new AuthActionToken(cursor);
                // count covers every image row, but only the first row is checked for expiry. If
                // that row has expired, the method returns false even when later rows exist, and
                // the next call queries again.
                count = cursor.getCount();
            }

            CursorUtil.closeCursor(cursor);

            boolean isExpired = false;

            if (token != null) {
                // Lifespan is in minutes. A lifespan of 10 gives 10 * 60 * 1000 = 600000 ms. With
                // a request time of 1000000 ms the token expires at 1600000 ms, and it counts as
                // expired from that instant on, because the check uses >=.
                int lifeSpanInMilliseconds = token.getLifespan() * 60 * 1000;//lifespan in minutes
                long creationTimeInMilliseconds = token.getRequestTime();//request time in milliseconds
                long expirationTimeInMilliseconds = creationTimeInMilliseconds + lifeSpanInMilliseconds;
                if (System.currentTimeMillis() >= expirationTimeInMilliseconds) {
                    isExpired = true;
                }
            }

            if (isExpired) {
                // Matching both the session token and the type removes only this expired row's
                // type, leaving rows of the other type that share the token string.
                String delWhere = "session_token = ? AND type = ?";
                String[] delArgs = {token.getSessionToken(), String.valueOf(token.getType())};
                getContentResolver().delete(AuthContract.ActionToken.CONTENT_URI, delWhere, delArgs);
            }

            return (count > 0) && !isExpired;
        }
    }

    /**
     * The same check-and-purge as isImageTokenAvailable, but for type 2 and under the upload lock.
     */
    private boolean isUploadTokenAvailable() {
        logger.verbose("isUploadTokenAvailable()");
        synchronized (uploadActionTokenLock) {
            String where = "type = ?";
            String[] args = {String.valueOf(2)};
            Cursor cursor = getContentResolver().query(AuthContract.ActionToken.CONTENT_URI, null, where, args, null);

            int count = 0;

            AuthActionToken token = null;

            if (cursor != null && cursor.moveToFirst()) {
                token = new AuthActionToken(cursor);
                count = cursor.getCount();
            }

            CursorUtil.closeCursor(cursor);

            boolean isExpired = false;
            if (token != null) {
                int lifeSpanInMilliseconds = token.getLifespan() * 60 * 1000;//lifespan in minutes
                long creationTimeInMilliseconds = token.getRequestTime();//request time in milliseconds
                long expirationTimeInMilliseconds = creationTimeInMilliseconds + lifeSpanInMilliseconds;
                if (System.currentTimeMillis() >= expirationTimeInMilliseconds) {
                    isExpired = true;
                }
            }

            if (isExpired) {
                String delWhere = "session_token = ? AND type = ?";
                String[] delArgs = {token.getSessionToken(), String.valueOf(token.getType())};
                getContentResolver().delete(AuthContract.ActionToken.CONTENT_URI, delWhere, delArgs);
            }


            return (count > 0) && !isExpired;
        }
    }

    @Override
    public void clear() {
        logger.verbose("clear()");
        // The locks nest in the order session, image, upload. Any other code that takes more than
        // one of them must use the same order to avoid deadlock.
        synchronized (sessionTokenLock) {
            synchronized (imageActionTokenLock) {
                synchronized (uploadActionTokenLock) {
                    // The always-true selection "1" on the base AuthContract URI asks the provider
                    // to delete every row, clearing session and action tokens together.
                    getContentResolver().delete(AuthContract.CONTENT_URI, "1", null);
                }
            }
        }
    }
}
