/*
 * Runs client.authenticationRequest on a background thread and keeps any SDK exception in a field
 * instead of throwing it. onPreExecute and onPostExecute run on the main thread around it, so the
 * listener hears of the start first and of exactly one outcome last. The task holds no credentials
 * of its own.
 */
package com.selbetec.android.ui;

import android.os.AsyncTask;

import com.selbetec.android.api_responses.user.UserGetSessionTokenResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.sdk.MediaFireClient;
import com.selbetec.sdk.MediaFireException;

/**
 * Logs in with the credentials held in the client's credential store and reports the outcome to
 * the listener on the main thread: an SDK exception, an API error, no response at all (failure),
 * or the session token response.
 */
public class UserAuthenticationTask extends AsyncTask<Void, Void, UserGetSessionTokenResponse> {
    private static final String TAG = UserAuthenticationTask.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private final MediaFireClient client;
    private final Listener listener;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible to
     * the main thread.
     */
    private MediaFireException exception;

    public interface Listener {
        void onUserAuthenticationStarted();

        void onUserAuthenticationFailure();

        void onUserAuthenticationException(MediaFireException e);

        void onUserAuthenticationApiError(String message, int code);

        void onUserAuthenticationSuccessful(UserGetSessionTokenResponse response);
    }

    public UserAuthenticationTask(MediaFireClient client, Listener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onUserAuthenticationStarted();
    }

    @Override
    protected UserGetSessionTokenResponse doInBackground(Void... params) {
        logger.verbose("doInBackground()");
        try {
            return client.authenticationRequest(UserGetSessionTokenResponse.class);
        } catch (MediaFireException e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserGetSessionTokenResponse response) {
        // The exception is checked first because a thrown request also returns null, which would
        // otherwise be reported as a plain failure.
        if (exception != null) {
            listener.onUserAuthenticationException(exception);
        } else if (response == null) {
            listener.onUserAuthenticationFailure();
        } else if (response.hasError()) {
            // A response flagged with an error goes to the listener with its message and code, not
            // as a success.
            listener.onUserAuthenticationApiError(response.getMessage(), response.getError());
        } else {
            listener.onUserAuthenticationSuccessful(response);
        }
    }
}
