/*
 * Creates a folder on the server off the main thread and then shows a toast with the outcome. The
 * background step sends one session request; on success it records an analytics event and inserts
 * the new folder into the local provider. Every path returns a message string, which onPostExecute
 * shows on the main thread.
 */
package com.selbetec.android.ui.main;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.folder.FolderCreateResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountContentContract;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.android.utils.ToastUtils;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.util.HashMap;
import java.util.Map;

public class CreateFolderTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = CreateFolderTask.class.getSimpleName();

    private static final String QUERY_PARAM_FOLDER_NAME = "foldername";
    private static final String QUERY_PARAM_PARENT_KEY = "parent_key";

    private final AppLogger logger = new AppLogger(TAG);
    private final Context context;
    private final MediaFireApiClient restClient;
    private final String folderName;
    private final String parentFolderKey;

    public CreateFolderTask(Context context, MediaFireApiClient restClient, String parentFolderKey, String folderName) {
        this.context = context;
        this.restClient = restClient;
        this.parentFolderKey = parentFolderKey;
        this.folderName = folderName;
    }

    @Override
    protected String doInBackground(Void... params) {
        logger.verbose("doInBackground()");
        FolderCreateResponse response;
        try {
            response = createFolder();
        } catch (MediaFireException e) {
            // A network or API exception yields a connection-problem message, and nothing is
            // inserted locally.
            return context.getResources().getString(R.string.toast_message_folder_not_created_connection_problem);
        }

        // An error response passes the server's own message to the toast, with no analytics event
        // and no local insert.
        if (response.hasError()) {
            return response.getMessage();
        }

        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.CREATE_FOLDER);

        // The local row is built from the response rather than from the requested name, so it
        // carries what the server returned.
        insertFolderToDatabase(response);

        // The success message is formatted with the folder name taken from the response.
        return context.getResources().getString(R.string.toast_message_folder_created_successfully, response.getFolderName());
    }

    private void insertFolderToDatabase(FolderCreateResponse response) {
        logger.verbose("insertFolderToDatabase()");

        final ContentResolver contentResolver = context.getContentResolver();
        final AccountFolder folder = AccountFolder.createFromModel(response);

        contentResolver.insert(AccountContentContract.Folders.CONTENT_URI, folder.getContentValues());
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        ToastUtils.showShortToast(context, message);
    }

    private FolderCreateResponse createFolder() throws MediaFireException {
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put(QUERY_PARAM_FOLDER_NAME, folderName);
        // The parent key is sent only when it is non-empty; with null or an empty key the request
        // carries just the folder name.
        if (!TextUtils.isEmpty(parentFolderKey)) {
            queryParams.put(QUERY_PARAM_PARENT_KEY, parentFolderKey);
        }

        MediaFireApiRequest request = new MFApiRequest("/folder/create.php", queryParams, null, null);

        return restClient.sessionRequest(request, FolderCreateResponse.class);
    }
}
