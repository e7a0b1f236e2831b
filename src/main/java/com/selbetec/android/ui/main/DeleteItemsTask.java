/*
 * Runs as an AsyncTask. onPreExecute toasts how many items are about to go, doInBackground makes
 * the server and database changes, and onPostExecute toasts the number counted as deleted. Files
 * and folders are handled in separate try blocks, so a failed file request does not stop the
 * folder attempt. Analytics use how many items of each kind were attempted, whether or not the
 * requests succeeded. Local batch failures are sent as error reports rather than thrown.
 */
package com.selbetec.android.ui.main;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.file.FileDeleteResponse;
import com.selbetec.android.api_responses.folder.FolderDeleteResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.provider.account.AccountProvider;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.android.services.reporting.ErrorReportIntentService;
import com.selbetec.android.utils.CollectionUtil;
import com.selbetec.android.utils.ToastUtils;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Deletes the selected files, then the folders, on the server with one request per kind, removes
 * their local rows after each request succeeds, and toasts how many were counted as deleted.
 */
public class DeleteItemsTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = DeleteItemsTask.class.getSimpleName();

    private static final String QUERY_PARAM_QUICK_KEY = "quick_key";
    private static final String QUERY_PARAM_FOLDER_KEY = "folder_key";

    private final AppLogger logger = new AppLogger(TAG);
    private final Context context;
    private final MediaFireApiClient restClient;
    private final ArrayList<AccountFile> files;
    private final ArrayList<AccountFolder> folders;

    public DeleteItemsTask(Context context, MediaFireApiClient restClient, ArrayList<AccountFile> files, ArrayList<AccountFolder> folders) {
        this.context = context;
        this.restClient = restClient;
        this.files = files;
        this.folders = folders;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The announced total is files plus folders as passed in; for example, 2 files and 3
        // folders shows 5.
        String message = context.getResources().getString(R.string.toast_message_deleting, files.size() + folders.size());
        ToastUtils.showShortToast(context, message);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // An item counts as deleted once its request returns a response without an error.
        int deleteCount = 0;

        // Attempted counts for analytics, set before each request, so they stay nonzero even when
        // that request fails.
        int fileCount = 0;
        int folderCount = 0;

        try {
            if ((files != null) && (files.size() > 0)) {
                fileCount = files.size();
                // Local rows are removed only after the server request succeeds; if it throws or
                // answers with an error, the rows and the count stay unchanged.
                if (!deleteFiles().hasError()) {
                    deleteCount += files.size();
                    deleteFilesFromDatabase();
                }
            }
        } catch (MediaFireException e) {
            // ignore exceptions; a failed request leaves the files out of the deleted count
        }

        // Runs even when the file request threw, because each kind has its own try block.
        try {
            if ((folders != null) && (folders.size() > 0)) {
                folderCount = folders.size();
                if (!deleteFolders().hasError()) {
                    deleteCount += folders.size();
                    deleteFoldersFromDatabase();
                }
            }
        } catch (MediaFireException e) {
            // ignore exceptions; a failed request leaves the folders out of the deleted count
        }

        // Analytics are sent after both attempts, from the attempted counts rather than from
        // deleteCount.
        reportAnalytics(fileCount, folderCount);

        return deleteCount;
    }

    /**
     * Picks events from the attempted counts. With both kinds, for example 1 file and 2 folders,
     * it sends the combined event plus the files event with 1 and the folders event with 2. With
     * only 3 files it sends the files multi-select event with 3. A single file or folder alone
     * sends its one-item event, and 0 and 0 sends nothing.
     */
    private void reportAnalytics(int fileCount, int folderCount) {
        if (fileCount > 0 && folderCount > 0) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.MULTI_SELECT_TRASH_FILES_AND_FOLDERS);
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.MULTI_SELECT_TRASH_FILES, fileCount);
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.MULTI_SELECT_TRASH_FOLDERS, folderCount);
        } else {
            if (fileCount > 0) {
                if (fileCount == 1) {
                    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.TRASH_FILE);
                } else {
                    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.MULTI_SELECT_TRASH_FILES, fileCount);
                }
            } else {
                if (folderCount > 0) {
                    if (folderCount == 1) {
                        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.TRASH_FOLDER);
                    } else {
                        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.MULTI_SELECT_TRASH_FOLDERS, folderCount);
                    }
                }
            }
        }
    }

    /**
     * Builds one delete operation per folder URI from its content key and applies them as one
     * batch to the account provider authority. Errors go to an error report and are not rethrown,
     * so the count in doInBackground already includes these folders.
     */
    private void deleteFoldersFromDatabase() {
        logger.verbose("deleteFoldersFromDatabase()");

        final ContentResolver contentResolver = context.getContentResolver();

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (AccountFolder folder : folders) {
            ContentProviderOperation operation = ContentProviderOperation.newDelete(AccountProvider.folderUri(folder.getContentKey()))
                    .build();
            operations.add(operation);
        }
        try {
            contentResolver.applyBatch("com.selbetec.android.provider.account", operations);
        } catch (RemoteException e) {
            ErrorReportIntentService.sendErrorReport(MediaFireApp.getContext(), ErrorReportIntentService.ErrorClass.DATABASE, ErrorReportIntentService.ErrorNumber.REMOTE_EXCEPTION, e.getMessage(), Arrays.deepToString(e.getStackTrace()));
        } catch (OperationApplicationException e) {
            ErrorReportIntentService.sendErrorReport(MediaFireApp.getContext(), ErrorReportIntentService.ErrorClass.DATABASE, ErrorReportIntentService.ErrorNumber.OPERATION_APPLICATION_EXCEPTION, e.getMessage(), Arrays.deepToString(e.getStackTrace()));
        }
    }

    /**
     * Same as the folder batch, using file URIs built from each file's content key.
     */
    private void deleteFilesFromDatabase() {
        logger.verbose("deleteFilesFromDatabase()");

        final ContentResolver contentResolver = context.getContentResolver();

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (AccountFile file : files) {
            ContentProviderOperation operation = ContentProviderOperation.newDelete(AccountProvider.fileUri(file.getContentKey()))
                    .build();
            operations.add(operation);
        }
        try {
            contentResolver.applyBatch("com.selbetec.android.provider.account", operations);
        } catch (RemoteException e) {
            ErrorReportIntentService.sendErrorReport(MediaFireApp.getContext(), ErrorReportIntentService.ErrorClass.DATABASE, ErrorReportIntentService.ErrorNumber.REMOTE_EXCEPTION, e.getMessage(), Arrays.deepToString(e.getStackTrace()));
        } catch (OperationApplicationException e) {
            ErrorReportIntentService.sendErrorReport(MediaFireApp.getContext(), ErrorReportIntentService.ErrorClass.DATABASE, ErrorReportIntentService.ErrorNumber.OPERATION_APPLICATION_EXCEPTION, e.getMessage(), Arrays.deepToString(e.getStackTrace()));
        }
    }

    /**
     * Runs on the main thread. The result can be below the announced total: with 2 files and 3
     * folders, if only the folder request fails, the first toast shows 5 and this one shows 2.
     */
    @Override
    protected void onPostExecute(Integer deletedCount) {
        super.onPostExecute(deletedCount);
        String message = context.getResources().getString(R.string.toast_message_deleted, deletedCount);
        ToastUtils.showShortToast(context, message);
    }

    /**
     * Covers every selected file in one request by putting a single key string, built by
     * CollectionUtil from all of them, into the quick_key parameter.
     */
    private FileDeleteResponse deleteFiles() throws MediaFireException {
        Map<String, Object> queryParams = new HashMap<>();
        String commaSeparatedQuickKeys = CollectionUtil.commaSeparatedQuickKeys(files);
        queryParams.put(QUERY_PARAM_QUICK_KEY, commaSeparatedQuickKeys);

        MediaFireApiRequest request = new MFApiRequest("/file/delete.php", queryParams, null, null);

        return restClient.sessionRequest(request, FileDeleteResponse.class);
    }

    /**
     * Folder counterpart: all folder keys go into folder_key and are sent to the folder delete
     * endpoint in one request.
     */
    private FolderDeleteResponse deleteFolders() throws MediaFireException {
        Map<String, Object> queryParams = new HashMap<>();
        String commaSeparatedFolderKeys = CollectionUtil.commaSeparatedFolderKeys(folders);
        queryParams.put(QUERY_PARAM_FOLDER_KEY, commaSeparatedFolderKeys);

        MediaFireApiRequest request = new MFApiRequest("/folder/delete.php", queryParams, null, null);

        return restClient.sessionRequest(request, FolderDeleteResponse.class);
    }
}
