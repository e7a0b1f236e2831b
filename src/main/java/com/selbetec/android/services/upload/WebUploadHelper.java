/*
 * Turns a URL string into a row in the web uploads table. The string is parsed, and a WebUpload is
 * built from the URL, its last path segment as the file name, and the target folder key. The row
 * is inserted through the content resolver. Success and failure are each tracked as analytics
 * events, with a toast or a notification shown. A retry deletes the row by id, then queues the
 * same URL and folder again as a new row.
 */
package com.selbetec.android.services.upload;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.provider.account.WebUpload;
import com.selbetec.android.ui.Notifications;
import com.selbetec.android.utils.ToastUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Queues web uploads in the upload database and handles deleting and retrying them.
 */
public class WebUploadHelper {

    private final AppLogger logger = new AppLogger(getClass().getSimpleName());
    private Context context;

    public WebUploadHelper(Context context) {
        this.context = context;
    }

    /**
     * A string that java.net.URL cannot parse, such as one with no protocol, is not queued; only
     * the failure event and notification follow.
     */
    public void createStringURLUpload(String folderKey, String stringUrl) {
        logger.verbose("queueStringURL()");

	    try {
	        URL url = new URL(stringUrl);

	        queueURL(folderKey, url);

            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_QUEUED_WEB);
            ToastUtils.showShortToast(context, R.string.toast_message_web_upload_queued);
	    } catch (MalformedURLException e) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_QUEUED_FAILURE_WEB);
		    Notifications.onURLNotQueued(context, stringUrl);
	    }
    }

    public void deleteUpload(WebUpload upload) {
        // Deletes by row id, so the upload's id must have been set from its insert.
        String where = "_id" + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(upload.getId())};

        context.getContentResolver().delete(UploadContract.WebUploads.CONTENT_URI, where, selectionArgs);
    }

    public void retryUpload(WebUpload webUpload) {
        deleteUpload(webUpload);
	    // The new row gets a new id; only the URL and folder key carry over.
	    createStringURLUpload(webUpload.getFolderKey(), webUpload.getUrl());
    }

    private void queueURL(String folderKey, URL url) {
        logger.verbose("queueURL()");

        Uri uri = Uri.parse(url.toString());

        // The last path segment becomes the file name: a path ending in /docs/report.pdf gives
        // report.pdf, and a URL with no path segment gives null.
        String fileName = uri.getLastPathSegment();

        WebUpload.Builder builder = new WebUpload.Builder();
        builder.setUrl(url.toString());
        builder.setFileName(fileName);
        builder.setFolderKey(folderKey);

        WebUpload webUpload = builder.build();

        insertWebUploadToDatabase(webUpload);
    }

    private void insertWebUploadToDatabase(WebUpload webUpload) {
        logger.verbose("insertWebUploadToDatabase()");

        ContentValues contentValues = webUpload.getContentValues();
        Uri uri = context.getContentResolver().insert(UploadContract.WebUploads.CONTENT_URI, contentValues);

        // The insert URI must end in the numeric row id for parseLong; a null result leaves the id
        // unset.
        if (uri != null) {
            String id = uri.getLastPathSegment();
            webUpload.setId(Long.parseLong(id));
        }
    }
}
