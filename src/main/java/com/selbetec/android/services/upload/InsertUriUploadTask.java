/*
 * Copies the given URIs into a list when the task is built. On a background thread it passes each
 * one to FileUploadHelper.queueUri with folderKey and mediaFirePath, and collects those that were
 * null or refused. Back on the main thread, onPostExecute raises one notification per failed URI,
 * but only if showErrorNotifications was called. It then reports the added and failed counts to
 * the listener, if one was set. Both are read only in onPostExecute, so they must be set before
 * the task finishes, in practice before execute.
 */
package com.selbetec.android.services.upload;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.ui.Notifications;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues one picked or shared URI, or every URI of a ClipData, as file uploads into a folder, off
 * the main thread. The listener gets the counts; entries that could not be queued can raise a
 * notification each.
 */
public class InsertUriUploadTask extends AsyncTask<Void, Void, List<Uri>> {
    private static final String TAG = InsertUriUploadTask.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    public interface Listener {
        void onTaskFinished(int numberAdded, int numberFailed);
    }

    private final FileUploadHelper fileUploadHelper;
    private final List<Uri> uris = new ArrayList<>();
    private final String folderKey;
    private final String mediaFirePath;
    /**
     * Optional; when it is null, nobody is told the counts.
     */
    private Listener listener;
    private Context notificationContext;

    public InsertUriUploadTask(FileUploadHelper fileUploadHelper, Uri uri, String folderKey, String mediaFirePath) {
        this.fileUploadHelper = fileUploadHelper;
        this.folderKey = folderKey;
        this.mediaFirePath = mediaFirePath;
        uris.add(uri);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public InsertUriUploadTask(FileUploadHelper fileUploadHelper, ClipData clipData, String folderKey, String mediaFirePath) {
        this.fileUploadHelper = fileUploadHelper;
        this.folderKey = folderKey;
        this.mediaFirePath = mediaFirePath;
        for (int i = 0; i < clipData.getItemCount(); i++) {
            // Items without a URI (plain text) are counted as failures.
            uris.add(clipData.getItemAt(i).getUri());
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each entry that can't be queued raises "Could not access file" with its URI.
     */
    public void showErrorNotifications(Context context) {
        // The application context is kept so that a task outliving its Activity does not hold on
        // to it; a non-null value is what switches the notifications on.
        notificationContext = context.getApplicationContext();
    }

    @Override
    protected List<Uri> doInBackground(Void... params) {
        List<Uri> failed = new ArrayList<>();
        for (Uri uri : uris) {
            // A null URI short-circuits here, so queueUri never receives one.
            if (uri == null || !fileUploadHelper.queueUri(uri, folderKey, mediaFirePath)) {
                failed.add(uri);
            }
        }
        logger.verbose("queued " + (uris.size() - failed.size()) + " of " + uris.size());
        return failed;
    }

    @Override
    protected void onPostExecute(List<Uri> failed) {
        if (notificationContext != null) {
            for (Uri uri : failed) {
                // String.valueOf turns a null URI into the text "null".
                Notifications.onFileNotQueuedUser(notificationContext, String.valueOf(uri));
            }
        }
        if (listener != null) {
            // For example, three URIs of which one is null and two are queued give
            // onTaskFinished(2, 1).
            listener.onTaskFinished(uris.size() - failed.size(), failed.size());
        }
    }
}
