/*
 * Drives folder browsing in a dialog by keeping a stack of folder objects, starting with the
 * folder passed to the constructor, whose top is the folder being shown. Navigating or reloading
 * cancels any running cloud sync and then restarts loader 0, and onCreateLoader queries the local
 * account content provider for the children of the top folder. When that cursor comes back empty,
 * a SyncFolderContentsTask is started, and its listener callbacks report the end of the load
 * instead of onLoadFinished. Each step is reported to the LoadingInterface.
 */
package com.selbetec.android.ui.main;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountContentContract;
import com.selbetec.android.utils.ExecutorUtil;
import com.selbetec.sdk.MediaFireException;

import java.util.Stack;

/* package */ class DialogFolderCursorNavigator<T extends DialogFolderCursorNavigator.FolderKeyObject> implements SyncFolderContentsTask.Listener, LoaderManager.LoaderCallbacks<Cursor> {

    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    /**
     * Anything that can name a folder; a null key stands for the top level in onCreateLoader's
     * query.
     */
    public interface FolderKeyObject {
        String getFolderKey();
    }

    /**
     * Path from the start folder to the current one; only gotoChildFolder and gotoParentFolder
     * push or pop.
     */
    private Stack<T> folderKeyStack;
    /**
     * Folder whose cursor was last delivered to onLoadFinished; load compares it by reference with
     * the folder being loaded to tell a new folder from a refresh.
     */
    private T lastFolderLoaded;
    private LoadingInterface loadingInterface;
    private LoaderManager loaderManager;
    private Context context;
    /**
     * Running cloud sync or null; it also keeps onLoadFinished from starting a second sync.
     */
    private SyncFolderContentsTask syncFolderContentsTask;

    /**
     * For one load, onLoadFinish comes either from onLoadFinished or, when a sync was started,
     * from the sync callbacks.
     */
    public interface LoadingInterface {
        void onLoadStart(boolean isNewFolder);
        void onLoadFinish(boolean hasContents);
        void onLoadError(Exception e);
        void onLoadCursor(Cursor cursor);
    }

    public DialogFolderCursorNavigator(@NonNull LoaderManager loaderManager, @NonNull Context context, @NonNull T startFolder, @NonNull LoadingInterface loadingInterface) {
        this.loadingInterface = loadingInterface;
        this.loaderManager = loaderManager;
        this.context = context;
        folderKeyStack = new Stack<>();
        folderKeyStack.push(startFolder);
    }

    public T getCurrentFolderKeyObject() {
        return folderKeyStack.peek();
    }

    public void gotoChildFolder(T object) {
        cancelCurrentLoad();
        folderKeyStack.push(object);
        load(object);
    }

    public void reloadCurrentFolder(boolean fromCloud) {
        cancelCurrentLoad();
        if (fromCloud) {
            // The cloud sync of the folder on top of the stack runs in parallel with the local
            // reload below. Its result arrives through onSyncFolderFinished or onSyncFolderFailed.
            syncFolderContentsTask = new SyncFolderContentsTask(context, MediaFireApp.getRESTClient(), folderKeyStack.peek().getFolderKey(), this);
            syncFolderContentsTask.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
        }
        load(folderKeyStack.peek());
    }

    /**
     * Returns false once the start folder itself has been popped; the stack is then empty and
     * nothing is loaded, and a later peek on the empty Stack throws EmptyStackException.
     */
    public boolean gotoParentFolder() {
        folderKeyStack.pop();
        if (!folderKeyStack.empty()) {
            cancelCurrentLoad();
            load(folderKeyStack.peek());
            return true;
        }
        return false;
    }

    /**
     * Clearing the field after cancelling lets onLoadFinished start a fresh sync for the next
     * empty result.
     */
    private void cancelCurrentLoad() {
        if (syncFolderContentsTask != null) {
            syncFolderContentsTask.cancel(true);
            syncFolderContentsTask = null;
        }
    }

    /**
     * Example: reloading while folder X is shown passes X again, so isNewFolder is false;
     * gotoChildFolder(Y) passes Y, which is not X, so it is true. The loader always uses id 0, so
     * each restart replaces the previous query.
     */
    private void load(T folderKeyObject) {
        boolean isNewFolder = lastFolderLoaded != folderKeyObject;
        loadingInterface.onLoadStart(isNewFolder);
        loaderManager.restartLoader(0, null, this);
    }

    @Override
    public void onSyncFolderStarted() { }

    @Override
    public void onSyncFolderFailed(MediaFireException exception) {
        loadingInterface.onLoadError(exception);
    }

    @Override
    public void onSyncFolderFinished(boolean populated) {
        loadingInterface.onLoadFinish(populated);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        logger.verbose("onCreateLoader()");
        // The query is built from the stack top when the loader is created, which is why load
        // passes no arguments to restartLoader.
        T folderKeyObject = folderKeyStack.peek();
        Uri queryUri = AccountContentContract.CONTENT_URI;
        String selection;
        String[] selectionArgs = new String[0];
        // A null folder or key selects top-level items, whose parent key is stored as NULL; the "=
        // ?" form cannot match NULL in SQL.
        if (folderKeyObject == null || folderKeyObject.getFolderKey() == null) {
            selection = "parent_folder_key IS NULL";
        } else {
            selection = "parent_folder_key = ?";
            selectionArgs = new String[]{folderKeyObject.getFolderKey()};
        }
        // Groups rows by content_type in descending order, then sorts names ignoring case, so
        // "apple" comes before "Banana".
        String sortOrder = "content_type DESC, content_name COLLATE NOCASE ASC";
        CursorLoader loader = new CursorLoader(
                context,
                queryUri,
                null,
                selection,
                selectionArgs,
                sortOrder
        );
        logger.verbose("creating loader: " + loader);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        logger.verbose("onLoadFinished()");
        // Records which folder the delivered cursor belongs to.
        lastFolderLoaded = folderKeyStack.peek();
        boolean empty = cursor == null || cursor.getCount() == 0;
        boolean syncStarted = false;
        // nothing cached locally yet, so fetch the folder contents from the cloud
        if (empty && syncFolderContentsTask == null) {
            // The field stays set after the sync reports back, so a later empty result starts no
            // second sync until cancelCurrentLoad clears it on navigation or reload.
            syncFolderContentsTask = new SyncFolderContentsTask(context, MediaFireApp.getRESTClient(), lastFolderLoaded.getFolderKey(), this);
            syncFolderContentsTask.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
            syncStarted = true;
        }
        loadingInterface.onLoadCursor(cursor);

        // When a sync was started, onLoadFinish is left to onSyncFolderFinished, so the caller
        // does not treat the folder as finished and empty before the cloud answers.
        if (!syncStarted) {
            loadingInterface.onLoadFinish(!empty);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        logger.verbose("onLoaderReset()");
        // Null tells the caller to drop the old cursor before the loader releases it.
        loadingInterface.onLoadCursor(null);
    }
}
