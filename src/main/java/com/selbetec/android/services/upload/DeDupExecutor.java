/*
 * Keeps a set of upload keys beside an ordinary ThreadPoolExecutor: execute adds the runnable's
 * key before handing it on, and afterExecute or a rejected hand-off removes it. keyOf finds the
 * key by reflection on the Upload field, so the add and the remove compute the same key from the
 * same runnable. Every access to the set is synchronized on the set itself, because execute and
 * afterExecute run on different threads.
 */
package com.selbetec.android.services.upload;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.Upload;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool that runs at most one runnable per upload at a time. A runnable for an upload that is
 * already queued or running here is dropped. The upload is the Upload the runnable holds; a
 * runnable holding none is always run.
 */
class DeDupExecutor extends ThreadPoolExecutor {
    private static final String TAG = DeDupExecutor.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Keys ("type:id") of the uploads queued or running.
     */
    private final Set<String> pending = new HashSet<>();

    DeDupExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                  BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    public void execute(Runnable command) {
        // A null key means no Upload field was found; such runnables bypass the set and are never
        // dropped.
        String key = keyOf(command);
        if (key != null) {
            synchronized (pending) {
                // add returns false when the key is already present, for example a second runnable
                // for "file:42" while the first is still queued. That runnable is dropped
                // silently, without a RejectedExecutionException.
                if (!pending.add(key)) {
                    logger.verbose("dropping runnable for upload already queued or running: " + key);
                    return;
                }
            }
        }
        try {
            super.execute(command);
        } catch (RejectedExecutionException e) {
            // Without this the key would stay in the set, and every later runnable for that upload
            // would be dropped.
            release(key);
            throw e;
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // afterExecute runs on the worker thread once run returns, even when run threw, so the key
        // is freed only after the work ends; a runnable offered during the run is dropped, not
        // queued.
        release(keyOf(r));
    }

    private void release(String key) {
        if (key != null) {
            synchronized (pending) {
                pending.remove(key);
            }
        }
    }

    /**
     * The upload runnables keep their upload in a private field, so it is found by type.
     */
    private static String keyOf(Runnable runnable) {
        // Walks from the runnable's own class up to, but not including, Object, and the first
        // Upload-typed field found wins. A wrapper that holds the runnable is searched only for
        // its own fields.
        for (Class<?> c = runnable.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Upload.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        Upload upload = (Upload) field.get(runnable);
                        // The key joins type and id, so a file upload and a web upload with the
                        // same id do not collide.
                        return upload.getUploadType() + ":" + upload.getId();
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
