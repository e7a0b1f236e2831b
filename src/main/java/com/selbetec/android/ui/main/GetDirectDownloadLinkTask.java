/*
 * Runs one background request to the file-links endpoint asking for the direct download link of a
 * single account file, then reports on the main thread through a listener. Because the task's
 * result type is Void, doInBackground leaves its outcome in the url, error and errorMessage
 * fields, and onPostExecute reads them afterwards. An SDK exception becomes a fixed connection
 * message. An API error, or any number of links other than one, leaves url null, which is reported
 * as a generic error.
 */
package com.selbetec.android.ui.main;

import android.os.AsyncTask;

import com.selbetec.android.api_responses.data_models.LinkModel;
import com.selbetec.android.api_responses.file.FileGetLinksResponse;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireApiRequest;
import com.selbetec.sdk.MediaFireClient;
import com.selbetec.sdk.MediaFireException;

import java.util.HashMap;
import java.util.Map;

public class GetDirectDownloadLinkTask extends AsyncTask<Void, Void, Void> {

    private MediaFireClient client;
    private final AccountFile accountFile;
    private final Listener listener;

    /**
     * These fields are written in doInBackground and read in onPostExecute. AsyncTask runs the two
     * steps in that order, so no extra synchronization is used.
     */
    private String url = null;
    private boolean error = false;
    private String errorMessage = null;

    private static final String LINK_TYPE_DIRECT_DOWNLOAD = "direct_download";
    private static final String PARAM_QUICK_KEY = "quick_key";
    private static final String PARAM_LINK_TYPE = "link_type";
    private static final String FILE_GET_LINKS_PATH = "/file/get_links.php";

    public interface Listener {
        void onGetUrlSuccess(String downloadUrl, AccountFile accountFile);

        void onGetUrlError(String message, AccountFile accountFile);
    }

    public GetDirectDownloadLinkTask(MediaFireClient client, AccountFile accountFile, Listener listener) {
        this.client = client;
        this.accountFile = accountFile;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FileGetLinksResponse fileLinksResponse;

        // get the direct download link
        try {
            fileLinksResponse = getDirectDownloadFileLinks();
        } catch (MediaFireException e) {
            error = true;
            errorMessage = "Could not connect to MediaFire";
            return null;
        }

        // An error response does not set the error flag. It falls through with url still null and
        // ends up in the generic "Unable to get" callback.
        if (!fileLinksResponse.hasError()) {
            LinkModel[] links = fileLinksResponse.getLinks();
            // Only exactly one link is accepted. Zero or several links leave url null, the same as
            // a failure.
            if (links != null && links.length == 1) {
                url = links[0].getDirectDownloadLink();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // With a null listener the outcome is dropped without any callback.
        if (listener != null) {
            if (error) {
                listener.onGetUrlError(errorMessage, accountFile);
            } else {
                if (url != null) {
                    listener.onGetUrlSuccess(url, accountFile);
                } else {
                    listener.onGetUrlError("Unable to get Direct Download URL at this time", accountFile);
                }
            }
        }
    }

    private FileGetLinksResponse getDirectDownloadFileLinks() throws MediaFireException {
        Map<String, Object> queryParams = new HashMap<>();
        // The file's content key is sent as quick_key, and link_type narrows the response to
        // direct download links.
        queryParams.put(PARAM_QUICK_KEY, accountFile.getContentKey());
        queryParams.put(PARAM_LINK_TYPE, LINK_TYPE_DIRECT_DOWNLOAD);
        MediaFireApiRequest request = new MFApiRequest(FILE_GET_LINKS_PATH, queryParams, null, null);
        // A request failure surfaces as the SDK exception, which doInBackground turns into the
        // connection error state.
        return client.sessionRequest(request, FileGetLinksResponse.class);
    }
}
