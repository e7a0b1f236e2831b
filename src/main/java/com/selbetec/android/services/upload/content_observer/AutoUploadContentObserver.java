/*
 * Watches the auto-upload table and, while change handling is on, fetches pending auto uploads of
 * the one media type a subclass returns from getMediaType. Every onChange must pass the
 * handlingChanges gate before the base class posts a GetAutoUploadsRunnable. That runnable adds
 * one status to the base filter and restricts the query to that media type.
 */
package com.selbetec.android.services.upload.content_observer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.UploadContract;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoUploadContentObserver extends UploadContentObserver<AutoUpload> {
    private final ContentResolver contentResolver;
    private boolean handlingChanges;

    public AutoUploadContentObserver(Handler handler, int type, ContentResolver contentResolver,
                                     UploadContentObserverInterface contentInterface, boolean handlingChanges) {
        super(handler, type, UploadContract.AutoUploads.CONTENT_URI, contentInterface);
        this.contentResolver = contentResolver;
        this.handlingChanges = handlingChanges;
        // Runs after both fields are set, since the overridden onChange reads the flag and the
        // runnable reads the resolver; with the flag false this first check does nothing.
        checkForUploads();
    }

    public void setHandlingChanges(boolean handlingChanges) {
        // Only an off-to-on switch triggers a fetch, which catches up on changes ignored while
        // off; the null uri passes the base class's uri filter.
        if (handlingChanges && !this.handlingChanges) {
            logger.verbose("setHandlingChanges true, previously false");
            this.handlingChanges = true;
            onChange(true, null);
        } else {
            logger.verbose("setHandlingChanges [handlingChanges: " + handlingChanges + "]" +
                    "[this.handlingChanges: " + this.handlingChanges + "]");
            this.handlingChanges = handlingChanges;
        }

    }

    @Override
    public void onChange(boolean selfChange) {
        if (handlingChanges) {
            super.onChange(selfChange);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (handlingChanges) {
            super.onChange(selfChange, uri);
        }
    }

    @Override
    protected GetUploadsRunnable<AutoUpload> getNewUploadsRunnable() {
        return new GetAutoUploadsRunnable(UploadContract.AutoUploads.CONTENT_URI, contentResolver);
    }

    protected abstract int getMediaType();

    private class GetAutoUploadsRunnable extends GetUploadsRunnable<AutoUpload> {
        GetAutoUploadsRunnable(Uri uri, ContentResolver contentResolver) {
            super(uri, contentResolver);
        }

        @Override
        protected List<Integer> uploadStatusToFind() {
            List<Integer> statusToFind = super.uploadStatusToFind();
            // The base returns a fresh list, so appending here gives five statuses, with 81 ranked
            // last in the sort order.
            statusToFind.add(81);
            return statusToFind;
        }

        @Override
        protected String getSelection() {
            // Parentheses keep the OR chain together, since AND binds tighter and would otherwise
            // restrict only the last status.
            String selection = "(" + super.getSelection();
            selection += ") AND media_type = ?";
            return selection;
        }

        @Override
        protected String[] getArgs() {
            String[] argsWithoutType = super.getArgs();
            String[] argsWithType = new String[argsWithoutType.length + 1];
            System.arraycopy(argsWithoutType, 0, argsWithType, 0, argsWithoutType.length);
            // With five statuses, the media type becomes the sixth argument, matching the trailing
            // media_type placeholder.
            argsWithType[argsWithType.length - 1] = String.valueOf(getMediaType());
            return argsWithType;
        }

        @Override
        List<AutoUpload> getUploadsFromCursor(Cursor cursor) {
            List<AutoUpload> autoUploads = new ArrayList<>();
            // A null or empty cursor yields an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    autoUploads.add(new AutoUpload(cursor));
                } while (cursor.moveToNext());
            }
            return autoUploads;
        }
    }
}
