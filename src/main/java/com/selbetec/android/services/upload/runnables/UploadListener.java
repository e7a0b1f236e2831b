/*
 * Defines the callbacks an upload runnable makes for one upload: a network check that can halt it,
 * a start, a finish with the stored file's key and name, and several distinct failure outcomes.
 */
package com.selbetec.android.services.upload.runnables;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.provider.account.Upload;
import com.selbetec.sdk.MediaFireException;

import java.io.IOException;

/**
 * Callbacks shared by the upload runnables. Each reports one step or outcome of one upload.
 */
public interface UploadListener<UploadType extends Upload> {

    /**
     * Checks the network, retrying numberOfRetries times with timeBeforeRetry millis between
     * checks. False stops the runnable.
     */
    boolean onNetworkCheck(UploadType upload, int numberOfRetries, long timeBeforeRetry);

    void onUploadStarted(UploadType upload);

    /**
     * There are three overloads, one per exception type, so implementers can tell SDK, I/O and
     * interruption failures apart.
     */
    void onUploadFailed(UploadType upload, MediaFireException e);

    void onUploadFailed(UploadType upload, IOException e);

    void onUploadFailed(UploadType upload, InterruptedException e);

    void onApiError(UploadType upload, ApiResponse apiResponse);

    void onUploadPollLimitExceeded(UploadType upload);

    void onUploadFinished(UploadType upload, String quickKey, String fileName);

    void onUploadFailedNoUploadKey(UploadType upload);
}
