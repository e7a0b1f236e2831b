/*
 * Names the uris and columns of the auth table that both token classes share: the base uri with
 * session and action sub-uris built from it, the column names, and the two auth_type values that
 * split the rows.
 */
package com.selbetec.android.provider.account;

import android.net.Uri;

/**
 * Session and action tokens, both rows of the "auth" table told apart by auth_type (100 session,
 * 200 action). An action token keeps its value in session_token and its kind in type (1 image,
 * 2 upload).
 */
public final class AuthContract {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.selbetec.android.provider.account/auth");

    /**
     * Holds the token value for both kinds of row, since AuthActionToken reads and writes its
     * value here too.
     */
    public static final String SESSION_TOKEN = "session_token";
    public static final String SECRET_KEY = "secret_key";
    public static final String TIME = "time";
    /**
     * Used only by action rows; session rows use secret_key and time instead.
     */
    public static final String TYPE = "type";
    public static final String LIFESPAN = "lifespan";
    public static final String REQUEST_TIME = "request_time";
    public static final String AUTH_TYPE = "auth_type";

    /**
     * Written into auth_type by the getContentValues of each token class.
     */
    public static final int AUTH_TYPE_SESSION_TOKEN = 100;
    public static final int AUTH_TYPE_ACTION_TOKEN = 200;

    private AuthContract() {}

    public static final class SessionToken {
        public static final Uri CONTENT_URI = AuthContract.CONTENT_URI.buildUpon()
                .appendPath("session")
                .build();

        private SessionToken() {}
    }

    public static final class ActionToken {
        public static final Uri CONTENT_URI = AuthContract.CONTENT_URI.buildUpon()
                .appendPath("action")
                .build();

        private ActionToken() {}
    }
}
