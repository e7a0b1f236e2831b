/*
 * Maps upload lifecycle callbacks onto content-provider updates. Each callback builds
 * ContentValues with an upload_status code and writes them to the single row that the subclass's
 * getUri returns for the upload's id. Subclasses supply that URI and say whether only WiFi counts
 * as a usable network; checkNetwork applies that rule, and onNetworkCheck polls it with sleeps
 * between attempts. The SDK and IO failure callbacks reuse onNetworkCheck with zero retries, so a
 * failure seen while offline is stored with the network status rather than the failure status.
 * Shared state is the Context, the ContentResolver taken from it at construction, and a logger.
 */
package com.selbetec.android.services.upload.status_listener;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AuthContract;
import com.selbetec.android.provider.account.Upload;
import com.selbetec.android.services.upload.runnables.UploadListener;
import com.selbetec.sdk.MediaFireException;

import java.io.IOException;

/**
 * Abstract Implementation of UploadListener which provides content provider/
 * database updates for the corresponding upload model.
 */
public abstract class UploadStatusListener<UploadType extends Upload> implements UploadListener<UploadType> {
    /**
     * Compared with the API error in onApiError; on a match, stored action tokens are removed
     * after the error row is written.
     */
    private static final int ERROR_UPLOAD_FAILED = 169;

    /**
     * Built from getClass(), so the log tag is the concrete subclass's simple name, for example
     * UploadStatusListenerWeb.
     */
    protected final AppLogger logger = new AppLogger(getClass().getSimpleName());
    protected Context context;
    protected ContentResolver contentResolver;

    /**
     * The resolver is fetched once here and used for every update and delete; the context is kept
     * for getSystemService and for subclasses such as the file listener's hashing.
     */
    public UploadStatusListener(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * @param uploadID id of the upload
     * @return a model corresponding uri for data update
     */
    abstract Uri getUri(long uploadID);

    /**
     * different uploaders require different network predicates
     * <br> i.e Auto-Upload may require WiFi, while web-upload doesn't
     *
     * @return does the listener require WiFi connection to perform an upload
     */
    abstract boolean doesRequireWifiToUpload();

    /**
     * @param connectivityManager ConnectivityManager obtained from getSystemService()
     * @return whether appropriate network connection exists
     */
    boolean checkNetwork(ConnectivityManager connectivityManager) {
        // A null active network fails the check, and so does a network that exists but is not
        // connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        } else {
            // When WiFi is not required, any connected network passes; otherwise only TYPE_WIFI
            // does, so mobile data fails for a WiFi-only listener.
            return !doesRequireWifiToUpload() || networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    /**
     * Checks the network up to numberOfRetries + 1 times and sleeps timeBeforeRetry ms after each
     * failed check, including the last one. Example with 2 retries and every check failing: retry
     * goes 1, 2, 3, giving three checks and three sleeps, then 3 <= 2 ends the loop. A passing
     * check breaks out at once without sleeping.
     */
    @Override
    public boolean onNetworkCheck(UploadType upload, int numberOfRetries, long timeBeforeRetry) {
        boolean isNetworkOk;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int retry = 0;

        do {
            isNetworkOk = checkNetwork(connectivityManager);

            if (!isNetworkOk) {
                retry++;
                try {
                    Thread.sleep(timeBeforeRetry);
                } catch (InterruptedException e) {
                    // Returning here skips the status update below, so an interrupted wait leaves
                    // the row as it was.
                    return false; //interrupted while sleeping
                }
            } else {
                break;
            }
        } while (retry <= numberOfRetries);

        // Only an exhausted loop writes status 60; a passing check leaves the row untouched.
        if (!isNetworkOk) {
            Uri uri = getUri(upload.getId());
            ContentValues values = new ContentValues();
            values.put("upload_status", 60);
            contentResolver.update(uri, values, null, null);
        }
        logger.verbose("!!onNetworkCheck [isNetworkOk: " + isNetworkOk + "]");

        return isNetworkOk;
    }

    @Override
    public void onUploadStarted(UploadType upload) {
        logger.verbose("onUploadStarted() " + upload);
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 103);
        contentResolver.update(uri, values, null, null);
    }

    /**
     * Waits 100 ms, then checks the network once with no retry. If the check passes, status 50 is
     * written; if it fails, onNetworkCheck has already written 60 and nothing more is written
     * here.
     */
    @Override
    public void onUploadFailed(UploadType upload, MediaFireException e) {
        logger.verbose("onUploadFailed() " + upload + ", exception: " + e);
        try {
            Thread.sleep(100);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag that the throw cleared, so callers further up can still
            // see it; the network check below still runs.
            Thread.currentThread().interrupt();
        }
        if (onNetworkCheck(upload, 0, 0)) {
            Uri uri = getUri(upload.getId());
            ContentValues values = new ContentValues();
            values.put("upload_status", 50);
            contentResolver.update(uri, values, null, null);
        }
    }

    /**
     * Same flow as the SDK exception overload, but a passing check writes 51 instead of 50.
     */
    @Override
    public void onUploadFailed(UploadType upload, IOException e) {
        logger.verbose("onUploadFailed() " + upload + ", exception: " + e);
        try {
            Thread.sleep(100);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        if (onNetworkCheck(upload, 0, 0)) {
            Uri uri = getUri(upload.getId());
            ContentValues values = new ContentValues();
            values.put("upload_status", 51);
            contentResolver.update(uri, values, null, null);
        }
    }

    /**
     * No pause and no network check; status 52 is written directly.
     */
    @Override
    public void onUploadFailed(UploadType upload, InterruptedException e) {
        logger.verbose("onUploadFailed() " + upload + ", exception: " + e);
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 52);
        contentResolver.update(uri, values, null, null);
    }

    @Override
    public void onApiError(UploadType upload, ApiResponse apiResponse) {
        logger.verbose("onApiError() " + apiResponse);
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 10);
        // The numeric error and its message are stored with status 10 in one update.
        values.put("api_error", apiResponse.getError());
        values.put("api_error_message", apiResponse.getMessage());
        contentResolver.update(uri, values, null, null);
        // The delete runs after the row update and targets the action-token table, not the upload
        // row; the type is passed as a bound selection argument.
        if (apiResponse.getError() == ERROR_UPLOAD_FAILED) {
            // drop stored action tokens of type 2
            String selection = "type = ?";
            String[] selectionArgs = new String[]{String.valueOf(2)};
            contentResolver.delete(AuthContract.ActionToken.CONTENT_URI, selection, selectionArgs);
        }
    }

    @Override
    public void onUploadPollLimitExceeded(UploadType upload) {
        logger.verbose("onUploadPollLimitExceeded() " + upload);
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 11);
        contentResolver.update(uri, values, null, null);
    }

    /**
     * Stores status 200 together with the returned quick key and file name in a single update.
     */
    @Override
    public void onUploadFinished(UploadType upload, String quickKey, String fileName) {
        logger.verbose("onUploadFinished() " + upload + ", quickKey: " + quickKey + ", filename: " + fileName);
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 200);
        values.put("quick_key", quickKey);
        values.put("filename", fileName);
        contentResolver.update(uri, values, null, null);
    }

    /**
     * Writes status 14 only; no other column is touched.
     */
    @Override
    public void onUploadFailedNoUploadKey(UploadType upload) {
        logger.verbose("onUploadFailedNoUploadKey() " + upload);
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 14);
        contentResolver.update(uri, values, null, null);
    }
}
