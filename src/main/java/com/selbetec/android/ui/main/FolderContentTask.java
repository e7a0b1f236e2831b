/*
 * Loads or reconciles one cloud folder's listing into the local account content provider on a
 * background thread, and reports progress to an optional listener. A static factory picks the task
 * type, and doInBackground dispatches on it. Refresh and load fetch the folder's info, may clear
 * stored children, then page through subfolders and files and bulk-insert each page. Sync collects
 * every page first, then diffs the cloud entries against stored rows by key and revision. Failures
 * are never thrown out; they are recorded in error fields that the listener reads through getters
 * once the task finishes.
 */
package com.selbetec.android.ui.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selbetec.android.api_responses.data_models.FileGetContentModel;
import com.selbetec.android.api_responses.data_models.FolderContentsModel;
import com.selbetec.android.api_responses.data_models.FolderGetContentModel;
import com.selbetec.android.api_responses.data_models.FolderGetInfoModel;
import com.selbetec.android.api_responses.folder.FolderGetContentsResponse;
import com.selbetec.android.api_responses.folder.FolderGetInfoResponse;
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
 * The AsyncTask result type is Void, so all outcomes live in fields. The pre, progress and post
 * hooks run on the main thread, so the listener reads those fields there after the background work
 * has written them.
 */
public class FolderContentTask extends AsyncTask<Void, Void, Void> {
    /**
     * Returned by getTaskType so a listener shared by several tasks can tell them apart. These
     * values are also the case labels in doInBackground, so each must stay distinct.
     */
    public static final String TASK_TYPE_REFRESH = "com.selbetec.android.ui.main.TASK_TYPE_REFRESH";
    public static final String TASK_TYPE_LOAD_NO_REFRESH = "com.selbetec.android.ui.main.TASK_TYPE_LOAD";
    public static final String TASK_TYPE_SYNC = "com.selbetec.android.ui.main.TASK_TYPE_SYNC";

    private static final String TAG = FolderContentTask.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);
    private final String folderKey;
    private final ContentResolver contentResolver;
    private final Listener listener;
    private final MediaFireApiClient restClient;
    /**
     * Set on the first progress update so the received-data callback fires at most once per task.
     */
    private boolean receivedData = false;
    private String taskType = null;
    private boolean hasException = false;
    private boolean hasApiError = false;
    private boolean folderEmpty = false;
    private boolean hasChanges = false;
    /**
     * Zero until setApiError runs; it means something only when hasApiError is true.
     */
    private int apiError = 0;
    private String apiErrorMessage = null;
    private MediaFireException exception = null;
    /**
     * Sync tasks never read folder info, so for them this initial value is what getFolderName
     * returns.
     */
    private String folderName = "myfiles";
    /**
     * Null until loadFolder reads the folder info.
     */
    private String parentFolderKey;

    /**
     * Callbacks arrive on the main thread. Started comes before any network work. Received data
     * comes at most once, after the first non-empty chunk is inserted. Finished comes after
     * doInBackground returns, on success and on error, because errors are caught and recorded.
     */
    public interface Listener {
        void onFolderOperationTaskStarted(FolderContentTask folderContentTask);

        void onFolderOperationTaskReceivedData(FolderContentTask folderContentTask);

        void onFolderOperationTaskFinished(FolderContentTask folderContentTask);
    }

    private static final String QUERY_PARAM_FOLDER_KEY = "folder_key";
    private static final String QUERY_PARAM_CHUNK_SIZE = "chunk_size";
    private static final String QUERY_PARAM_CHUNK = "chunk";
    private static final String QUERY_PARAM_CONTENT_TYPE = "content_type";
    /**
     * Compared case-insensitively against the server's more-chunks value; any other value, null
     * included, ends paging.
     */
    private static final String MORE_CHUNKS_YES = "yes";
    /**
     * Entries requested per page. For example, 250 subfolders take chunks 1, 2 and 3 while the
     * server keeps reporting more chunks.
     */
    private static final int CHUNK_SIZE = 100;
    private static final String CONTENT_TYPE_FOLDERS = "folders";
    private static final String CONTENT_TYPE_FILES = "files";
    private static final String PATH_FOLDER_GET_INFO = "/folder/get_info.php";
    private static final String PATH_FOLDER_GET_CONTENT = "/folder/get_content.php";

    /**
     * Refresh clears the stored children of the folder before reloading them, so rows removed in
     * the cloud disappear locally.
     */
    public static FolderContentTask refreshTask(@NonNull ContentResolver contentResolver, @NonNull MediaFireApiClient restClient, @Nullable String folderKey, Listener listener) {
        FolderContentTask task = new FolderContentTask(contentResolver, restClient, folderKey, listener);
        task.setTaskType(TASK_TYPE_REFRESH);
        return task;
    }

    /**
     * Load keeps the rows already stored and inserts the fetched entries on top. Stored rows are
     * cleared only when the cloud folder turns out to be empty.
     */
    public static FolderContentTask getContentsTask(@NonNull ContentResolver contentResolver, @NonNull MediaFireApiClient restClient, @Nullable String folderKey, Listener listener) {
        FolderContentTask task = new FolderContentTask(contentResolver, restClient, folderKey, listener);
        task.setTaskType(TASK_TYPE_LOAD_NO_REFRESH);
        return task;
    }

    /**
     * Sync has no listener, so its effects show only in the provider and in the getters.
     */
    public static FolderContentTask syncTask(@NonNull ContentResolver contentResolver, @NonNull MediaFireApiClient restClient, @Nullable String folderKey) {
        FolderContentTask task = new FolderContentTask(contentResolver, restClient, folderKey);
        task.setTaskType(TASK_TYPE_SYNC);
        return task;
    }

    /**
     * Delegates with a null listener. Every listener call checks for null, so listener-less tasks
     * are allowed.
     */
    private FolderContentTask(@NonNull ContentResolver contentResolver, @NonNull MediaFireApiClient restClient, @Nullable String folderKey) {
        this(contentResolver, restClient, folderKey, null);
    }

    /**
     * Both constructors are private, so a task exists only through a factory and always has one of
     * the three task types.
     */
    private FolderContentTask(@NonNull ContentResolver contentResolver, @NonNull MediaFireApiClient restClient, @Nullable String folderKey, Listener listener) {
        this.contentResolver = contentResolver;
        this.restClient = restClient;
        this.folderKey = folderKey;
        this.listener = listener;
    }

    private void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskType() {
        return taskType;
    }

    /**
     * Set only by loadFolders and loadFiles, after a non-empty chunk is inserted.
     */
    private void setHasChanges(boolean hasChanges) {
        this.hasChanges = hasChanges;
    }

    public boolean hasChanges() {
        return this.hasChanges;
    }

    /**
     * Set when the info reports zero folders and zero files, or when no info is returned.
     */
    private void setFolderEmpty(boolean isFolderEmpty) {
        this.folderEmpty = isFolderEmpty;
    }

    public boolean isFolderEmpty() {
        return this.folderEmpty;
    }

    /**
     * Only the last exception is kept. The flag stays true once set.
     */
    private void setException(MediaFireException e) {
        this.exception = e;
        this.hasException = true;
    }

    public boolean hasException() {
        return hasException;
    }

    /**
     * May run more than once, for example once per failed paging loop during a sync. The last code
     * and message win.
     */
    private void setApiError(int apiError, String apiErrorMessage) {
        this.hasApiError = true;
        this.apiError = apiError;
        this.apiErrorMessage = apiErrorMessage;
    }

    public boolean hasApiError() {
        return hasApiError;
    }

    public int getApiErrorNumber() {
        return apiError;
    }

    public String getApiErrorMessage() {
        return apiErrorMessage;
    }

    public MediaFireException getException() {
        return exception;
    }

    private void setFolderName(String folderName) {
        // A null name from the API becomes a fixed fallback string, so getFolderName never returns
        // null.
        this.folderName = folderName == null ? "MediaFire" : folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    private void setParentFolderKey(String parentFolderKey) {
        this.parentFolderKey = parentFolderKey;
    }

    public String getParentFolderKey() {
        return parentFolderKey;
    }

    public String getFolderKey() {
        return folderKey;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.listener != null) {
            this.listener.onFolderOperationTaskStarted(this);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        // publishProgress is called for each non-empty chunk, but this flag collapses those calls
        // into one callback. Three inserted chunks still produce a single received-data call. The
        // flag is set only when a listener exists.
        if (this.listener != null && !this.receivedData) {
            this.receivedData = true;
            this.listener.onFolderOperationTaskReceivedData(this);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (this.listener != null) {
            this.listener.onFolderOperationTaskFinished(this);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // No default branch. Any other value skips all work and still ends in onPostExecute.
        switch (taskType) {
            case TASK_TYPE_REFRESH:
                logger.verbose("task type refresh");
                loadFolder(true);
                break;
            case TASK_TYPE_LOAD_NO_REFRESH:
                logger.verbose("task type load");
                loadFolder(false);
                break;
            case TASK_TYPE_SYNC:
                logger.verbose("task type sync");
                syncFolder();
                break;
        }
        return null;
    }

    /**
     * Returns true when the provider has at least one row under the folder Uri for this.folderKey.
     * A null cursor counts as absent, and the cursor is closed after the check.
     */
    private boolean existsInDatabase() {
        boolean exists = false;
        final Uri uri = AccountProvider.folderUri(folderKey);
        final Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exists = true;
            }
        }
        CursorUtil.closeCursor(cursor);
        return exists;
    }

    /**
     * A null or empty folderKey leaves folder_key out of the request entirely instead of sending
     * an empty value. Transport failures surface as MediaFireException.
     */
    private FolderGetInfoResponse getCloudFolderInfo() throws MediaFireException {
        Map<String, Object> queryArgs = new HashMap<>();
        if (!TextUtils.isEmpty(folderKey)) {
            queryArgs.put(QUERY_PARAM_FOLDER_KEY, folderKey);
        }

        MediaFireApiRequest request = new MFApiRequest(PATH_FOLDER_GET_INFO, queryArgs, null, null);
        return this.restClient.sessionRequest(request, FolderGetInfoResponse.class);
    }

    /**
     * When delete is true, stored children are cleared before fetching, which is the refresh
     * behaviour. When it is false, clearing happens only for an empty folder. Any step that throws
     * leaves earlier database writes in place.
     */
    private void loadFolder(final boolean delete) {
        try {
            FolderGetInfoResponse response = this.getCloudFolderInfo();
            if (!response.hasError()) {
                // The folder's own row is upserted except when the info is absent or the API
                // reports the key "myfiles". Update versus insert depends on whether a row already
                // exists for this.folderKey.
                if (response.getFolderInfo() != null && !"myfiles".equals(response.getFolderInfo().getFolderKey())) {

                    if (existsInDatabase()) {
                        AccountFolder accountFolder = AccountFolder.createFromModel(response.getFolderInfo());
                        ContentValues contentValues = accountFolder.getContentValues();
                        // The update targets the content key built from the response model, while
                        // the existence check used this.folderKey.
                        int updated = getContentResolver().update(AccountProvider.folderUri(accountFolder.getContentKey()), contentValues, null, null);
                        logger.verbose("updated " + updated + " row in db");
                    } else {
                        AccountFolder accountFolder = AccountFolder.createFromModel(response.getFolderInfo());
                        ContentValues contentValues = accountFolder.getContentValues();
                        Uri inserted = getContentResolver().insert(AccountContentContract.Folders.CONTENT_URI, contentValues);
                        logger.verbose("inserted " + inserted + " in db");
                    }
                }

                // Read again here because the upsert block above skips the "myfiles" key, while
                // the name, parent and counts are wanted in every case.
                FolderGetInfoModel folderGetInfoModel = response.getFolderInfo();
                if (folderGetInfoModel != null) {
                    final int folderCount = folderGetInfoModel.getFolderCount();
                    final int fileCount = folderGetInfoModel.getFileCount();
                    setFolderName(folderGetInfoModel.getFolderName());
                    setParentFolderKey(folderGetInfoModel.getParentFolderKey());
                    // An empty folder forces deletion even for a load task. For example, with
                    // delete false and counts 0 and 0, stale children are cleared and no page
                    // requests are made.
                    boolean deleteDatabaseContent = delete;
                    if (folderCount == 0 && fileCount == 0) {
                        setFolderEmpty(true);
                        deleteDatabaseContent = true;
                    }

                    logger.verbose("loadFolder() delete db contents: " + deleteDatabaseContent);

                    if (deleteDatabaseContent) {
                        // A null key or "myfiles" stands for the root. There the selection "1" is
                        // always true in SQL, so every row under the contract's root Uri is
                        // deleted, not just the root's children.
                        if (this.folderKey == null || "myfiles".equals(this.folderKey)) {
                            final int rowsDeleted = getContentResolver().delete(AccountContentContract.CONTENT_URI, "1", null);
                            logger.verbose("deleted " + rowsDeleted + " rows from db for folderkey: " + this.folderKey);
                        } else {
                            // For any other folder, only rows whose parent is this folder are
                            // removed.
                            final String where = "parent_folder_key = ?";
                            final String[] whereArgs = new String[]{folderKey};
                            final int rowsDeleted = getContentResolver().delete(AccountContentContract.CONTENT_URI, where, whereArgs);
                            logger.verbose("deleted " + rowsDeleted + " rows from db for folderkey: " + this.folderKey);
                        }
                    }

                    // Page requests are skipped when the info reports a zero count for that type.
                    if (folderCount != 0) {
                        this.loadFolders();
                    }
                    if (fileCount != 0) {
                        this.loadFiles();
                    }
                } else {
                    // With no info returned, the folder is reported as empty and the database is
                    // left untouched.
                    setFolderEmpty(true);
                }
            } else {
                // Nothing has been written yet on this path, so the database is unchanged.
                setApiError(response.getError(), response.getMessage());
            }
        } catch (MediaFireException e) {
            setException(e);
        }
    }

    /**
     * Folders are synced before files. An exception during folder sync skips file sync. An API
     * error only returns from syncCloudFolders, so file sync still runs.
     */
    private void syncFolder() {
        try {
            this.syncCloudFolders();
            this.syncCloudFiles();
        } catch (MediaFireException e) {
            setException(e);
        }
    }

    /**
     * The same argument map is reused, and the chunk value is overwritten on each pass. Each
     * non-empty page is bulk-inserted with this.folderKey as the parent. An API error stops
     * paging, and pages already inserted stay.
     */
    private void loadFolders() throws MediaFireException {
        Map<String, Object> queryArgs = new HashMap<>();
        if (!TextUtils.isEmpty(folderKey)) {
            queryArgs.put(QUERY_PARAM_FOLDER_KEY, folderKey);
        }
        queryArgs.put(QUERY_PARAM_CHUNK_SIZE, CHUNK_SIZE);
        queryArgs.put(QUERY_PARAM_CONTENT_TYPE, CONTENT_TYPE_FOLDERS);
        boolean moreChunks;
        int chunkNumber = 1;

        do {
            queryArgs.put(QUERY_PARAM_CHUNK, chunkNumber);

            MediaFireApiRequest request = new MFApiRequest(PATH_FOLDER_GET_CONTENT, queryArgs, null, null);
            FolderGetContentsResponse response = this.restClient.sessionRequest(request, FolderGetContentsResponse.class);

            if (!response.hasError()) {
                FolderContentsModel folderContentsModel = response.getFolderContents();
                FolderGetContentModel[] folderGetContentModels = folderContentsModel.getFolders();

                List<FolderGetContentModel> folderEntryList = new ArrayList<>();
                Collections.addAll(folderEntryList, folderGetContentModels);

                if (!folderEntryList.isEmpty()) {
                    List<ContentValues> contentValuesList = new ArrayList<>();
                    for (FolderGetContentModel folderGetContentModel : folderEntryList) {
                        // The requested folderKey is passed as each child's parent, possibly null
                        // for the root.
                        AccountFolder accountFolder = AccountFolder.createFromModel(folderGetContentModel, folderKey);
                        contentValuesList.add(accountFolder.getContentValues());
                    }

                    // batch insert all content values
                    ContentValues[] values = contentValuesList.toArray(new ContentValues[contentValuesList.size()]);
                    int inserted = getContentResolver().bulkInsert(AccountContentContract.Folders.CONTENT_URI, values);
                    logger.verbose("bulk inserted " + inserted + " rows to db");

                    publishProgress();
                    setHasChanges(true);
                }
                // For example, "yes" on chunk 1 leads to a request for chunk 2; "no" or a missing
                // value ends the loop.
                moreChunks = MORE_CHUNKS_YES.equalsIgnoreCase(folderContentsModel.getMoreChunks());
                chunkNumber++;
            } else {
                setApiError(response.getError(), response.getMessage());
                return;
            }
        } while (moreChunks);
    }

    /**
     * Mirrors loadFolders for files, writing to the Files Uri with the same paging, progress and
     * error handling.
     */
    private void loadFiles() throws MediaFireException {
        Map<String, Object> queryArgs = new HashMap<>();
        if (!TextUtils.isEmpty(folderKey)) {
            queryArgs.put(QUERY_PARAM_FOLDER_KEY, folderKey);
        }
        queryArgs.put(QUERY_PARAM_CHUNK_SIZE, CHUNK_SIZE);
        queryArgs.put(QUERY_PARAM_CONTENT_TYPE, CONTENT_TYPE_FILES);
        boolean moreChunks;
        int chunkNumber = 1;

        do {
            queryArgs.put(QUERY_PARAM_CHUNK, chunkNumber);

            MediaFireApiRequest request = new MFApiRequest(PATH_FOLDER_GET_CONTENT, queryArgs, null, null);
            FolderGetContentsResponse response = this.restClient.sessionRequest(request, FolderGetContentsResponse.class);

            if (!response.hasError()) {
                FolderContentsModel folderContentsModel = response.getFolderContents();
                FileGetContentModel[] fileGetContentModels = folderContentsModel.getFiles();

                List<FileGetContentModel> fileEntryList = new ArrayList<>();
                Collections.addAll(fileEntryList, fileGetContentModels);

                if (!fileEntryList.isEmpty()) {
                    List<ContentValues> contentValuesList = new ArrayList<>();
                    for (FileGetContentModel fileGetContentModel : fileEntryList) {
                        // Each file row gets this.folderKey as its parent key.
                        AccountFile accountFile = AccountFile.createFromModel(fileGetContentModel, folderKey);
                        contentValuesList.add(accountFile.getContentValues());
                    }

                    // batch insert all content values
                    ContentValues[] values = contentValuesList.toArray(new ContentValues[contentValuesList.size()]);
                    int inserted = getContentResolver().bulkInsert(AccountContentContract.Files.CONTENT_URI, values);
                    logger.verbose("bulk inserted " + inserted + " rows to db");

                    publishProgress();
                    setHasChanges(true);
                }
                moreChunks = MORE_CHUNKS_YES.equalsIgnoreCase(folderContentsModel.getMoreChunks());
                chunkNumber++;
            } else {
                setApiError(response.getError(), response.getMessage());
                return;
            }
        } while (moreChunks);
    }

    /**
     * A null key uses IS NULL because an SQL comparison with NULL never matches. An empty string
     * is not null, so it takes the equality branch.
     */
    private List<AccountFile> getDatabaseFiles() {
        String where;
        String[] whereArgs;
        if (folderKey == null) {
            where = "parent_folder_key IS NULL";
            whereArgs = null;
        } else {
            where = "parent_folder_key = ?";
            whereArgs = new String[]{folderKey};
        }

        final List<AccountFile> accountFiles = new ArrayList<>();
        Cursor cursor = getContentResolver().query(AccountContentContract.Files.CONTENT_URI, null, where, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Builds the entry from the cursor's current row, which is why moveToFirst and
                    // moveToNext come before each read.
                    AccountFile accountFile = new AccountFile(cursor);
                    accountFiles.add(accountFile);
                } while (cursor.moveToNext());
            }
        }
        CursorUtil.closeCursor(cursor);

        return accountFiles;
    }

    /**
     * Same query shape as getDatabaseFiles, against the Folders Uri.
     */
    private List<AccountFolder> getDatabaseFolders() {
        String where;
        String[] whereArgs;
        if (folderKey == null) {
            where = "parent_folder_key IS NULL";
            whereArgs = null;
        } else {
            where = "parent_folder_key = ?";
            whereArgs = new String[]{folderKey};
        }

        final List<AccountFolder> accountFolders = new ArrayList<>();
        Cursor cursor = getContentResolver().query(AccountContentContract.Folders.CONTENT_URI, null, where, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AccountFolder accountFolder = new AccountFolder(cursor);
                    accountFolders.add(accountFolder);
                } while (cursor.moveToNext());
            }
        }
        CursorUtil.closeCursor(cursor);

        return accountFolders;
    }

    /**
     * Every page is gathered before any write, so an API error mid-paging returns with the
     * database untouched. Only then are cloud entries diffed against stored rows. Sync never calls
     * publishProgress or setHasChanges, so hasChanges() stays false for a sync task even when rows
     * change.
     */
    private void syncCloudFiles() throws MediaFireException {
        Map<String, Object> queryArgs = new HashMap<>();
        if (!TextUtils.isEmpty(folderKey)) {
            queryArgs.put(QUERY_PARAM_FOLDER_KEY, folderKey);
        }
        queryArgs.put(QUERY_PARAM_CHUNK_SIZE, CHUNK_SIZE);
        queryArgs.put(QUERY_PARAM_CONTENT_TYPE, CONTENT_TYPE_FILES);
        int chunkNumber = 1;
        boolean moreChunks;
        List<FileGetContentModel> fileEntryList = new ArrayList<>();

        do {
            queryArgs.put(QUERY_PARAM_CHUNK, chunkNumber);

            MediaFireApiRequest request = new MFApiRequest(PATH_FOLDER_GET_CONTENT, queryArgs, null, null);
            FolderGetContentsResponse response = restClient.sessionRequest(request, FolderGetContentsResponse.class);

            if (!response.hasError()) {
                FolderContentsModel folderContentsModel = response.getFolderContents();
                FileGetContentModel[] fileGetContentModels = folderContentsModel.getFiles();

                Collections.addAll(fileEntryList, fileGetContentModels);

                moreChunks = MORE_CHUNKS_YES.equalsIgnoreCase(folderContentsModel.getMoreChunks());
                chunkNumber++;
            } else {
                setApiError(response.getError(), response.getMessage());
                return;
            }
        } while (moreChunks);

        // process folder content results
        List<AccountFile> databaseFiles = getDatabaseFiles();

        // map cloud file entries by quick key
        HashMap<String, FileGetContentModel> cloudFileEntryMap = new HashMap<>();
        for (FileGetContentModel fileEntry : fileEntryList) {
            // If the cloud returns a quick key twice, the later entry replaces the earlier one in
            // the map.
            cloudFileEntryMap.put(fileEntry.getQuickKey(), fileEntry);
        }

        // for each database file entry
        for (AccountFile databaseFile : databaseFiles) {
            // check cloud file entry map to see if the database file entry exists in the cloud too
            FileGetContentModel cloudFile = cloudFileEntryMap.get(databaseFile.getContentKey());
            if (cloudFile != null) {
                // if matching file exists in both, remove it from the map
                cloudFileEntryMap.remove(databaseFile.getContentKey());

                Uri databaseUri = AccountProvider.fileUri(databaseFile.getContentKey());
                // Only a strictly newer cloud revision causes an update. Cloud 5 against stored 4
                // updates the row; 4 against 4, or 3 against 4, leaves it as is.
                if (cloudFile.getRevision() > databaseFile.getRevision()) {
                    ContentValues values = AccountFile.createFromModel(cloudFile, folderKey).getContentValues();
                    int updated = getContentResolver().update(databaseUri, values, null, null);
                    logger.verbose("updated " + updated + " rows in db for folderkey: " + folderKey);
                } else {
                    logger.verbose("No action: " + databaseUri);
                }
            } else {
                // doesn't exist in the cloud but it exists in the database,
                // time to delete it from database
                int deleted = getContentResolver().delete(AccountProvider.fileUri(databaseFile.getContentKey()), null, null);
                logger.verbose("deleted " + deleted + " rows in db for folderkey: " + folderKey);
            }
        }

        // insert entries that exist in the cloud but not in the database
        for (FileGetContentModel cloudFile : cloudFileEntryMap.values()) {
            ContentValues values = AccountFile.createFromModel(cloudFile, folderKey).getContentValues();
            Uri inserted = getContentResolver().insert(AccountContentContract.Files.CONTENT_URI, values);
            logger.verbose("inserted " + inserted + " to db");
        }
    }

    /**
     * Mirrors syncCloudFiles for folders, keyed by folder key, with the same gather-then-diff
     * order and the same revision rule.
     */
    private void syncCloudFolders() throws MediaFireException {
        Map<String, Object> queryArgs = new HashMap<>();
        if (!TextUtils.isEmpty(folderKey)) {
            queryArgs.put(QUERY_PARAM_FOLDER_KEY, folderKey);
        }
        queryArgs.put(QUERY_PARAM_CHUNK_SIZE, CHUNK_SIZE);
        queryArgs.put(QUERY_PARAM_CONTENT_TYPE, CONTENT_TYPE_FOLDERS);
        int chunkNumber = 1;
        boolean moreChunks;
        List<FolderGetContentModel> folderEntryList = new ArrayList<>();

        do {
            queryArgs.put(QUERY_PARAM_CHUNK, chunkNumber);

            MediaFireApiRequest request = new MFApiRequest(PATH_FOLDER_GET_CONTENT, queryArgs, null, null);
            FolderGetContentsResponse response = restClient.sessionRequest(request, FolderGetContentsResponse.class);

            if (!response.hasError()) {
                FolderContentsModel folderContentsModel = response.getFolderContents();
                FolderGetContentModel[] folderGetContentModels = folderContentsModel.getFolders();

                Collections.addAll(folderEntryList, folderGetContentModels);

                moreChunks = MORE_CHUNKS_YES.equalsIgnoreCase(folderContentsModel.getMoreChunks());
                chunkNumber++;
            } else {
                setApiError(response.getError(), response.getMessage());
                return;
            }
        } while (moreChunks);

        // process folder content results
        List<AccountFolder> databaseFolders = getDatabaseFolders();

        // map cloud folder entries by folder key
        HashMap<String, FolderGetContentModel> cloudFolderEntryMap = new HashMap<>();
        for (FolderGetContentModel folderEntry : folderEntryList) {
            // A duplicate folder key keeps the last entry seen.
            cloudFolderEntryMap.put(folderEntry.getFolderKey(), folderEntry);
        }

        // for each database folder entry
        for (AccountFolder databaseFolder : databaseFolders) {
            // check cloud folder entry map to see if the database folder entry exists in the cloud too
            FolderGetContentModel cloudFolder = cloudFolderEntryMap.get(databaseFolder.getContentKey());
            if (cloudFolder != null) {
                // if matching folder exists in both, remove it from the map
                cloudFolderEntryMap.remove(databaseFolder.getContentKey());

                Uri databaseUri = AccountProvider.folderUri(databaseFolder.getContentKey());
                // As with files, only a strictly higher cloud revision rewrites the stored folder
                // row.
                if (cloudFolder.getRevision() > databaseFolder.getRevision()) {
                    ContentValues values = AccountFolder.createFromModel(cloudFolder, folderKey).getContentValues();
                    int updated = getContentResolver().update(databaseUri, values, null, null);
                    logger.verbose("updated " + updated + " rows in db for folderkey: " + folderKey);
                } else {
                    logger.verbose("No action: " + databaseUri);
                }
            } else {
                // doesn't exist in the cloud but it exists in the database,
                // time to delete it from database
                int deleted = getContentResolver().delete(AccountProvider.folderUri(databaseFolder.getContentKey()), null, null);
                logger.verbose("deleted " + deleted + " rows in db for folderkey: " + folderKey);
            }
        }

        // insert entries that exist in the cloud but not in the database
        for (FolderGetContentModel cloudFolder : cloudFolderEntryMap.values()) {
            ContentValues values = AccountFolder.createFromModel(cloudFolder, folderKey).getContentValues();
            Uri inserted = getContentResolver().insert(AccountContentContract.Folders.CONTENT_URI, values);
            logger.verbose("inserted " + inserted + " to db");
        }
    }

    private ContentResolver getContentResolver() {
        return this.contentResolver;
    }

    @Override
    public String toString() {
        // Built for logging; the listener appears through its own toString, and folderName and
        // parentFolderKey are not included.
        return "FolderContentTask{" +
                "folderKey='" + folderKey + '\'' +
                ", listener=" + listener +
                ", receivedData=" + receivedData +
                ", taskType='" + taskType + '\'' +
                ", hasException=" + hasException +
                ", hasApiError=" + hasApiError +
                ", folderEmpty=" + folderEmpty +
                ", hasChanges=" + hasChanges +
                ", apiError=" + apiError +
                ", apiErrorMessage='" + apiErrorMessage + '\'' +
                ", exception=" + exception +
                '}';
    }
}
