/*
 * Sets the privacy of a list of files or folders on the server and in the local database, then
 * reports a count in a toast. One factory method supplies either a file list or a folder list, and
 * the matching setter records contentType, which doInBackground uses to pick the loop. Each item
 * is sent to /file/update.php or /folder/update.php with its key and the privacy value. Only when
 * the response has no error is the row's privacy column updated locally and the item counted.
 * Failures skip that item and the loop continues, and onPostExecute shows the summary string using
 * the stored context.
 */
package com.selbetec.android.ui.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.selbetec.android.api_responses.file.FileUpdateResponse;
import com.selbetec.android.api_responses.folder.FolderUpdateResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.provider.account.AccountProvider;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.android.utils.ToastUtils;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateAccountContentPrivacy extends AsyncTask<Void, Void, String> {

    private static final String TAG = UpdateAccountContentPrivacy.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Used both for the content resolver in the background and for the toast on the main thread,
     * so it is held for the life of the task.
     */
    private Context context;
    private MediaFireApiClient restClient;
    private String privacy;

    private List<AccountFile> fileList;
    private List<AccountFolder> folderList;

    /**
     * Stays 0 unless a list setter runs, and 0 matches neither constant, which gives "no privacy
     * changes".
     */
    private int contentType;
    private static final int CONTENT_TYPE_FILE = 200;
    private static final int CONTENT_TYPE_FOLDER = 100;

    private static final String QUERY_PARAM_QUICK_KEY = "quick_key";
    private static final String QUERY_PARAM_FOLDER_KEY = "folder_key";
    private static final String QUERY_PARAM_PRIVACY = "privacy";

    /**
     * Private so that tasks are only built through the two factory methods, each of which sets
     * exactly one list.
     */
    private UpdateAccountContentPrivacy() {
    }

    /**
     * The privacy string is sent to the server as is, written to the database and repeated in the
     * summary.
     */
    public static UpdateAccountContentPrivacy createTaskForFiles(
            Context context, MediaFireApiClient restClient, List<AccountFile> fileList, String privacy) {
        UpdateAccountContentPrivacy task = new UpdateAccountContentPrivacy();

        task.setContext(context);
        task.setRestClient(restClient);
        task.setFileList(fileList);
        task.setPrivacy(privacy);

        return task;
    }

    public static UpdateAccountContentPrivacy createTaskForFolders(
            Context context, MediaFireApiClient restClient, List<AccountFolder> folderList, String privacy) {
        UpdateAccountContentPrivacy task = new UpdateAccountContentPrivacy();

        task.setContext(context);
        task.setRestClient(restClient);
        task.setFolderList(folderList);
        task.setPrivacy(privacy);

        return task;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setRestClient(MediaFireApiClient restClient) {
        this.restClient = restClient;
    }

    private void setFolderList(List<AccountFolder> folderList) {
        // The list setter also fixes which branch doInBackground takes, so the list and the type
        // cannot disagree.
        this.folderList = folderList;
        contentType = CONTENT_TYPE_FOLDER;
    }

    private void setFileList(List<AccountFile> fileList) {
        this.fileList = fileList;
        contentType = CONTENT_TYPE_FILE;
    }

    private void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Picks the branch from contentType. Only one of the two lists is set for any task.
        if (contentType == CONTENT_TYPE_FILE) {
            return updateFilePrivacy();
        } else if (contentType == CONTENT_TYPE_FOLDER) {
            return updateFolderPrivacy();
        }
        return "no privacy changes";
    }

    /**
     * Sends one request per file, in order. For example, if 3 files are given and the second
     * throws, the result is "2 files set " followed by the privacy value.
     */
    private String updateFilePrivacy() {
        int filesUpdated = 0;
        for (AccountFile file : fileList) {
            try {
                FileUpdateResponse fileUpdateResponse = updateFile(file.getContentKey());

                // The local row changes only after the server accepts the change, so the database
                // never shows a privacy the server rejected.
                if (!fileUpdateResponse.hasError()) {
                    updateFileInDatabase(file.getContentKey());
                    filesUpdated++;
                }
            } catch (MediaFireException e) {
                // don't add 1 to filesUpdated, and continue
            }
        }
        return filesUpdated + " files set " + privacy;
    }

    /**
     * Works like updateFilePrivacy, but for folders and their folder_key.
     */
    private String updateFolderPrivacy() {
        int foldersUpdated = 0;
        for (AccountFolder folder : folderList) {
            try {
                FolderUpdateResponse folderUpdateResponse = updateFolder(folder.getContentKey());

                if (!folderUpdateResponse.hasError()) {
                    updateFolderInDatabase(folder.getContentKey());
                    foldersUpdated++;
                }
            } catch (MediaFireException e) {
                // don't add 1 to foldersUpdated, and continue
            }
        }
        return foldersUpdated + " folders set " + privacy;
    }

    @Override
    protected void onPostExecute(String stringResponse) {
        super.onPostExecute(stringResponse);
        ToastUtils.showShortToast(context, stringResponse);
    }

    /**
     * Files are identified to the server by quick_key.
     */
    private FileUpdateResponse updateFile(String fileContentKey) throws MediaFireException {
        logger.verbose("updateFile()");

        final Map<String, Object> queryParams = new HashMap<>();
        queryParams.put(QUERY_PARAM_QUICK_KEY, fileContentKey);
        queryParams.put(QUERY_PARAM_PRIVACY, privacy);

        final MediaFireApiRequest request = new MFApiRequest("/file/update.php", queryParams, null, null);

        return restClient.sessionRequest(request, FileUpdateResponse.class);
    }

    /**
     * Writes only the privacy column, leaving the rest of the file row untouched.
     */
    private void updateFileInDatabase(String fileContentKey) {
        logger.verbose("updateFileInDatabase()");

        final ContentResolver contentResolver = context.getContentResolver();

        final ContentValues values = new ContentValues();
        values.put("privacy", privacy);

        contentResolver.update(AccountProvider.fileUri(fileContentKey), values, null, null);
    }

    /**
     * Folders are identified to the server by folder_key.
     */
    private FolderUpdateResponse updateFolder(String folderContentKey) throws MediaFireException {
        logger.verbose("updateFolder()");

        final Map<String, Object> queryParams = new HashMap<>();
        queryParams.put(QUERY_PARAM_FOLDER_KEY, folderContentKey);
        queryParams.put(QUERY_PARAM_PRIVACY, privacy);

        final MediaFireApiRequest request = new MFApiRequest("/folder/update.php", queryParams, null, null);

        return restClient.sessionRequest(request, FolderUpdateResponse.class);
    }

    /**
     * Writes only the privacy column of the folder row addressed by folderUri.
     */
    private void updateFolderInDatabase(String folderContentKey) {
        logger.verbose("updateFolderInDatabase()");

        final ContentResolver contentResolver = context.getContentResolver();

        final ContentValues values = new ContentValues();
        values.put("privacy", privacy);

        contentResolver.update(AccountProvider.folderUri(folderContentKey), values, null, null);
    }
}
