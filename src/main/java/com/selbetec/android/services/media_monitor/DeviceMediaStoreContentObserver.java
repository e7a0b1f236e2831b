/*
 * Collapses media store change notifications for one media store type so that at most one
 * DeviceMediaStoreChangeTask runs at a time for this observer. Both onChange overloads reach
 * startTaskOrWait under the shared lock. If a task is already running, the change is only flagged;
 * otherwise a task is started on the shared thread pool. When the task reports back through
 * onTaskFinished, a flagged change starts one more task, so any number of changes during a run
 * lead to a single rerun.
 */
package com.selbetec.android.services.media_monitor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.utils.ExecutorUtil;

class DeviceMediaStoreContentObserver extends ContentObserver implements DeviceMediaStoreChangeTask.Listener{
    private static final String TAG = DeviceMediaStoreContentObserver.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private final ContentResolver contentResolver;
    private final MediaStoreType mediaStoreType;
    /**
     * Set by a change that arrives while a task runs; repeated changes just set it again.
     */
    private boolean newChange = false;
    private boolean processingChange = false;
    private final Object lock = new Object();
    private Context context;

    /**
     * @param context {@link Context}
     * @param mediaStoreType {@link MediaStoreType} device media store type
     * @param handler {@link Handler} on which to post runnables
     */
    public DeviceMediaStoreContentObserver(Context context, MediaStoreType mediaStoreType, Handler handler){
        super(handler);
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.mediaStoreType = mediaStoreType;
    }

    @Override
    public void onChange(boolean selfChange){
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri){
        logger.verbose("onChange [uri: " + uri + "]");
        // onTaskFinished may come from a thread other than the handler's, so both flags are only
        // read and written under this lock.
        synchronized (lock){
            startTaskOrWait();
        }
    }

    /**
     * This function is not thread safe. It should always be run in the synchronized lock block.
     */
    private void startTaskOrWait(){
        if (processingChange) {
            logger.verbose("["
                    + "uri: " + mediaStoreType
                    + "]onChange called while a task was already running. will run again once finished.");
            newChange = true;
        } else {
            logger.verbose("["
                    + "uri: " + mediaStoreType
                    + "]onChange called and no task is running.");
            // Set before the task launches, so a notification that arrives meanwhile is queued as
            // a rerun instead of starting a second task.
            processingChange = true;
            DeviceMediaStoreChangeTask task = new DeviceMediaStoreChangeTask(contentResolver, context, mediaStoreType, this);
            task.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTaskFinished(){
        synchronized (lock){
            processingChange = false;
            logger.verbose("["
                    + "uri: " + mediaStoreType
                    + "]task finished, no longer processing change");
            if ((newChange) && (contentResolver != null)) {
                logger.verbose("["
                        + "uri: " + mediaStoreType
                        + "]change occured while task was in progress, running again");
                newChange = false;
                // processingChange was just cleared, so this takes the launch branch, and changes
                // during the rerun set newChange again.
                startTaskOrWait();
            }
        }
    }
}
