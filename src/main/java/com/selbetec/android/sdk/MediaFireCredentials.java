/*
 * Keeps a single set of login credentials in an ObscuredSharedPreferences file named "Pool",
 * opened in private mode. Every setter wipes the whole file before writing, so at most one login
 * type and its fields are present at a time. The stored type integer decides which getter returns
 * a value. Getters for any other type return null, and an empty file reads as type 0.
 */
package com.selbetec.android.sdk;

import android.content.Context;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.shared_preferences.ObscuredSharedPreferences;
import com.selbetec.sdk.MediaFireCredentialsStore;

public class MediaFireCredentials implements MediaFireCredentialsStore {
    private static final String TAG = MediaFireCredentials.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * This login-type int selects which of the key groups below holds the current credentials.
     */
    private static final String KEY_LOGIN_TYPE = "com.selbetec.android.keys.Credentials.LOGIN_TYPE";

    private static final String KEY_EMAIL = "com.selbetec.android.keys.Credentials.EMAIL";
    private static final String KEY_EKEY = "com.selbetec.android.keys.Credentials.EKEY";
    /**
     * Shared by email and ekey logins to hold the password.
     */
    private static final String KEY_PASSWORD = "com.selbetec.android.keys.Credentials.PASSWORD";

    private static final String KEY_FACEBOOK_ACCESS_TOKEN = "com.selbetec.android.keys.Credentials.FACEBOOK_ACCESS_TOKEN";

    private static final String KEY_TWITTER_TOKEN_SECRET = "com.selbetec.android.keys.Credentials.TWITTER_TOKEN_SECRET";
    private static final String KEY_TWITTER_OAUTH_TOKEN = "com.selbetec.android.keys.Credentials.TWITTER_OAUTH_TOKEN";


    private final ObscuredSharedPreferences store;

    public MediaFireCredentials(Context context) {
        // Opened once per instance. All reads and writes below go through this handle.
        store = ObscuredSharedPreferences.getPrefs(context, "Pool", Context.MODE_PRIVATE);
    }

    @Override
    public void clear() {
        logger.info("clearing credentials");

        // Removes every key, including the login type, so getTypeStored falls back to 0
        // afterwards.
        store.edit().clear().commit();
    }

    // login types: 0 none, 1 email, 2 ekey, 3 facebook, 4 twitter
    @Override
    public void setEmail(EmailCredentials email) {
        // Clearing first removes the fields of any earlier login type, such as a stored Facebook
        // token, so they cannot remain next to the email.
        clear();
        logger.info("storing email credentials: " + email);
        store.edit()
                .putInt(KEY_LOGIN_TYPE, TYPE_EMAIL)
                .putString(KEY_EMAIL, email.getEmail())
                .putString(KEY_PASSWORD, email.getPassword())
                .commit();
    }

    @Override
    public void setEkey(EkeyCredentials ekey) {
        // Follows the same clear-then-write sequence as setEmail, with the ekey in place of the
        // email.
        clear();
        logger.info("storing ekey credentials: " + ekey);
        store.edit()
                .putInt(KEY_LOGIN_TYPE, TYPE_EKEY)
                .putString(KEY_EKEY, ekey.getEkey())
                .putString(KEY_PASSWORD, ekey.getPassword())
                .commit();
    }

    @Override
    public void setFacebook(FacebookCredentials facebook) {
        // After clearing, only the type and the access token are written.
        clear();
        logger.info("storing fb credentials: " + facebook);
        store.edit()
                .putInt(KEY_LOGIN_TYPE, TYPE_FACEBOOK)
                .putString(KEY_FACEBOOK_ACCESS_TOKEN, facebook.getFacebookAccessToken())
                .commit();
    }

    @Override
    public void setTwitter(TwitterCredentials twitter) {
        // After clearing, the type, the token secret and the oauth token are written.
        clear();
        logger.info("storing twitter credentials: " + twitter);
        store.edit()
                .putInt(KEY_LOGIN_TYPE, TYPE_TWITTER)
                .putString(KEY_TWITTER_TOKEN_SECRET, twitter.getTwitterOauthTokenSecret())
                .putString(KEY_TWITTER_OAUTH_TOKEN, twitter.getTwitterOauthToken())
                .commit();
    }

    @Override
    public int getTypeStored() {
        // Returns 0 when nothing has been stored or after clear.
        return store.getInt(KEY_LOGIN_TYPE, 0);
    }

    @Override
    public EmailCredentials getEmailCredentials() {
        // A type that is absent or different yields null, so fields left over under another type
        // are never read.
        if(store.getInt(KEY_LOGIN_TYPE, 0) == TYPE_EMAIL) {
            return new EmailCredentials(store.getString(KEY_EMAIL, null), store.getString(KEY_PASSWORD, null));
        }
        return null;
    }

    @Override
    public EkeyCredentials getEkeyCredentials() {
        if(store.getInt(KEY_LOGIN_TYPE, 0) == TYPE_EKEY) {
            return new EkeyCredentials(store.getString(KEY_EKEY, null), store.getString(KEY_PASSWORD, null));
        }
        return null;
    }

    @Override
    public FacebookCredentials getFacebookCredentials() {
        if(store.getInt(KEY_LOGIN_TYPE, 0) == TYPE_FACEBOOK) {
            return new FacebookCredentials(store.getString(KEY_FACEBOOK_ACCESS_TOKEN, null));
        }
        return null;
    }

    @Override
    public TwitterCredentials getTwitterCredentials() {
        if(store.getInt(KEY_LOGIN_TYPE, 0) == TYPE_TWITTER) {
            // The constructor takes the oauth token first and the secret second, the reverse of
            // the order in which setTwitter writes them.
            return new TwitterCredentials(store.getString(KEY_TWITTER_OAUTH_TOKEN, null),
                    store.getString(KEY_TWITTER_TOKEN_SECRET, null));
        }
        return null;
    }
}
