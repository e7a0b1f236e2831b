/*
 * Turns content-change notifications for one upload table into at most one running fetch at a
 * time. onChange filters by uri and asks the interface whether this type should fetch.
 * startTaskOrWait then either posts a new GetUploadsRunnable on the handler or, if one is already
 * running, records a pending change. The runnable counts and queries matching rows, sets them to
 * status 106 and hands them to the interface. onTaskFinished then clears the running flag under
 * taskLock and starts one rerun if a change arrived meanwhile.
 */
package com.selbetec.android.services.upload.content_observer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.Upload;
import com.selbetec.android.utils.CursorUtil;
import com.selbetec.android.utils.database.DBUtil;
import com.selbetec.android.utils.database.UploadDBUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class UploadContentObserver<U extends Upload> extends ContentObserver {
    protected final AppLogger logger = new AppLogger("UploadContentObserver");
    /**
     * Guards processingChange and newChange, which onChange callers and onTaskFinished both read
     * and write.
     */
    private final Object taskLock = new Object();
    private Handler handler;
    private boolean processingChange;
    /**
     * Any number of changes during a run set this, and together they cause a single rerun.
     */
    private boolean newChange;

    protected final UploadContentObserverInterface contentObserverInterface;
    protected int type;
    protected Uri observingUri;


    public UploadContentObserver(Handler handler, int type, Uri observingUri,
                                 UploadContentObserverInterface contentObserverInterface) {
        super(handler);
        this.handler = handler;
        this.type = type;
        this.observingUri = observingUri;
        this.contentObserverInterface = contentObserverInterface;
        processingChange = false;
        newChange = false;
    }

    public void checkForUploads() {
        onChange(false, observingUri);
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // A null uri, from the one-argument overload or setHandlingChanges, or a null observingUri
        // counts as a match; other uris are ignored.
        if (uri == null || observingUri == null || uri.equals(observingUri)) {
            if (contentObserverInterface.shouldFetchUploads(type)) {
                logger.verbose("onChange should fetch");
                synchronized (taskLock) {
                    logger.verbose("onChange in lock");
                    startTaskOrWait();
                }

            } else {
                logger.verbose("onChange not fetching");
            }
        }
    }

    private void startTaskOrWait() {
        // Checked again here because onTaskFinished also calls this method without going through
        // onChange.
        if (contentObserverInterface.shouldFetchUploads(type)) {
            if (processingChange) {
                logger.verbose("Should fetch new auto file uploads, but already processing " +
                        "change, setting flag.");
                newChange = true;
            } else {
                logger.verbose("Starting executor [" + hashCode() + "] " +
                        "Fetching new auto file uploads.");
                processingChange = true;
                // processingChange is set before posting, so a change arriving during the run is
                // deferred rather than starting a second runnable.
                handler.post(getNewUploadsRunnable());
            }
        }
    }

    private void onTaskFinished() {
        logger.verbose("onTaskFinished");
        synchronized (taskLock) {
            // Cleared first so that startTaskOrWait posts the rerun instead of deferring it again.
            processingChange = false;
            if (contentObserverInterface.shouldFetchUploads(type)) {
                logger.verbose("Task finished should fetch [" +
                        hashCode() + "][newChange: " + newChange + "]");
                if (newChange) {
                    newChange = false;
                    startTaskOrWait();
                }
            } else {
                logger.verbose("Task finished shouldn't fetch");
            }
        }
    }

    protected abstract GetUploadsRunnable<U> getNewUploadsRunnable();

    protected abstract class GetUploadsRunnable<UploadType extends Upload> implements Runnable {
        private final ContentResolver contentResolver;
        private final AppLogger logger;
        private Uri uri;

        GetUploadsRunnable(Uri uri, ContentResolver contentResolver) {
            this.logger = new AppLogger(getClass().getSimpleName());
            this.uri = uri;
            this.contentResolver = contentResolver;
        }

        protected String getSelection() {
            List<Integer> statusToFind = uploadStatusToFind();
            String selection = "";
            for (@SuppressWarnings("unused") Integer status : statusToFind) {
                selection += " OR upload_status = ?";
            }
            // Each status adds ' OR upload_status = ?', and dropping the first ' OR ' leaves
            // 'upload_status = ? OR upload_status = ?' for two statuses; an empty list gives an
            // empty selection.
            selection = selection.replaceFirst(" OR ", "");
            return selection;
        }

        protected String[] getArgs() {
            List<Integer> statusToFind = uploadStatusToFind();
            // This method and getSelection both walk uploadStatusToFind in order, so argument i
            // fills placeholder i.
            String[] args = new String[statusToFind.size()];
            for (int i = 0; i < statusToFind.size(); i++) {
                args[i] = String.valueOf(statusToFind.get(i));
            }
            return args;
        }

        /**
         * For the base list this yields CASE WHEN upload_status = 60 THEN 0 WHEN upload_status =
         * -1 THEN 1 ... END, created DESC LIMIT n. Rows are ranked by their status's position in
         * the list and newest first within a rank, and the row cap is carried in the sort-order
         * string.
         */
        protected String getSortOrder(int numberToFind) {
            StringBuilder builder = new StringBuilder();
            builder.append("CASE ");
            int statusIndex = 0;
            for (Integer status : uploadStatusToFind()) {
                builder.append(createSortOrderCase(status, statusIndex++));
            }
            builder.append("END, ");
            builder.append("created");
            builder.append(" DESC");
            builder.append(" LIMIT ");
            builder.append(numberToFind);
            return builder.toString();
        }

        private String createSortOrderCase(Object status, int result) {
            StringBuilder builder = new StringBuilder();
            builder.append("WHEN ").append("upload_status");
            builder.append(" = ").append(status);
            builder.append(" THEN ").append(result).append(" ");
            return builder.toString();
        }

        protected List<Integer> uploadStatusToFind() {
            // A new list on each call lets subclasses append without affecting other runnables;
            // its order sets both placeholder order and sort rank.
            List<Integer> status = new ArrayList<>();
            status.add(60);
            status.add(-1);
            status.add(99);
            status.add(100);
            return status;
        }

        @Override
        public void run() {
            logger.verbose("Starting progress [" + UploadContentObserver.this.hashCode() + "] run [thread: " +
                    Thread.currentThread().toString() + "]");

            int numberToFind = contentObserverInterface.howManyUploads(type);

            String selection = getSelection();
            String[] selectionArgs = getArgs();
            String sortOrder = getSortOrder(numberToFind);
            int countOfUploadsToFind = DBUtil.getCount(uri, selection, selectionArgs,
                    contentResolver);

            logger.verbose("There are " + countOfUploadsToFind +
                    " file uploads. " +
                    "Getting up to " + numberToFind + " of those.");

            // A zero count skips the query but still goes through onFoundUploads, so the observer
            // is released for the next fetch.
            if (countOfUploadsToFind == 0) {
                onFoundUploads(new ArrayList<UploadType>());
                return;
            }

            Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);
            List<UploadType> uploads = getUploadsFromCursor(cursor);
            CursorUtil.closeCursor(cursor);

            logger.verbose("Retrieved " + uploads.size() + " file uploads.");

            if (!uploads.isEmpty()) {
                // Every retrieved row is set to status 106 by id before reporting; a count
                // mismatch is only logged, and the full list is still reported.
                int amountUpdated = UploadDBUtil.bulkUpdateStatusForIds(uri, uploads,
                        106, contentResolver);
                logger.verbose("Updated " + amountUpdated + " file uploads to queued.");
                if (amountUpdated != uploads.size()) {
                    logger.warning("The number of file uploads retrieved and updated should " +
                            "be the same");
                }
            }

            onFoundUploads(uploads);
        }

        abstract List<UploadType> getUploadsFromCursor(Cursor cursor);

        /**
         * Each run that returns normally ends here, delivering the list before onTaskFinished
         * allows the next fetch.
         */
        protected void onFoundUploads(List<UploadType> uploads) {
            logger.verbose("Finishing progress [" + UploadContentObserver.this.hashCode() + "]");
            contentObserverInterface.onFoundUploads(type, uploads);
            UploadContentObserver.this.onTaskFinished();
        }
    }

}
