/*
 * Fetches one folder's metadata from the folder info endpoint in the background, mirrors it into
 * the local account content provider and reports the outcome to a listener. onPreExecute signals
 * the start, and doInBackground calls the API. Unless the returned key is "myfiles",
 * doInBackground then updates or inserts that folder's row and returns the response. onPostExecute
 * sends a null result either to the SDK-exception callback or to the API-error callback, depending
 * on which failure fields doInBackground set. An empty or null folder key leaves the key parameter
 * out of the request.
 */
package com.selbetec.android.ui.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selbetec.android.api_responses.data_models.FolderGetInfoModel;
import com.selbetec.android.api_responses.folder.FolderGetInfoResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountContentContract;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.provider.account.AccountProvider;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.android.utils.CursorUtil;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.util.HashMap;
import java.util.Map;

public class GetFolderInfoTask extends AsyncTask<Void, Void, FolderGetInfoResponse> {

    private final Context context;
    private final MediaFireApiClient restClient;
    private final Listener listener;
    private final String folderKey;

    private static final String TAG = GetFolderInfoTask.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * These fields carry failure details across threads. Only one kind is set per run, and
     * onPostExecute tells them apart by checking whether exception is non-null.
     */
    private MediaFireException exception;
    private int apiError;
    private String apiErrorMessage;

    public interface Listener {
        void onFolderGetInfoStarted();
        void onFolderGetInfoFinished(FolderGetInfoResponse response);
        void onFolderGetInfoSDKException(MediaFireException e);
        void onFolderGetInfoApiError(String errorMessage, int errno);
    }

    private static final String QUERY_PARAM_FOLDER_KEY = "folder_key";

    public GetFolderInfoTask(Context context, MediaFireApiClient restClient, String folderKey, Listener listener) {
        this.context = context;
        this.restClient = restClient;
        this.folderKey = folderKey;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onFolderGetInfoStarted();
        }
    }

    @Override
    protected FolderGetInfoResponse doInBackground(Void... params) {
        logger.verbose("doInBackground()");
        try {

            FolderGetInfoResponse folderInfoResponse = getFolderInfo();
            // On an API error the code and message are saved and null is returned, so
            // onPostExecute reports onFolderGetInfoApiError.
            if(folderInfoResponse.hasError()){
                apiError = folderInfoResponse.getError();
                apiErrorMessage = folderInfoResponse.getMessage();
                return null;
            }

            // The check uses the key returned in the response, not the folderKey field. A folder
            // reported as "myfiles" is never written to the database.
            if (!"myfiles".equals(folderInfoResponse.getFolderInfo().getFolderKey())) {
                //update db
                if (existsInDatabase()) {
                    updateFolderInDatabase(folderInfoResponse);
                } else {
                    insertFolderInDatabase(folderInfoResponse);
                }
            }

            // If the task was cancelled after the database write, the row stays written. AsyncTask
            // calls onCancelled instead of onPostExecute, so no listener callback fires.
            if (isCancelled()) return null;

            return folderInfoResponse;
        }
        catch (MediaFireException e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(FolderGetInfoResponse response) {
        super.onPostExecute(response);

        logger.verbose("onPostExecute()");

        // A null response together with a null exception can only come from the API-error branch,
        // because cancellation never reaches onPostExecute.
        if (response == null) {
            if (exception != null) {
                listener.onFolderGetInfoSDKException(exception);
            } else {
                listener.onFolderGetInfoApiError(apiErrorMessage,  apiError);
            }
        } else {
            listener.onFolderGetInfoFinished(response);
        }
    }

    private ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    private void insertFolderInDatabase(FolderGetInfoResponse response) {
        FolderGetInfoModel folderInfo = response.getFolderInfo();
        AccountFolder accountFolder = AccountFolder.createFromModel(folderInfo);
        ContentValues values = accountFolder.getContentValues();
        // The returned URI is only logged, and a failed insert is not reported to the listener.
        Uri insertUri = getContentResolver().insert(AccountContentContract.Folders.CONTENT_URI, values);

        logger.verbose("inserted folder: " + insertUri);
    }

    private boolean existsInDatabase() {
        boolean exists = false;

        // The folder counts as present if the query returns at least one row. The cursor is closed
        // whether or not it was null or empty.
        Cursor folderCursor = getContentResolver().query(AccountProvider.folderUri(folderKey), null, null, null,null);
        if (folderCursor != null && folderCursor.moveToFirst()) {
            exists = true;
        }
        CursorUtil.closeCursor(folderCursor);

        return exists;
    }

    private FolderGetInfoResponse getFolderInfo() throws MediaFireException {
        Map<String, Object> queryParams = new HashMap<>();
        // TextUtils.isEmpty is true for both null and "", so either value sends the request with
        // no folder_key.
        if (!TextUtils.isEmpty(folderKey)) {
            queryParams.put(QUERY_PARAM_FOLDER_KEY, folderKey);
        }
        MediaFireApiRequest request = new MFApiRequest("/folder/get_info.php", queryParams, null, null);
        return restClient.sessionRequest(request, FolderGetInfoResponse.class);
    }

    private void updateFolderInDatabase(FolderGetInfoResponse response) {
        FolderGetInfoModel folderInfo = response.getFolderInfo();
        AccountFolder accountFolder = AccountFolder.createFromModel(folderInfo);
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = accountFolder.getContentValues();
        // The update uses no selection, so it applies to whatever rows the provider maps to this
        // folder URI.
        contentResolver.update(AccountProvider.folderUri(accountFolder.getContentKey()), values,
                null, null);
    }
}
