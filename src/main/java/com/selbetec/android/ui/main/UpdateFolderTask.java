/*
 * Sends a folder's new name, description and privacy to the server, then copies them into the
 * local account provider and toasts the outcome. doInBackground loads the current folder row,
 * sends the request, and on a reply without error reports analytics by comparing old and new
 * values before writing the new ones locally. An error reply or a MediaFireException leaves the
 * local row as it was and produces a failure message instead. onPostExecute shows that message on
 * the UI thread. The key, name, description and privacy flag are set once in the constructor.
 */
package com.selbetec.android.ui.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.folder.FolderUpdateResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.provider.account.AccountProvider;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.android.utils.CursorUtil;
import com.selbetec.android.utils.ToastUtils;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.util.HashMap;
import java.util.Map;

public class UpdateFolderTask extends AsyncTask<Void,Void,String> {
    private static final String TAG = UpdateFolderTask.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String QUERY_PARAM_FOLDER_KEY = "folder_key";
    private static final String QUERY_PARAM_FOLDERNAME = "foldername";
    private static final String QUERY_PARAM_PRIVACY = "privacy";
    private static final String QUERY_PARAM_DESCRIPTION = "description";

    private static final String PRIVACY_PUBLIC = "public";
    private static final String PRIVACY_PRIVATE= "private";

    private final Context context;
    private final MediaFireApiClient restClient;
    /**
     * Folder key, used both for the provider row through folderUri and as the folder_key request
     * parameter.
     */
    private final String key;
    private final String name;
    private final String description;
    /**
     * Maps to "private" when true and "public" when false, in both the request and the stored row.
     */
    private final boolean makePrivate;

    public UpdateFolderTask(Context context,
                            MediaFireApiClient restClient,
                            String key,
                            String name,
                            String description,
                            boolean makePrivate) {
        this.context = context;
        this.restClient = restClient;
        this.key = key;
        this.name = name;
        this.description = description;
        this.makePrivate = makePrivate;
    }

    @Override
    protected String doInBackground(Void... params) {
        String message;

        // Captured before the server call and the local write, because reportAnalytics needs the
        // values as they were. Read after updateFolderInDatabase, the row would already hold the
        // new values.
        AccountFolder storedFolder = null;
        try {
            Cursor cursor = context.getContentResolver().query(AccountProvider.folderUri(key),
                    null, null, null, null);

            // With no stored row, storedFolder stays null: analytics is skipped, but the update
            // and local write still happen.
            if (cursor != null && cursor.moveToFirst()) {
                storedFolder = new AccountFolder(cursor);
            }
            CursorUtil.closeCursor(cursor);

            FolderUpdateResponse response = updateFolder();
            // On an error reply the server's message is returned as is, and no local write or
            // analytics takes place.
            if (response.hasError()) {
                message = response.getMessage();
            } else {
                if (storedFolder != null) {
                    reportAnalytics(storedFolder);
                }
                updateFolderInDatabase();
                message = context.getString(R.string.toast_message_item_update_success, name);
            }
        } catch (MediaFireException e) {
            message = context.getString(R.string.toast_message_update_error_sdk);
        }
        return message;
    }

    /**
     * Each attribute that differs from the stored row sends its own event, up to three per update.
     * For example, makePrivate true with a stored privacy of "public" sends MAKE_FOLDER_PRIVATE,
     * but a stored "private" sends nothing.
     */
    private void reportAnalytics(AccountFolder folder) {
        //check if the name has been changed
        if (!folder.getContentName().equals(name)) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.RENAME_FOLDER);
        }

        //check if the description has been changed
        if (!folder.getDescription().equals(description)) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.CHANGE_FOLDER_DESCRIPTION);
        }

        if (makePrivate) {
            //folder should now be private
            if (folder.getPrivacy().equals(PRIVACY_PUBLIC)) {
                //previously public
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.MAKE_FOLDER_PRIVATE);
            }
        } else {
            //folder should now be public
            if (folder.getPrivacy().equals(PRIVACY_PRIVATE)) {
                //previously private
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.MAKE_FOLDER_PUBLIC);
            }
        }
    }

    private void updateFolderInDatabase() {
        logger.verbose("updateFolderInDatabase()");
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("content_name", name);
        // The privacy written here uses the same constants as the request, keeping the row in step
        // with the server.
        values.put("privacy", makePrivate ? PRIVACY_PRIVATE : PRIVACY_PUBLIC);
        values.put("description", description);

        contentResolver.update(AccountProvider.folderUri(key), values, null, null);
    }

    private FolderUpdateResponse updateFolder() throws MediaFireException {
        logger.verbose("updateFolder()");
        Map<String, Object> queryGetParams = new HashMap<>();
        queryGetParams.put(QUERY_PARAM_FOLDER_KEY, key);
        queryGetParams.put(QUERY_PARAM_FOLDERNAME, name);
        // A blank description is sent as it is, so clearing one clears it on the server too; a
        // null one is left out.
        if (description != null) {
            queryGetParams.put(QUERY_PARAM_DESCRIPTION, description);
        }
        queryGetParams.put(QUERY_PARAM_PRIVACY, makePrivate ? PRIVACY_PRIVATE : PRIVACY_PUBLIC);
        // Sends the map to /folder/update.php through the client's session request, so every call
        // sets both the folder name and the privacy.
        MediaFireApiRequest request = new MFApiRequest("/folder/update.php",
                queryGetParams, null, null);
        return restClient.sessionRequest(request, FolderUpdateResponse.class);
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        ToastUtils.showShortToast(context,message);
    }
}
