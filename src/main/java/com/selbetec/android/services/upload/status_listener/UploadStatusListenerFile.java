/*
 * Adds the file-based upload callbacks on top of the base status writes: hashing the local file,
 * recording progress, server errors, and incomplete and instant-start states. Every method here
 * writes to the row from getUri, so the concrete subclass decides which table is updated. getHash
 * is the only method here that returns data to its caller; the others only update the row.
 */
package com.selbetec.android.services.upload.status_listener;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.services.upload.runnables.FileUploadRunnable;

import java.io.File;

public abstract class UploadStatusListenerFile<UploadType extends FileUpload> extends UploadStatusListener<UploadType> implements FileUploadRunnable.Listener<UploadType> {

    public UploadStatusListenerFile(Context context) {
        super(context);
    }

    /**
     * Writes status 110 in its own update before hashing, so the status is stored even when no
     * hash results. The SHA-256 is computed only if the path exists; a missing file or a null from
     * the hasher returns null and leaves sha256_hash unchanged.
     */
    @Override
    public String getHash(UploadType upload) {
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 110);
        contentResolver.update(uri, values, null, null);
        String sha256 = null;
        File fileToHash = new File(upload.getPathToFileOnDisk());
        if (fileToHash.exists()) {
            sha256 = MediaFireApp.getRESTClient(context).getHasher().sha256(fileToHash);
        }
        if (sha256 != null) {
            ContentValues fileValues = new ContentValues();
            fileValues.put("sha256_hash", sha256);
            // This second update stores only the hash; the status set above is kept.
            contentResolver.update(uri, fileValues, null, null);
        }
        return sha256;
    }

    /**
     * Writes status 102 with the server status code and its text, in the same columns
     * onUploadError uses.
     */
    @Override
    public void onUploadProgress(UploadType upload, int status, String description) {
        logger.verbose("onUploadProgress() " + upload + ", status: " + status + ", description: " + description);
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 102);
        values.put("status_code", status);
        values.put("status", description);
        contentResolver.update(uri, values, null, null);
    }

    /**
     * Writes status 101 with the percentage as a double; each call replaces the previous value.
     */
    @Override
    public void onUploadProgress(final UploadType upload, final double pct) {
        logger.verbose("onUploadProgress() " + upload + ", " + pct);
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 101);
        values.put("percentage", pct);
        contentResolver.update(uri, values, null, null);
    }

    @Override
    public void onUploadError(UploadType upload, int fileError, int resultCode, int statusCode, String serverMessage) {
        logger.verbose("onUploadError() " + upload + ", filerror: " + fileError + ", result: " + resultCode + ", status: " + statusCode + ", description: " + serverMessage);
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 12);
        values.put("status", serverMessage);
        // statusCode goes into status_code and serverMessage into status, the same columns the
        // progress updates use.
        values.put("status_code", statusCode);
        values.put("file_error_code", fileError);
        values.put("result_code", resultCode);
        contentResolver.update(uri, values, null, null);
    }

    /**
     * Writes status 13 only.
     */
    @Override
    public void onUploadIncomplete(UploadType upload) {
        logger.verbose("onUploadIncomplete() " + upload);
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 13);
        contentResolver.update(uri, values, null, null);
    }

    /**
     * Writes status 105 only.
     */
    @Override
    public void onUploadInstantStarting(UploadType upload) {
        logger.verbose("onUploadInstantStarting() " + upload);
        Uri uri = getUri(upload.getId());
        ContentValues values = new ContentValues();
        values.put("upload_status", 105);
        contentResolver.update(uri, values, null, null);
    }
}
