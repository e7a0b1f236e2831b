/*
 * Builds a request for the user get_info path from the caller's query map and sends it as a
 * session request on a background thread, keeping any SDK exception in a field. onPostExecute then
 * picks the listener calls on the main thread. The exception is checked first, since a thrown
 * request also returns null.
 */
package com.selbetec.android.ui;

import android.os.AsyncTask;

import com.selbetec.android.api_responses.user.UserGetInfoResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.util.Map;

/**
 * Loads the signed-in user's account info (name, e-mail, storage) with a session request. An SDK
 * exception reaches the listener alone; every other outcome ends with onUserGetInfoTaskFinished,
 * after onUserGetInfoTaskFailed (no response) or onUserGetInfoTaskApiError (an error response).
 */
public class UserGetInfoTask extends AsyncTask<Void, Void, UserGetInfoResponse> {
    private static final String TAG = UserGetInfoTask.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String PATH_USER_GET_INFO = "/user/get_info.php";

    private final MediaFireApiClient restClient;
    /**
     * Passed to the request as given; the task adds no parameters and checks none.
     */
    private final Map<String, Object> query;
    private final Listener listener;

    /**
     * Set only in doInBackground; AsyncTask makes it visible to onPostExecute on the main thread.
     */
    private MediaFireException exception;

    public UserGetInfoTask(MediaFireApiClient restClient, Map<String, Object> query, Listener listener) {
        this.restClient = restClient;
        this.query = query;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onUserGetInfoTaskStarted();
    }

    @Override
    protected UserGetInfoResponse doInBackground(Void... params) {
        logger.verbose("doInBackground()");
        MediaFireApiRequest request = new MFApiRequest(PATH_USER_GET_INFO, query, null, null);
        try {
            return restClient.sessionRequest(request, UserGetInfoResponse.class);
        } catch (MediaFireException e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserGetInfoResponse response) {
        super.onPostExecute(response);
        if (exception != null) {
            listener.onSessionRequestFinishedWithException(exception);
            return;
        }

        if (response == null) {
            listener.onUserGetInfoTaskFailed();
        } else if (response.hasError()) {
            listener.onUserGetInfoTaskApiError(response.getMessage(), response.getError());
        }
        // Reached in every case without an exception. A null response gives
        // onUserGetInfoTaskFailed, then onUserGetInfoTaskFinished(null). An error response gives
        // onUserGetInfoTaskApiError, then Finished with that response. A success gives Finished
        // alone. Implementations of Finished must therefore accept null.
        listener.onUserGetInfoTaskFinished(response);
    }

    public interface Listener {
        void onUserGetInfoTaskStarted();

        void onUserGetInfoTaskApiError(String message, int error);

        void onUserGetInfoTaskFailed();

        void onUserGetInfoTaskFinished(UserGetInfoResponse response);

        void onSessionRequestFinishedWithException(MediaFireException e);
    }
}
