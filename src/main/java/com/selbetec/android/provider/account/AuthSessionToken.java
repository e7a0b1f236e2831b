/*
 * Converts session tokens between the SDK type and rows of the auth table, the same way
 * AuthActionToken does for action tokens: it reads from a Cursor, adapts with create, and writes
 * back with getContentValues marked auth_type 100.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbetec.sdk.MediaFireSessionToken;

/**
 * A session token as a row of the auth table (auth_type 100).
 */
public class AuthSessionToken extends MediaFireSessionToken {

    /**
     * Needs session_token, secret_key and time in the projection, or getColumnIndexOrThrow throws
     * IllegalArgumentException; the secret key is read as a long.
     */
    public AuthSessionToken(Cursor cursor) {
        super(cursor.getString(cursor.getColumnIndexOrThrow(AuthContract.SESSION_TOKEN)),
                cursor.getLong(cursor.getColumnIndexOrThrow(AuthContract.SECRET_KEY)),
                cursor.getString(cursor.getColumnIndexOrThrow(AuthContract.TIME)));
    }

    private AuthSessionToken(String sessionToken, long secretKey, String time) {
        super(sessionToken, secretKey, time);
    }

    /**
     * Returns the same object when it is already this class; otherwise its three fields are
     * copied.
     */
    public static AuthSessionToken create(MediaFireSessionToken token) {
        if (token instanceof AuthSessionToken) {
            return (AuthSessionToken) token;
        }
        return new AuthSessionToken(token.getSessionToken(), token.getSecretKey(), token.getTime());
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Marks the row as a session token so it is kept apart from action rows.
        values.put(AuthContract.AUTH_TYPE, AuthContract.AUTH_TYPE_SESSION_TOKEN);
        values.put(AuthContract.SESSION_TOKEN, getSessionToken());
        values.put(AuthContract.SECRET_KEY, getSecretKey());
        values.put(AuthContract.TIME, getTime());
        return values;
    }
}
