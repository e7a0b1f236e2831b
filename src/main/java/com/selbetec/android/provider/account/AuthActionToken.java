/*
 * Moves action tokens between the SDK token type and rows of the auth table. The Cursor
 * constructor reads a row, create adapts any SDK token, and getContentValues writes the row back
 * with auth_type 200, which keeps it apart from session rows in the same table.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbetec.sdk.MediaFireActionToken;

/**
 * An action token as a row of the auth table (auth_type 200): its value in session_token, its
 * kind in type (1 image, 2 upload), lifespan in minutes and request time in milliseconds.
 */
public class AuthActionToken extends MediaFireActionToken {

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent. The query
     * must therefore project session_token, type, lifespan and request_time, and the cursor must
     * sit on a row.
     */
    public AuthActionToken(Cursor cursor) {
        super(cursor.getString(cursor.getColumnIndexOrThrow(AuthContract.SESSION_TOKEN)),
                cursor.getInt(cursor.getColumnIndexOrThrow(AuthContract.TYPE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(AuthContract.LIFESPAN)),
                cursor.getLong(cursor.getColumnIndexOrThrow(AuthContract.REQUEST_TIME)));
    }

    private AuthActionToken(String token, int type, int lifespan, long requestTime) {
        super(token, type, lifespan, requestTime);
    }

    /**
     * An instance that is already this class is returned as is; any other is copied field by
     * field, so the result can always give ContentValues.
     */
    public static AuthActionToken create(MediaFireActionToken token) {
        if (token instanceof AuthActionToken) {
            return (AuthActionToken) token;
        }
        return new AuthActionToken(token.getSessionToken(), token.getType(), token.getLifespan(), token.getRequestTime());
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Written with every row so a query can tell action tokens from session tokens.
        values.put(AuthContract.AUTH_TYPE, AuthContract.AUTH_TYPE_ACTION_TOKEN);
        values.put(AuthContract.SESSION_TOKEN, getSessionToken());
        values.put(AuthContract.TYPE, getType());
        values.put(AuthContract.LIFESPAN, getLifespan());
        values.put(AuthContract.REQUEST_TIME, getRequestTime());
        return values;
    }
}
