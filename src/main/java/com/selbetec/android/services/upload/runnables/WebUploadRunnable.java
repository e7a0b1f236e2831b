/*
 * Asks the server to fetch a file from a URL into the account, then polls until that fetch ends.
 * run() gets an upload key from addWebUpload and hands it to getWebUploads, which lists web
 * uploads on each pass and follows the entry with that key. API exceptions and interruptions
 * propagate up to run(), which turns them into listener callbacks. The handle* methods may instead
 * restart the whole chain by calling run() again, as urlRetryHandler decides.
 */
package com.selbetec.android.services.upload.runnables;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.data_models.WebUploadsModel;
import com.selbetec.android.api_responses.upload.UploadAddWebUploadResponse;
import com.selbetec.android.api_responses.upload.UploadGetWebUploadsResponse;
import com.selbetec.android.provider.account.WebUpload;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.android.services.reporting.ErrorReportIntentService;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class WebUploadRunnable implements Runnable {

    private static final String PATH_ADD_WEB_UPLOAD = "/upload/add_web_upload.php";
    private static final String PATH_GET_WEB_UPLOADS = "/upload/get_web_uploads.php";

    /**
     * The loop runs while pollCount is at most 40, so up to 41 counted polls before
     * onUploadPollLimitExceeded.
     */
    private static final int MAX_POLLS = 40; // 2 minutes, waiting 3 seconds between each
    private static final int TIME_BETWEEN_POLLS_MILLIS = 3000;
    private static final int NETWORK_RETRY_COUNT = 2;
    private static final int NETWORK_RETRY_TIME_BETWEEN = 5000;

    private static final String PARAM_URL = "url";
    private static final String PARAM_FILENAME = "filename";
    private static final String PARAM_FOLDER_KEY = "folder_key";

    private static final String PARAM_UPLOAD_KEY = "upload_key";
    private static final String PARAM_ALL_WEB_UPLOADS = "all_web_uploads";

    /**
     * A status code at or above this value ends polling as finished even without a quick key.
     */
    private static final int STATUS_TO_FINISH = 98; // assume complete by default
    private static final String UTF8 = "UTF-8";

    private final MediaFireApiClient mediaFire;
    private final WebUpload upload;
    private final Listener listener;
    private final UrlRetryHandler urlRetryHandler;

    public WebUploadRunnable(MediaFireApiClient mediaFire, WebUpload upload, @NonNull Listener listener) {
        this.mediaFire = mediaFire;
        this.upload = upload;
        this.listener = listener;
        urlRetryHandler = new UrlRetryHandler();
    }

    /**
     * Does nothing, with no callback, when upload is null; a false first network check likewise
     * ends the run quietly.
     */
    @Override
    public void run() {
        try {
            if (upload != null) {
                listener.onUploadStarted(upload);
                if (listener.onNetworkCheck(upload, 0, 0)){
                    String uploadKey = addWebUpload();
                    if (!TextUtils.isEmpty(uploadKey)) {
                        getWebUploads(uploadKey);
                    }
                }
            }
        } catch (MediaFireException e) {
            handleUploadFailed(upload, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, then reports the failure.
            Thread.currentThread().interrupt();
            listener.onUploadFailed(upload, e);
        }
    }

    /**
     * Returns the server's upload key, or null after an error response or an empty key; by then
     * the listener has been told or run() has restarted, so run() polls only on a non-empty key. A
     * missing file name becomes web_upload_ followed by the current time in milliseconds, and the
     * name is URL-encoded as UTF-8.
     */
    public String addWebUpload() throws MediaFireException {
        String uploadKey = null;
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(PARAM_URL, upload.getUrl());
        try {
            if (upload.getFileName() == null) {
                params.put(PARAM_FILENAME, URLEncoder.encode("web_upload_" + System.currentTimeMillis(), UTF8));
            } else {
                params.put(PARAM_FILENAME, URLEncoder.encode(upload.getFileName(), UTF8));
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding is unavailable, an error report is sent and the unencoded name is
            // used.
            ErrorReportIntentService.sendErrorReport(MediaFireApp.getContext(), ErrorReportIntentService.ErrorClass.UPLOAD, ErrorReportIntentService.ErrorNumber.UNSUPPORTED_ENCODING_EXCEPTION, e.getMessage(), Arrays.deepToString(e.getStackTrace()));
            params.put(PARAM_FILENAME, upload.getFileName());
        }
        if (!TextUtils.isEmpty(upload.getFolderKey())) {
            params.put(PARAM_FOLDER_KEY, upload.getFolderKey());
        }
        MFApiRequest request = new MFApiRequest(PATH_ADD_WEB_UPLOAD, params, null, null);
        request.setBasePath(urlRetryHandler.getBaseUploadUrl());
        UploadAddWebUploadResponse response = mediaFire.sessionRequest(request, UploadAddWebUploadResponse.class);
        if (response.hasError()) {
            handleApiException(upload, response);
        } else {
            if (TextUtils.isEmpty(response.getUploadKey())) {
                listener.onUploadFailedNoUploadKey(upload);
            } else {
                uploadKey = response.getUploadKey();
            }
        }
        return uploadKey;
    }

    /**
     * A non-empty quick key and file name, or a status code of at least STATUS_TO_FINISH, ends
     * with onUploadFinished. A non-zero error status goes to handleUploadFailed, and any other
     * state is reported through onUploadPolling. A list without the key is neither reported nor
     * treated as an error: it still sleeps, checks the network and counts as a poll.
     */
    public void getWebUploads(String uploadKey) throws MediaFireException, InterruptedException {
        long pollCount = 0;
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(PARAM_UPLOAD_KEY, uploadKey);
        params.put(PARAM_ALL_WEB_UPLOADS, "yes");

        do {
            WebUploadsModel validModel = null;
            MFApiRequest request = new MFApiRequest(PATH_GET_WEB_UPLOADS, params, null, null);
            request.setBasePath(urlRetryHandler.getBaseUploadUrl());
            UploadGetWebUploadsResponse response = mediaFire.sessionRequest(request, UploadGetWebUploadsResponse.class);
            if (response.hasError()) {
                handleApiException(upload, response);
                return;
            }
            WebUploadsModel[] webUploadsArray = response.getWebUploads();
            // An empty list is re-requested after the usual pause, with no network check, and it
            // counts toward MAX_POLLS.
            if (webUploadsArray == null || webUploadsArray.length == 0) {
                // the server sent an empty list, count it as a poll and try again
                pollCount++;
                Thread.sleep(TIME_BETWEEN_POLLS_MILLIS);
            } else {
                for (WebUploadsModel model : webUploadsArray) {
                    String modelUploadKey = model.getUploadKey();
                    if (uploadKey.equals(modelUploadKey)) {
                        validModel = model;
                        break;
                    }
                }
                if (validModel != null) {
                    int statusCode = validModel.getStatusCode();
                    int errorStatus = validModel.getErrorStatus();
                    String description = validModel.getStatus();
                    String quickKey = validModel.getQuickKey();
                    String filename = validModel.getFilename();
                    if (!TextUtils.isEmpty(quickKey) && !TextUtils.isEmpty(filename)) {
                        listener.onUploadFinished(upload, quickKey, filename);
                        return;
                    } else {
                        // hasnt finished
                        if (statusCode >= STATUS_TO_FINISH) {
                            listener.onUploadFinished(upload, quickKey, filename);
                            return;
                        } else {
                            if (errorStatus != 0) {
                                handleUploadFailed(upload, errorStatus, description);
                                return;
                            }
                            listener.onUploadPolling(upload, statusCode, description);
                        }
                    }
                }
                // An interrupt during this pause propagates to run().
                Thread.sleep(TIME_BETWEEN_POLLS_MILLIS);

                // A failed network check ends polling with no further callback from this class.
                if (listener.onNetworkCheck(upload, NETWORK_RETRY_COUNT, NETWORK_RETRY_TIME_BETWEEN)) {
                    pollCount++;
                } else {
                    return;
                }
            }
        } while (pollCount <= MAX_POLLS);
        listener.onUploadPollLimitExceeded(upload);
    }

    /**
     * When urlRetryHandler.errorHandled() reports the error handled, the chain restarts through
     * run() on the current stack, calling onUploadStarted again. Otherwise the listener is told.
     */
    private void handleUploadFailed(WebUpload upload, MediaFireException e) {
        if (!urlRetryHandler.errorHandled()) {
            listener.onUploadFailed(upload, e);
        } else {
            run();
        }
    }

    /**
     * Same retry rule, for a non-zero error status reported by the server.
     */
    private void handleUploadFailed(WebUpload upload, int errorStatus, String description) {
        if (!urlRetryHandler.errorHandled()) {
            listener.onUploadFailed(upload, errorStatus, description);
        } else {
            run();
        }
    }

    /**
     * Same retry rule, for an error response to either request.
     */
    private void handleApiException(WebUpload upload, ApiResponse response) {
        if (!urlRetryHandler.errorHandled()) {
            listener.onApiError(upload, response);
        } else {
            run();
        }
    }

    /**
     * onUploadPolling carries each in-progress status; the int overload of onUploadFailed reports
     * a server error status instead of an exception.
     */
    public interface Listener extends UploadListener<WebUpload> {
        void onUploadPolling(WebUpload upload, int statusCode, String description);

        void onUploadFailed(WebUpload upload, int errorCode, String description);
    }
}
