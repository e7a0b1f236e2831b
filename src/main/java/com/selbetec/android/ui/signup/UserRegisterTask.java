/*
 * Sends one sessionless registration request built from the constructor's details and the app id,
 * then turns the outcome into exactly one listener call on the main thread. A thrown
 * MediaFireException, a null response, an API error and success are checked in that order.
 */
package com.selbetec.android.ui.signup;

import android.os.AsyncTask;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.api_responses.user.UserRegisterResponse;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireClient;
import com.selbetec.sdk.MediaFireException;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a new account without a session and reports the outcome on the main thread; on
 * success the email and password go back with the response so the caller can log in with them.
 */
class UserRegisterTask extends AsyncTask<Void, Void, UserRegisterResponse> {

    interface Listener {
        void onUserRegisterStarted();

        void onUserRegisterApiError(String message, int code);

        void onUserRegisterFailed();

        void onUserRegisterFinished(UserRegisterResponse response, String email, String password);

        void onUserRegisterSDKError(MediaFireException e);
    }

    private final MediaFireClient client;
    private final String email;
    private final String password;
    private final String firstName;
    private final String lastName;
    private final Listener listener;
    /**
     * Set only when the request throws; onPostExecute checks it before the response.
     */
    private MediaFireException exception;

    UserRegisterTask(MediaFireClient client, String email, String password, String firstName,
                     String lastName, Listener listener) {
        this.client = client;
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onUserRegisterStarted();
    }

    @Override
    protected UserRegisterResponse doInBackground(Void... params) {
        Map<String, Object> query = new HashMap<>();
        // The application id comes from the app; the other four values come from the constructor.
        query.put("application_id", MediaFireApp.getApiAppId());
        query.put("email", email);
        query.put("password", password);
        query.put("first_name", firstName);
        query.put("last_name", lastName);
        try {
            return client.noAuthRequest(new MFApiRequest("/user/register.php", query, null, null),
                    UserRegisterResponse.class);
        } catch (MediaFireException e) {
            // The exception is kept and null is returned, so onPostExecute reports it as an SDK
            // error rather than as a failure.
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserRegisterResponse response) {
        if (exception != null) {
            listener.onUserRegisterSDKError(exception);
        } else if (response == null) {
            listener.onUserRegisterFailed();
        } else if (response.hasError()) {
            // Passes the server's message and numeric error code.
            listener.onUserRegisterApiError(response.getMessage(), response.getError());
        } else {
            listener.onUserRegisterFinished(response, email, password);
        }
    }
}
