/*
 * Records web-upload progress in the web-upload table and reports an analytics event for finished,
 * failed, poll-limit and out-of-space outcomes. WiFi is never required, so any connected network
 * passes the base network check. Most overrides call the parent first and then track the event.
 * onUploadPolling and the error-status onUploadFailed write their rows themselves, addressing the
 * table through webUploadUri directly, which is the same URI getUri returns. The IOException
 * failure overload is inherited unchanged, so it writes its status without sending an event from
 * here.
 */
package com.selbetec.android.services.upload.status_listener;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.provider.account.AccountProvider;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.provider.account.WebUpload;
import com.selbetec.android.services.upload.runnables.WebUploadRunnable;
import com.selbetec.sdk.MediaFireException;

public class UploadStatusListenerWeb extends UploadStatusListener<WebUpload> implements WebUploadRunnable.Listener {

    /**
     * Chooses the out-of-space event over the plain failure event in onApiError.
     */
    private static final int ERROR_LIMIT_EXCEEDED = 162;

    public UploadStatusListenerWeb(Context context) {
        super(context);
    }

    @Override
    Uri getUri(long uploadID) {
        return AccountProvider.webUploadUri(uploadID);
    }

    /**
     * Returning false makes checkNetwork accept mobile data as well as WiFi.
     */
    @Override
    boolean doesRequireWifiToUpload() {
        return false;
    }

    /**
     * Writes status 102 with the polling status code and message, the same columns the file
     * listener's progress updates use; no event is sent.
     */
    @Override
    public void onUploadPolling(WebUpload upload, int statusCode, String message) {
        logger.verbose("onUploadPolling() " + upload + ", status: " + statusCode + ", description: " + message);
        Uri uri = AccountProvider.webUploadUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 102);
        values.put("status_code", statusCode);
        values.put("status", message);
        contentResolver.update(uri, values, null, null);
    }

    /**
     * The parent writes status 11, then the web poll-limit event is sent.
     */
    @Override
    public void onUploadPollLimitExceeded(WebUpload upload) {
        super.onUploadPollLimitExceeded(upload);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_POLL_LIMIT_EXCEEDED_WEB);
    }

    @Override
    public void onUploadFailedNoUploadKey(WebUpload upload) {
        super.onUploadFailedNoUploadKey(upload);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_FAILURE_WEB);
    }

    /**
     * The failure event is sent after the parent's network check, whether that stored 50 or the
     * offline status 60.
     */
    @Override
    public void onUploadFailed(WebUpload upload, MediaFireException e) {
        super.onUploadFailed(upload, e);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_FAILURE_WEB);
    }

    /**
     * The parent writes 52 directly, then the failure event is sent.
     */
    @Override
    public void onUploadFailed(WebUpload upload, InterruptedException e) {
        super.onUploadFailed(upload, e);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_FAILURE_WEB);
    }

    @Override
    public void onUploadFinished(WebUpload upload, String quickKey, String fileName) {
        super.onUploadFinished(upload, quickKey, fileName);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_UPLOADED_WEB);
    }

    /**
     * Writes status 12 directly, with the error status in status_code, then tracks a failure; the parent
     * is not called.
     */
    @Override
    public void onUploadFailed(WebUpload upload, int errorStatus, String message) {
        logger.verbose("onUploadFailed() " + upload + ", errorstatus: " + errorStatus + ", description: " + message);
        Uri uri = AccountProvider.webUploadUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 12);
        values.put("status_code", errorStatus);
        values.put("status", message);
        contentResolver.update(uri, values, null, null);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_FAILURE_WEB);
    }

    /**
     * The parent stores status 10 with the error columns and, for code 169, drops the type 2
     * tokens. Then error 162 tracks out of space, and any other code tracks a failure.
     */
    @Override
    public void onApiError(WebUpload upload, ApiResponse apiResponse) {
        super.onApiError(upload, apiResponse);
        if (apiResponse.getError() == ERROR_LIMIT_EXCEEDED) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_OUT_OF_SPACE_WEB);
        } else {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_FAILURE_WEB);
        }
    }
}
