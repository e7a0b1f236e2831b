/*
 * Observes the file-uploads content URI through the generic upload observer and reads that table
 * into FileUpload objects. The constructor passes the URI and handler up, stores the resolver and
 * triggers a first check at once. Each check gets a fresh GetFileUploadsRunnable from
 * getNewUploadsRunnable, carrying the same URI and resolver.
 */
package com.selbetec.android.services.upload.content_observer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.provider.account.UploadContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the user's file uploads, with the base status list and selection.
 */
public class FileUploadContentObserver extends UploadContentObserver<FileUpload> {
    private final ContentResolver contentResolver;

    public FileUploadContentObserver(Handler handler, int type, ContentResolver contentResolver,
                                     UploadContentObserverInterface contentInterface) {
        super(handler, type, UploadContract.FileUploads.CONTENT_URI, contentInterface);
        // Assigned before checkForUploads, because the runnable it creates reads contentResolver.
        this.contentResolver = contentResolver;
        checkForUploads();
    }

    @Override
    protected GetUploadsRunnable<FileUpload> getNewUploadsRunnable() {
        return new GetFileUploadsRunnable(UploadContract.FileUploads.CONTENT_URI, contentResolver);
    }

    private class GetFileUploadsRunnable extends GetUploadsRunnable<FileUpload> {
        GetFileUploadsRunnable(Uri uri, ContentResolver contentResolver) {
            super(uri, contentResolver);
        }

        @Override
        List<FileUpload> getUploadsFromCursor(Cursor cursor) {
            List<FileUpload> uploads = new ArrayList<>();
            // A null cursor or one with no rows gives an empty list rather than null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each FileUpload is built from the row the cursor is on now, so it must be
                    // constructed before moveToNext.
                    uploads.add(new FileUpload(cursor));
                } while (cursor.moveToNext());
            }
            return uploads;
        }
    }
}
