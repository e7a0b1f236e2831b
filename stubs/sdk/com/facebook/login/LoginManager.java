/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt). A sign-in takes
 * its access token from the System property com.facebook.stub.access_token and comes back, like
 * the real one, as an activity result to the fragment that asked; the fragment hands it to its
 * CallbackManager, which calls the callback registered here. No token set: the sign-in is
 * cancelled.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final String PROPERTY_ACCESS_TOKEN = "com.facebook.stub.access_token";
    static final int REQUEST_CODE_LOGIN = 0xface;
    private static final String EXTRA_ACCESS_TOKEN = "com.facebook.stub.ACCESS_TOKEN";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Clears only the token; the SDK's also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((ResultCallbackManager) callbackManager).callback = callback;
    }

    /**
     * The permissions are ignored and no sign-in screen opens, unlike the SDK.
     */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final String token = System.getProperty(PROPERTY_ACCESS_TOKEN);
        final Intent data = new Intent().putExtra(EXTRA_ACCESS_TOKEN, token);
        final int resultCode = TextUtils.isEmpty(token) ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        // the sign-in screen finishes later, on the main thread, as an activity result would
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(REQUEST_CODE_LOGIN, resultCode, data);
            }
        });
    }

    public static class ResultCallbackManager implements CallbackManager {
        private FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE_LOGIN || callback == null) {
                return false;
            }
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            } else {
                // Never calls onError, which the SDK uses for a failed sign-in.
                callback.onCancel();
            }
            return true;
        }
    }
}
