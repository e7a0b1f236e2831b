/*
 * Specialises the file upload status listener for user uploads. Rows are addressed through the
 * account provider's file-upload URI, and Wi-Fi is not demanded. Every outcome callback first runs
 * the parent's handling and then sends one analytics event. Success also deletes the upload's copy
 * through a new FileUploadHelper. API errors are split by error code into an out-of-space event or
 * the general failure event.
 */
package com.selbetec.android.services.upload.status_listener;

import android.content.Context;
import android.net.Uri;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.provider.account.AccountProvider;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.services.upload.FileUploadHelper;
import com.selbetec.sdk.MediaFireException;

import java.io.IOException;

/**
 * Rows of files the user picked or shared. Any connected network will do, and each outcome tracks
 * the user upload event after the parent's row update.
 */
public class UploadStatusListenerUser extends UploadStatusListenerFile<FileUpload> {
    /**
     * The API error code that onApiError tracks as the out-of-space event.
     */
    private static final int ERROR_LIMIT_EXCEEDED = 162;

    public UploadStatusListenerUser(Context context) {
        super(context);
    }

    @Override
    Uri getUri(long uploadID) {
        // Builds the URI of the single file-upload row with this id.
        return AccountProvider.fileUploadUri(uploadID);
    }

    @Override
    boolean doesRequireWifiToUpload() {
        return false;
    }

    @Override
    public void onUploadFinished(FileUpload upload, String quickKey, String fileName) {
        // super runs first, so the copy is deleted and the event sent only after the parent's
        // handling returns; if it throws, neither happens.
        super.onUploadFinished(upload, quickKey, fileName);
        // A copy made of shared content is not needed once the service holds the file.
        new FileUploadHelper(context).deleteCopy(upload);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_UPLOADED_FILE);
    }

    @Override
    public void onApiError(FileUpload upload, ApiResponse apiResponse) {
        super.onApiError(upload, apiResponse);
        // Only this error code counts as out of space; every other API error is tracked as a
        // general failure, whatever its code.
        if (apiResponse.getError() == ERROR_LIMIT_EXCEEDED) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_OUT_OF_SPACE_FILE);
        } else {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_FAILURE_FILE);
        }
    }

    @Override
    public void onUploadPollLimitExceeded(FileUpload upload) {
        super.onUploadPollLimitExceeded(upload);
        // Poll-limit outcomes get their own event rather than the general failure one.
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_POLL_LIMIT_EXCEEDED_FILE);
    }

    @Override
    public void onUploadError(FileUpload upload, int fileError, int resultCode, int statusCode, String serverMessage) {
        super.onUploadError(upload, fileError, resultCode, statusCode, serverMessage);
        // This callback and the other failure callbacks below all send the same general failure
        // event, so analytics counts them together.
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_FAILURE_FILE);
    }

    @Override
    public void onUploadIncomplete(FileUpload upload) {
        super.onUploadIncomplete(upload);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_FAILURE_FILE);
    }

    @Override
    public void onUploadFailedNoUploadKey(FileUpload upload) {
        super.onUploadFailedNoUploadKey(upload);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_FAILURE_FILE);
    }

    @Override
    public void onUploadFailed(FileUpload upload, MediaFireException e) {
        super.onUploadFailed(upload, e);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_FAILURE_FILE);
    }

    @Override
    public void onUploadFailed(FileUpload upload, IOException e) {
        super.onUploadFailed(upload, e);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_FAILURE_FILE);
    }

    @Override
    public void onUploadFailed(FileUpload upload, InterruptedException e) {
        super.onUploadFailed(upload, e);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_FAILURE_FILE);
    }
}
