/*
 * Asks for one link type of a file with a single session request. onPreExecute announces the start
 * on the main thread. doInBackground builds the query from the file's content key and the link
 * type's wire value, and stores any SDK exception in a field instead of throwing. onPostExecute
 * then checks, in order, the exception, a null response, an API error and an empty link list
 * before reporting success.
 */
package com.selbetec.android.ui.main;

import android.os.AsyncTask;

import com.selbetec.android.api_responses.file.FileGetLinksResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets one kind of link for a file in the background and reports the outcome to the listener on
 * the main thread: the response, the API error, the SDK exception, or a failure when no links
 * came back.
 */
public class FileGetLinksTask extends AsyncTask<Void, Void, FileGetLinksResponse> {
    private static final String TAG = FileGetLinksTask.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String PATH_FILE_GET_LINKS = "/file/get_links.php";
    private static final String QUERY_PARAM_QUICK_KEY = "quick_key";
    private static final String QUERY_PARAM_LINK_TYPE = "link_type";

    public enum LinkType {
        /**
         * value is the string sent as link_type; the log line shows the enum's name instead.
         */
        DIRECT_DOWNLOAD("direct_download");

        private final String value;

        LinkType(String value) {
            this.value = value;
        }
    }

    public interface Listener {
        void onFileGetLinksTaskStarted();

        void onFileGetLinksTaskFinished(FileGetLinksResponse response);

        void onFileGetLinksSDKException(MediaFireException exception);

        void onFileGetLinksFailed();

        void onFileGetLinksApiError(String apiResult, int apiResultError);
    }

    private final MediaFireApiClient restClient;
    private final AccountFile file;
    private final Listener listener;
    private final LinkType linkType;

    /**
     * Written on the background thread and read in onPostExecute; AsyncTask runs those in
     * sequence, so the field needs no extra locking.
     */
    private MediaFireException exception;

    public FileGetLinksTask(MediaFireApiClient restClient, AccountFile file, Listener listener, LinkType linkType) {
        this.restClient = restClient;
        this.file = file;
        this.listener = listener;
        this.linkType = linkType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onFileGetLinksTaskStarted();
    }

    @Override
    protected FileGetLinksResponse doInBackground(Void... params) {
        logger.verbose("doInBackground() file: " + file.getContentKey() + ", link type: " + linkType);
        Map<String, Object> queryParams = new HashMap<>();
        // The file's content key goes out as the quick_key parameter.
        queryParams.put(QUERY_PARAM_QUICK_KEY, file.getContentKey());
        queryParams.put(QUERY_PARAM_LINK_TYPE, linkType.value);
        MediaFireApiRequest request = new MFApiRequest(PATH_FILE_GET_LINKS, queryParams, null, null);
        try {
            return restClient.sessionRequest(request, FileGetLinksResponse.class);
        } catch (MediaFireException e) {
            exception = e;
            // Null alone does not mean this path; onPostExecute checks exception first, so the SDK
            // error takes priority over the generic failure.
            return null;
        }
    }

    @Override
    protected void onPostExecute(FileGetLinksResponse response) {
        super.onPostExecute(response);
        if (exception != null) {
            listener.onFileGetLinksSDKException(exception);
        } else if (response == null) {
            listener.onFileGetLinksFailed();
        } else if (response.hasError()) {
            listener.onFileGetLinksApiError(response.getResult(), response.getError());
        } else if (response.getLinks() == null || response.getLinks().length == 0) {
            listener.onFileGetLinksFailed();
        } else {
            listener.onFileGetLinksTaskFinished(response);
        }
    }
}
