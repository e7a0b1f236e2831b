/*
 * Runs one sessionless system info request on a background thread and reports through a Listener
 * on the main thread. A started callback comes first, then either the response or the caught
 * MediaFireException. The caller supplies the client and the query parameters.
 */
package com.selbetec.android.ui.signup;

import android.os.AsyncTask;

import com.selbetec.android.api_responses.system.SystemGetInfoResponse;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireClient;
import com.selbetec.sdk.MediaFireException;

import java.util.Map;

/**
 * Fetches the service's system info (which carries the terms of service) without a session.
 */
class SystemGetInfoTask extends AsyncTask<Void, Void, SystemGetInfoResponse> {

    interface Listener {
        void onSystemGetInfoTaskStarted();

        void onSystemGetInfoTaskFinished(SystemGetInfoResponse response);

        void onNoAuthRequestFinishedWithException(MediaFireException e);
    }

    private final MediaFireClient client;
    private final Map<String, Object> queryParams;
    private final Listener listener;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * the main thread sees the value.
     */
    private MediaFireException exception;

    SystemGetInfoTask(MediaFireClient client, Map<String, Object> queryParams, Listener listener) {
        this.client = client;
        this.queryParams = queryParams;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onSystemGetInfoTaskStarted();
    }

    @Override
    protected SystemGetInfoResponse doInBackground(Void... params) {
        try {
            return client.noAuthRequest(new MFApiRequest("/system/get_info.php", queryParams, null, null),
                    SystemGetInfoResponse.class);
        } catch (MediaFireException e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(SystemGetInfoResponse response) {
        if (exception != null) {
            listener.onNoAuthRequestFinishedWithException(exception);
        } else {
            // The response is passed on without checking hasError, so the listener must check for
            // an API error itself.
            listener.onSystemGetInfoTaskFinished(response);
        }
    }
}
