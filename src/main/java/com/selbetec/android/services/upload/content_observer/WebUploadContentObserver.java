/*
 * Observes the web-upload table and, through the base class, fetches rows in the default statuses
 * with no media-type filter, turning each cursor row into a WebUpload.
 */
package com.selbetec.android.services.upload.content_observer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.provider.account.WebUpload;

import java.util.ArrayList;
import java.util.List;

public class WebUploadContentObserver extends UploadContentObserver<WebUpload> {
    private final ContentResolver contentResolver;

    public WebUploadContentObserver(Handler handler, int type, ContentResolver contentResolver,
                                    UploadContentObserverInterface contentInterface) {
        super(handler, type, UploadContract.WebUploads.CONTENT_URI, contentInterface);
        this.contentResolver = contentResolver;
        // Called after contentResolver is set, because this first check may post a runnable built
        // by getNewUploadsRunnable, which reads that field.
        checkForUploads();
    }

    @Override
    protected GetUploadsRunnable<WebUpload> getNewUploadsRunnable() {
        return new GetWebUploadsRunnable(UploadContract.WebUploads.CONTENT_URI, contentResolver);
    }

    private class GetWebUploadsRunnable extends GetUploadsRunnable<WebUpload> {
        GetWebUploadsRunnable(Uri uri, ContentResolver contentResolver) {
            super(uri, contentResolver);
        }

        @Override
        List<WebUpload> getUploadsFromCursor(Cursor cursor) {
            List<WebUpload> uploads = new ArrayList<>();
            // A null or empty cursor yields an empty list, which the base class reports like any
            // other result.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    uploads.add(new WebUpload(cursor));
                } while (cursor.moveToNext());
            }
            return uploads;
        }
    }
}
