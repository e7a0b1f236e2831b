/*
 * Brings the local rows for one folder's direct children in line with the cloud listing.
 * doInBackground first reads the database files and folders whose parent_folder_key matches, then
 * pages through folder/get_content for folders and then for files. Only after both cloud lists are
 * complete does it reconcile each kind in turn: rows missing from the cloud are deleted, rows with
 * a higher cloud revision are updated, and cloud entries with no local row are inserted. The
 * listener hears of the start in onPreExecute, and in onPostExecute either of success together
 * with whether the folder has contents, or of the stored MediaFireException. A null folderKey
 * stands for the root: the database matches a NULL parent and the request omits folder_key.
 */
package com.selbetec.android.ui.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.api_responses.data_models.FileGetContentModel;
import com.selbetec.android.api_responses.data_models.FolderContentsModel;
import com.selbetec.android.api_responses.data_models.FolderGetContentModel;
import com.selbetec.android.api_responses.folder.FolderGetContentsResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountContentContract;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.provider.account.AccountProvider;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.android.utils.CursorUtil;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results leave doInBackground through the hasContents and exception fields rather than through
 * the AsyncTask result, which is always null.
 */
public class SyncFolderContentsTask extends AsyncTask<Void, Integer, Void> {
    /**
     * One endpoint serves both listings; the content_type parameter selects whether folders or
     * files are returned.
     */
    private static final String PATH_FOLDER_GET_CONTENT = "/folder/get_content.php";

    private static final String GET_CONTENT_PARAM_FOLDER_KEY = "folder_key";
    private static final String GET_CONTENT_CONTENT_TYPE = "content_type";
    private static final String GET_CONTENT_PARAM_CHUNK = "chunk";
    private static final String GET_CONTENT_PARAM_CHUNK_SIZE = "chunk_size";
    private static final String CONTENT_TYPE_FILES = "files";
    private static final String CONTENT_TYPE_FOLDERS = "folders";

    /**
     * Compared case-insensitively against the more_chunks value of each page to decide whether to
     * ask for the next chunk.
     */
    private static final String MORE_CHUNKS_YES = "yes";

    private static final String TAG = SyncFolderContentsTask.class.getSimpleName();

    /**
     * Calls arrive on the main thread through onPreExecute and onPostExecute. After
     * onSyncFolderStarted, exactly one of the other two follows, unless the task is cancelled, in
     * which case onPostExecute and both of them are skipped.
     */
    public interface Listener {
        void onSyncFolderStarted();

        void onSyncFolderFailed(MediaFireException ex);

        void onSyncFolderFinished(boolean hasContents);
    }

    private final ContentResolver contentResolver;
    private final String folderKey;
    private final Listener listener;
    private final AppLogger logger = new AppLogger(TAG);
    /**
     * Set only at the end of a complete sync, so it stays false when the sync fails.
     */
    private boolean hasContents = false;
    /**
     * A non-null value marks the sync as failed. It is written in doInBackground and read in
     * onPostExecute.
     */
    private MediaFireException exception;
    private final MediaFireApiClient restClient;
    /**
     * Items requested per page. For example, 250 files take chunks 1, 2 and 3.
     */
    private static final int CHUNK_SIZE = 100;

    public SyncFolderContentsTask(Context context, MediaFireApiClient restClient, String folderKey, Listener listener) {
        // A null context falls back to the application context, so the task can run without an
        // Activity.
        if (context != null) {
            contentResolver = context.getContentResolver();
        } else {
            contentResolver = MediaFireApp.getContext().getContentResolver();
        }

        this.restClient = restClient;
        this.folderKey = folderKey;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onSyncFolderStarted();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        logger.verbose("doInBackground() refreshing folder contents for folderkey: " + folderKey);

        // The local state is read before any network call, so both sides of the comparison are
        // captured first.
        final List<AccountFolder> databaseFolders = getDatabaseFolders();
        final List<AccountFile> databaseFiles = getDatabaseFiles();

        final List<FolderGetContentModel> cloudFolders;
        final List<FileGetContentModel> cloudFiles;

        // Both cloud lists are fetched before any database write, so a failed request or an error
        // response leaves the database untouched. The exception is reported from onPostExecute.
        try {
            cloudFolders = getCloudFolders();
            cloudFiles = getCloudFiles();
        } catch (MediaFireException e) {
            exception = e;
            return null;
        }

        // sync folders
        final HashMap<String, FolderGetContentModel> cloudFolderEntryMap = new HashMap<>();

        // Keyed by folder key. If the cloud returns the same key twice, the later entry wins.
        for (final FolderGetContentModel model : cloudFolders) {
            cloudFolderEntryMap.put(model.getFolderKey(), model);
        }

        // find what in the database is not in the cloud
        for (final AccountFolder databaseFolder : databaseFolders) {
            // Each match is removed from the map, so what is left after this loop is only the
            // cloud folders that have no local row.
            final FolderGetContentModel cloudFolder = cloudFolderEntryMap.get(databaseFolder.getContentKey());

            if (cloudFolder != null) {
                cloudFolderEntryMap.remove(databaseFolder.getContentKey());
                final Uri existingUri = AccountProvider.folderUri(databaseFolder.getContentKey());

                // Only a strictly higher cloud revision rewrites the row. For example, cloud 5
                // against local 4 updates, while 5 against 5, or anything lower, leaves the row as
                // it is.
                if (cloudFolder.getRevision() > databaseFolder.getRevision()) {
                    // The row is rebuilt from the cloud model with this sync's folderKey as its
                    // parent.
                    final ContentValues values = AccountFolder.createFromModel(cloudFolder, folderKey).getContentValues();
                    getContentResolver().update(existingUri, values, null, null);
                } else {
                    logger.verbose("No action: " + existingUri);
                }
            } else {
                // The folder is no longer in this cloud listing, so its row is removed by its
                // content key.
                getContentResolver().delete(AccountProvider.folderUri(databaseFolder.getContentKey()), null, null);
            }
        }

        // find what is in the cloud but not in the database to insert
        for (final FolderGetContentModel model : cloudFolderEntryMap.values()) {
            // Inserts each cloud folder that had no matching local row, with folderKey as its
            // parent.
            final ContentValues values = AccountFolder.createFromModel(model, folderKey).getContentValues();
            getContentResolver().insert(AccountContentContract.Folders.CONTENT_URI, values);
        }

        // sync files
        final HashMap<String, FileGetContentModel> cloudFileEntryMap = new HashMap<>();

        for (final FileGetContentModel model : cloudFiles) {
            cloudFileEntryMap.put(model.getQuickKey(), model);
        }

        // find what in the database is not in the cloud
        for (final AccountFile databaseFile : databaseFiles) {
            // Cloud files are keyed by quick key and matched against the local file's content key.
            final FileGetContentModel cloudFile = cloudFileEntryMap.get(databaseFile.getContentKey());
            if (cloudFile != null) {
                cloudFileEntryMap.remove(databaseFile.getContentKey());
                final Uri existingUri = AccountProvider.fileUri(databaseFile.getContentKey());

                // Uses the same strictly-greater revision rule as folders.
                if (cloudFile.getRevision() > databaseFile.getRevision()) {
                    final ContentValues values = AccountFile.createFromModel(cloudFile, folderKey).getContentValues();
                    getContentResolver().update(existingUri, values, null, null);
                } else {
                    logger.verbose("No action: " + existingUri);
                }
            } else {
                getContentResolver().delete(AccountProvider.fileUri(databaseFile.getContentKey()), null, null);
            }
        }

        // find what is in the cloud but not in the database to insert
        for (final FileGetContentModel model : cloudFileEntryMap.values()) {
            // Inserts each cloud file that had no matching local row, with folderKey as its
            // parent.
            final ContentValues values = AccountFile.createFromModel(model, folderKey).getContentValues();
            getContentResolver().insert(AccountContentContract.Files.CONTENT_URI, values);
        }

        // report whether the folder has any contents in the cloud
        hasContents = !cloudFiles.isEmpty() || !cloudFolders.isEmpty();

        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        logger.verbose("onPostExecute()");

        // Without a listener, both the result and any failure are dropped.
        if (listener != null) {
            if (exception == null) {
                listener.onSyncFolderFinished(hasContents);
            } else {
                listener.onSyncFolderFailed(exception);
            }
        }
    }

    /**
     * A null folderKey must use IS NULL, because "= ?" never matches a NULL column. An empty or
     * missing cursor yields an empty list.
     */
    private List<AccountFile> getDatabaseFiles() {
        final String selection;
        final String[] selectionArgs;

        if (folderKey == null) {
            selection = "parent_folder_key IS NULL";
            selectionArgs = null;
        } else {
            selection = "parent_folder_key = ?";
            selectionArgs = new String[]{folderKey};
        }

        final List<AccountFile> files = new ArrayList<>();

        final Cursor cursor = getContentResolver().query(AccountContentContract.Files.CONTENT_URI, null, selection, selectionArgs, null);

        // moveToFirst returns false on an empty cursor, so no AccountFile is built.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                files.add(new AccountFile(cursor));
            } while (cursor.moveToNext());
        }

        CursorUtil.closeCursor(cursor);

        return files;
    }

    /**
     * Uses the same parent selection as getDatabaseFiles, applied to the folders table.
     */
    private List<AccountFolder> getDatabaseFolders() {
        final String selection;
        final String[] selectionArgs;

        if (folderKey == null) {
            selection = "parent_folder_key IS NULL";
            selectionArgs = null;
        } else {
            selection = "parent_folder_key = ?";
            selectionArgs = new String[]{folderKey};
        }

        final List<AccountFolder> folders = new ArrayList<>();

        final Cursor cursor = getContentResolver().query(AccountContentContract.Folders.CONTENT_URI, null, selection, selectionArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                folders.add(new AccountFolder(cursor));
            } while (cursor.moveToNext());
        }

        CursorUtil.closeCursor(cursor);

        return folders;
    }

    /**
     * Requests pages starting at chunk 1 and appends each page's files until a page reports no
     * more chunks. An exception from sessionRequest or an error response throws, and the pages
     * already gathered are discarded.
     */
    private List<FileGetContentModel> getCloudFiles()
            throws MediaFireException {
        final Map<String, Object> query = new HashMap<>();
        if (!TextUtils.isEmpty(folderKey)) {
            query.put(GET_CONTENT_PARAM_FOLDER_KEY, folderKey);
        }
        query.put(GET_CONTENT_PARAM_CHUNK_SIZE, CHUNK_SIZE);
        query.put(GET_CONTENT_CONTENT_TYPE, CONTENT_TYPE_FILES);

        int chunk = 1;
        final List<FileGetContentModel> files = new ArrayList<>();

        do {
            // The same query map is reused across pages, so only the chunk number is overwritten
            // for each request.
            query.put(GET_CONTENT_PARAM_CHUNK, chunk);

            final MediaFireApiRequest request = new MFApiRequest(PATH_FOLDER_GET_CONTENT, query, null, null);

            final FolderGetContentsResponse response = restClient.sessionRequest(request, FolderGetContentsResponse.class);

            boolean hasMoreChunks = false;

            // A response with hasError aborts the sync like an exception from sessionRequest, so
            // a partial list never counts as the whole folder.
            if (!response.hasError()) {
                final FolderContentsModel contents = response.getFolderContents();
                final FileGetContentModel[] fileContents = contents.getFiles();
                Collections.addAll(files, fileContents);

                // A missing more_chunks value compares as false, which ends the loop.
                hasMoreChunks = MORE_CHUNKS_YES.equalsIgnoreCase(contents.getMoreChunks());
                chunk++;
            } else {
                // Carries the server's error code and message to doInBackground, which stores them
                // for onSyncFolderFailed.
                throw new MediaFireException(response.getError(), response.getMessage());
            }

            if (!hasMoreChunks) {
                break;
            }
        } while (true);

        return files;
    }

    /**
     * Pages through the listing like getCloudFiles, but with content_type set to folders, and
     * collects the folder entries.
     */
    private List<FolderGetContentModel> getCloudFolders()
            throws MediaFireException {
        final Map<String, Object> query = new HashMap<>();
        if (!TextUtils.isEmpty(folderKey)) {
            query.put(GET_CONTENT_PARAM_FOLDER_KEY, folderKey);
        }
        query.put(GET_CONTENT_PARAM_CHUNK_SIZE, CHUNK_SIZE);
        query.put(GET_CONTENT_CONTENT_TYPE, CONTENT_TYPE_FOLDERS);

        int chunk = 1;
        final List<FolderGetContentModel> folders = new ArrayList<>();

        do {
            query.put(GET_CONTENT_PARAM_CHUNK, chunk);

            final MediaFireApiRequest request = new MFApiRequest(PATH_FOLDER_GET_CONTENT, query, null, null);

            final FolderGetContentsResponse response = restClient.sessionRequest(request, FolderGetContentsResponse.class);

            boolean hasMoreChunks = false;

            if (!response.hasError()) {
                final FolderContentsModel contents = response.getFolderContents();
                final FolderGetContentModel[] folderContents = contents.getFolders();
                Collections.addAll(folders, folderContents);

                // Any value other than "yes", including null, stops the paging.
                hasMoreChunks = MORE_CHUNKS_YES.equalsIgnoreCase(contents.getMoreChunks());
                chunk++;
            } else {
                throw new MediaFireException(response.getError(), response.getMessage());
            }

            if (!hasMoreChunks) {
                break;
            }
        } while (true);

        return folders;
    }

    /**
     * Returns the resolver chosen in the constructor, so every query and write goes through the
     * same one.
     */
    private ContentResolver getContentResolver() {
        return contentResolver;
    }
}
