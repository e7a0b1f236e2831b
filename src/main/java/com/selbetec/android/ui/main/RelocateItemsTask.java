/*
 * Copies or moves items, a mode fixed at construction by the two factories, on a background thread
 * and shows the outcome as a toast. doInBackground sends the file request and then the folder
 * request, skipping a kind whose list is empty. Each helper updates the content provider only
 * after the server accepted that request. The task then reports analytics from the counts actually
 * relocated. It returns either the last error text or a count string, which onPostExecute shows.
 */
package com.selbetec.android.ui.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.file.FileCopyResponse;
import com.selbetec.android.api_responses.folder.FolderCopyResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountContent;
import com.selbetec.android.provider.account.AccountContentContract;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.provider.account.AccountProvider;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.android.utils.CollectionUtil;
import com.selbetec.android.utils.ToastUtils;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Copies or moves the given files and folders into one destination folder (null = the root) with
 * one request for the files and one for the folders, then brings the local rows in line: moved
 * rows get the destination as parent, copies are added under the destination with the keys the
 * server gave them. The toast tells how many items were copied or moved, or the server's error.
 */
public class RelocateItemsTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = RelocateItemsTask.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * File endpoints take quick_key and folder_key; folder endpoints take folder_key_src and
     * folder_key_dst.
     */
    private static final String QUERY_PARAM_QUICK_KEY = "quick_key";
    private static final String QUERY_PARAM_FOLDER_KEY = "folder_key";
    private static final String QUERY_PARAM_FOLDER_KEY_SRC = "folder_key_src";
    private static final String QUERY_PARAM_FOLDER_KEY_DST = "folder_key_dst";

    /**
     * Columns written into the provider's file and folder rows.
     */
    private static final String COLUMN_CONTENT_KEY = "content_key";
    private static final String COLUMN_PARENT_FOLDER_KEY = "parent_folder_key";

    private final Context context;
    private final MediaFireApiClient restClient;
    private final String destinationFolderKey;
    private final List<AccountFile> files;
    private final List<AccountFolder> folders;
    /**
     * True for a copy, false for a move; it chooses the endpoints, the kind of local update and
     * the analytics events.
     */
    private final boolean copy;

    /**
     * The lists must not be null, because doInBackground calls isEmpty() on both; pass an empty
     * list for a kind with nothing selected.
     */
    public static RelocateItemsTask newCopyTask(Context context, MediaFireApiClient restClient, String destinationFolderKey,
                                                List<AccountFile> files, List<AccountFolder> folders) {
        return new RelocateItemsTask(context, restClient, destinationFolderKey, files, folders, true);
    }

    public static RelocateItemsTask newMoveTask(Context context, MediaFireApiClient restClient, String destinationFolderKey,
                                                List<AccountFile> files, List<AccountFolder> folders) {
        return new RelocateItemsTask(context, restClient, destinationFolderKey, files, folders, false);
    }

    private RelocateItemsTask(Context context, MediaFireApiClient restClient, String destinationFolderKey,
                              List<AccountFile> files, List<AccountFolder> folders, boolean copy) {
        this.context = context;
        this.restClient = restClient;
        this.destinationFolderKey = destinationFolderKey;
        this.files = files;
        this.folders = folders;
        this.copy = copy;
    }

    @Override
    protected String doInBackground(Void... params) {
        logger.verbose("doInBackground() " + (copy ? "copy" : "move") + " to " + destinationFolderKey);
        // A count stays 0 for a kind that was skipped or refused, which limits the toast and the
        // analytics to what the server accepted.
        int relocatedFiles = 0;
        int relocatedFolders = 0;
        String errorMessage = null;

        // Files and folders go in separate requests: the server refusing one still lets the other
        // through, while a connection failure stops both.
        try {
            if (!files.isEmpty()) {
                ApiResponse response = copy ? copyFiles() : moveFiles();
                if (response.hasError()) {
                    // If both requests are refused, the folder message overwrites the file
                    // message, so the toast shows the later one.
                    errorMessage = response.getMessage();
                } else {
                    // One accepted request covers every item sent, so the whole list counts as
                    // relocated.
                    relocatedFiles = files.size();
                }
            }
            if (!folders.isEmpty()) {
                ApiResponse response = copy ? copyFolders() : moveFolders();
                if (response.hasError()) {
                    errorMessage = response.getMessage();
                } else {
                    relocatedFolders = folders.size();
                }
            }
        } catch (MediaFireException e) {
            // The connection message replaces any earlier server message. If the file request
            // threw, the folder request is never sent. Files already relocated by then keep their
            // local update and their count.
            errorMessage = context.getString(R.string.toast_message_relocate_connection_problem);
        }

        // Runs on error too, so a partial success, such as files moved but folders refused, is
        // still reported with its counts.
        reportAnalytics(relocatedFiles, relocatedFolders);

        // Any error hides the success count: with 3 files moved and the folder request refused,
        // the toast shows only the server's message.
        if (errorMessage != null) {
            return errorMessage;
        }
        // With 2 files and 1 folder relocated, the copied or moved string is formatted with 3.
        return context.getString(copy ? R.string.toast_message_items_copied : R.string.toast_message_items_moved,
                relocatedFiles + relocatedFolders);
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        ToastUtils.showShortToast(context, message);
    }

    private Map<String, Object> fileParams() {
        Map<String, Object> queryParams = new HashMap<>();
        // All quick keys go in one comma-separated parameter, so the whole file list moves in a
        // single request.
        queryParams.put(QUERY_PARAM_QUICK_KEY, CollectionUtil.commaSeparatedQuickKeys(files));
        // An empty or null destination leaves folder_key out altogether instead of sending an
        // empty value.
        if (!TextUtils.isEmpty(destinationFolderKey)) {
            queryParams.put(QUERY_PARAM_FOLDER_KEY, destinationFolderKey);
        }
        return queryParams;
    }

    private Map<String, Object> folderParams() {
        Map<String, Object> queryParams = new HashMap<>();
        // Built the same way as fileParams, but with the folder endpoints' parameter names.
        queryParams.put(QUERY_PARAM_FOLDER_KEY_SRC, CollectionUtil.commaSeparatedFolderKeys(folders));
        if (!TextUtils.isEmpty(destinationFolderKey)) {
            queryParams.put(QUERY_PARAM_FOLDER_KEY_DST, destinationFolderKey);
        }
        return queryParams;
    }

    private ApiResponse copyFiles() throws MediaFireException {
        // The copy reply carries the copies' new keys, which insertCopies pairs with the sent
        // files by position.
        FileCopyResponse response = restClient.sessionRequest(
                new MFApiRequest("/file/copy.php", fileParams(), null, null), FileCopyResponse.class);
        if (!response.hasError()) {
            insertCopies(files, response.getNewQuickKeys(), AccountContentContract.Files.CONTENT_URI);
        }
        return response;
    }

    private ApiResponse moveFiles() throws MediaFireException {
        // A move keeps each item's key, so afterwards only the parent column of the existing local
        // row changes.
        ApiResponse response = restClient.sessionRequest(
                new MFApiRequest("/file/move.php", fileParams(), null, null), ApiResponse.class);
        if (!response.hasError()) {
            for (AccountFile file : files) {
                moveRow(AccountProvider.fileUri(file.getContentKey()));
            }
        }
        return response;
    }

    private ApiResponse copyFolders() throws MediaFireException {
        FolderCopyResponse response = restClient.sessionRequest(
                new MFApiRequest("/folder/copy.php", folderParams(), null, null), FolderCopyResponse.class);
        if (!response.hasError()) {
            insertCopies(folders, response.getNewFolderKeys(), AccountContentContract.Folders.CONTENT_URI);
        }
        return response;
    }

    private ApiResponse moveFolders() throws MediaFireException {
        ApiResponse response = restClient.sessionRequest(
                new MFApiRequest("/folder/move.php", folderParams(), null, null), ApiResponse.class);
        if (!response.hasError()) {
            for (AccountFolder folder : folders) {
                moveRow(AccountProvider.folderUri(folder.getContentKey()));
            }
        }
        return response;
    }

    /**
     * Updates the row in place; a null destination is stored as a null parent.
     */
    private void moveRow(Uri uri) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PARENT_FOLDER_KEY, destinationFolderKey);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * The new keys come in the order the items were sent; a missing key leaves that copy to the
     * next sync of the destination folder.
     */
    private void insertCopies(List<? extends AccountContent> items, String[] newKeys, Uri tableUri) {
        // A reply without any key list adds no local rows at all.
        if (newKeys == null) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Stops at the shorter of the two lists: 4 items with 3 keys inserts rows for the first 3
        // only.
        for (int i = 0; i < items.size() && i < newKeys.length; i++) {
            // Each copy starts from the source item's values and then takes its new key and
            // parent; every other column keeps the source's value.
            ContentValues values = items.get(i).getContentValues();
            values.put(COLUMN_CONTENT_KEY, newKeys[i]);
            values.put(COLUMN_PARENT_FOLDER_KEY, destinationFolderKey);
            contentResolver.insert(tableUri, values);
        }
    }

    /**
     * Same pattern as deleting: one combined event plus counts for a mixed selection, a single
     * event for one item, a multi-select event with the count for several of one kind.
     */
    private void reportAnalytics(int fileCount, int folderCount) {
        // The counts are those actually relocated, so a refused or skipped kind sends no event for
        // itself.
        AnalyticsEvent singleFile;
        AnalyticsEvent singleFolder;
        AnalyticsEvent multipleFiles;
        AnalyticsEvent multipleFolders;
        AnalyticsEvent mixed;
        if (copy) {
            singleFile = AnalyticsEvent.COPY_FILE;
            singleFolder = AnalyticsEvent.COPY_FOLDER;
            multipleFiles = AnalyticsEvent.MULTI_SELECT_COPY_FILE;
            multipleFolders = AnalyticsEvent.MULTI_SELECT_COPY_FOLDER;
            mixed = AnalyticsEvent.MULTI_SELECT_COPY_FILES_AND_FOLDERS;
        } else {
            singleFile = AnalyticsEvent.MOVE_FILE;
            singleFolder = AnalyticsEvent.MOVE_FOLDER;
            multipleFiles = AnalyticsEvent.MULTI_SELECT_MOVE_FILE;
            multipleFolders = AnalyticsEvent.MULTI_SELECT_MOVE_FOLDER;
            mixed = AnalyticsEvent.MULTI_SELECT_MOVE_FILES_AND_FOLDERS;
        }

        // For example, 3 files and 2 folders send the mixed event and then the two multi-select
        // events with 3 and 2. One file and no folders sends only the single-file event. Zero and
        // zero sends nothing.
        if (fileCount > 0 && folderCount > 0) {
            MediaFireApp.getAnalyticsSender().trackEvent(mixed);
            MediaFireApp.getAnalyticsSender().trackEvent(multipleFiles, fileCount);
            MediaFireApp.getAnalyticsSender().trackEvent(multipleFolders, folderCount);
        } else if (fileCount == 1) {
            MediaFireApp.getAnalyticsSender().trackEvent(singleFile);
        } else if (fileCount > 1) {
            MediaFireApp.getAnalyticsSender().trackEvent(multipleFiles, fileCount);
        } else if (folderCount == 1) {
            MediaFireApp.getAnalyticsSender().trackEvent(singleFolder);
        } else if (folderCount > 1) {
            MediaFireApp.getAnalyticsSender().trackEvent(multipleFolders, folderCount);
        }
    }
}
