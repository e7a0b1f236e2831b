/*
 * Records auto-upload progress in the auto-upload table and reports an analytics event for each
 * outcome. It inherits the file-upload and base status writes, and each override calls the parent
 * first, so the row is updated before the event is sent. Events are split by media type: 10
 * selects the video variant and any other value the image variant. Whether uploads need WiFi comes
 * from a shared preference that is read on every network check.
 */
package com.selbetec.android.services.upload.status_listener;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.provider.account.AccountProvider;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.services.upload.runnables.AutoUploadRunnable;
import com.selbetec.android.shared_preferences.AppSharedPreferences;
import com.selbetec.sdk.MediaFireException;

import java.io.IOException;

public class UploadStatusListenerAuto extends UploadStatusListenerFile<AutoUpload> implements AutoUploadRunnable.Listener {
    /**
     * Compared with the API error in onApiError to choose the out-of-space events over the plain
     * failure events.
     */
    private static final int ERROR_LIMIT_EXCEEDED = 162;

    public UploadStatusListenerAuto(Context context) {
        super(context);
    }

    /**
     * Every row this listener writes, inherited writes included, is addressed through the
     * auto-upload URI for the given id.
     */
    @Override
    protected Uri getUri(long uploadID) {
        return AccountProvider.autoUploadUri(uploadID);
    }

    @Override
    boolean doesRequireWifiToUpload() {
        // Defaults to true, so with the preference unset only WiFi passes checkNetwork. The
        // preference is read on each call, so a change applies to the next check.
        return AppSharedPreferences.getBoolean("com.selbetec.android.keys.Preferences.UPLOAD_VIA_WIFI_ONLY", true);
    }

    /**
     * Writes status 100 and sends no analytics event.
     */
    @Override
    public void onAutoUploadDisabled(AutoUpload upload) {
        logger.verbose("onAutoUploadDisabled() " + upload);
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 100);
        contentResolver.update(uri, values, null, null);
    }

    /**
     * The parent writes status 10 and the error columns, and for code 169 drops the type 2 action
     * tokens, before any event is sent here. Example: error 162 on media type 10 tracks the
     * out-of-space video event, while error 169 on an image tracks the image failure event.
     */
    @Override
    public void onApiError(AutoUpload upload, ApiResponse apiResponse) {
        super.onApiError(upload, apiResponse);
        if (apiResponse.getError() == ERROR_LIMIT_EXCEEDED) {
            if (upload.getMediaType() == 10) {
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_OUT_OF_SPACE_VIDEO);
            } else {
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_OUT_OF_SPACE_IMAGE);
            }
        } else {
            if (upload.getMediaType() == 10) {
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_VIDEO);
            } else {
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_IMAGE);
            }
        }
    }

    /**
     * The parent writes status 11 first; the poll-limit event then depends only on media type.
     */
    @Override
    public void onUploadPollLimitExceeded(AutoUpload upload) {
        super.onUploadPollLimitExceeded(upload);
        if (upload.getMediaType() == 10) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_POLL_LIMIT_EXCEEDED_VIDEO);
        } else {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_POLL_LIMIT_EXCEEDED_IMAGE);
        }
    }

    @Override
    public void onUploadError(AutoUpload upload, int fileError, int resultCode, int progressStatus, String message) {
        // The parent writes status 12 with the file, result and status codes; every error here is
        // tracked as a failure.
        super.onUploadError(upload, fileError, resultCode, progressStatus, message);
        if (upload.getMediaType() == 10) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_VIDEO);
        } else {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_IMAGE);
        }
    }

    /**
     * The success event is sent after the parent stores status 200, the quick key and the file
     * name.
     */
    @Override
    public void onUploadFinished(AutoUpload upload, String quickKey, String fileName) {
        super.onUploadFinished(upload, quickKey, fileName);
        if (upload.getMediaType() == 10) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_UPLOADED_VIDEO);
        } else {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_UPLOADED_IMAGE);
        }
    }

    /**
     * The parent writes status 13; an incomplete upload is counted as a failure.
     */
    @Override
    public void onUploadIncomplete(AutoUpload upload) {
        super.onUploadIncomplete(upload);
        if (upload.getMediaType() == 10) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_VIDEO);
        } else {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_IMAGE);
        }
    }

    /**
     * The failure event is sent whether the parent stored 50 or, with the network down, the 60
     * from onNetworkCheck.
     */
    @Override
    public void onUploadFailed(AutoUpload upload, MediaFireException e) {
        super.onUploadFailed(upload, e);
        if (upload.getMediaType() == 10) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_VIDEO);
        } else {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_IMAGE);
        }
    }

    /**
     * As the overload above, with 51 in place of 50.
     */
    @Override
    public void onUploadFailed(AutoUpload upload, IOException e) {
        super.onUploadFailed(upload, e);
        if (upload.getMediaType() == 10) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_VIDEO);
        } else {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_IMAGE);
        }
    }

    /**
     * The parent writes 52 with no network check, and the failure event follows.
     */
    @Override
    public void onUploadFailed(AutoUpload upload, InterruptedException e) {
        super.onUploadFailed(upload, e);
        if (upload.getMediaType() == 10) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_VIDEO);
        } else {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_IMAGE);
        }
    }

    /**
     * The parent writes 14; this is tracked as a failure like the other error paths.
     */
    @Override
    public void onUploadFailedNoUploadKey(AutoUpload upload) {
        super.onUploadFailedNoUploadKey(upload);
        if (upload.getMediaType() == 10) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_VIDEO);
        } else {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_FAILURE_IMAGE);
        }
    }
}
