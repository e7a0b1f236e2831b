/*
 * Sends a file's new name, description and privacy to the server, then copies them into the local
 * account provider and shows the result as a short toast. doInBackground reads the stored row
 * first and sends the update request. Only when the reply has no error does it record analytics
 * against the old row and write the new values locally. onPostExecute gets the message built on
 * the background thread and shows it on the UI thread. All inputs are fixed in the constructor, so
 * each instance does one update, and as an AsyncTask it can only be executed once.
 */
package com.selbetec.android.ui.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.file.FileUpdateResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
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

public class UpdateFileTask extends AsyncTask<Void,Void,String> {
    private static final String TAG = UpdateFileTask.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String QUERY_PARAM_QUICK_KEY = "quick_key";
    private static final String QUERY_PARAM_FILENAME = "filename";
    private static final String QUERY_PARAM_PRIVACY = "privacy";
    private static final String QUERY_PARAM_DESCRIPTION = "description";

    private static final String PRIVACY_PUBLIC = "public";
    private static final String PRIVACY_PRIVATE= "private";

    private final Context context;
    private final MediaFireApiClient restClient;
    /**
     * Quick key of the file, used both to find the provider row through fileUri and as the
     * quick_key request parameter.
     */
    private final String key;
    private final String name;
    private final String description;
    /**
     * True sends and stores "private", false sends and stores "public", so every update also sets
     * privacy.
     */
    private final boolean makePrivate;

    public UpdateFileTask(Context context,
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

        // The stored row is read before the server call and before updateFileInDatabase, so
        // reportAnalytics compares the new values with the old ones. Read after the local write,
        // the values would match and no events would be sent.
        AccountFile storedFile = null;
        try {
            Cursor cursor = context.getContentResolver().query(AccountProvider.fileUri(key),
                    null, null, null, null);

            // A missing row leaves storedFile null, which skips analytics but still runs the
            // server and database updates.
            if (cursor != null && cursor.moveToFirst()) {
                storedFile = new AccountFile(cursor);
            }
            CursorUtil.closeCursor(cursor);

            FileUpdateResponse response = updateFile();
            // An error reply reaches the user as the server's own message and leaves the local row
            // unchanged.
            if (response.hasError()) {
                message = response.getMessage();
            } else {
                if (storedFile != null) {
                    reportAnalytics(storedFile);
                }
                updateFileInDatabase();
                message = context.getString(R.string.toast_message_item_update_success, name);
            }
        } catch (MediaFireException e) {
            message = context.getString(R.string.toast_message_update_error_sdk);
        }
        return message;
    }

    /**
     * Sends one event per changed attribute, so one update sends at most three events. For
     * example, a stored privacy of "private" with makePrivate false sends MAKE_FILE_PUBLIC, while
     * a stored "public" with the same flag sends none.
     */
    private void reportAnalytics(AccountFile file) {
        //check if the name has been changed
        if (!file.getContentName().equals(name)) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.RENAME_FILE);
        }
        //check if the description has been changed
        if (!file.getDescription().equals(description)) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.CHANGE_FILE_DESCRIPTION);
        }

        if (makePrivate) {
            //file should now be private
            if (file.getPrivacy().equals(PRIVACY_PUBLIC)) {
                //previously public
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.MAKE_FILE_PRIVATE);
            }
        } else {
            //file should now be public
            if (file.getPrivacy().equals(PRIVACY_PRIVATE)) {
                //previously private
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.MAKE_FILE_PUBLIC);
            }
        }
    }

    private void updateFileInDatabase() {
        logger.verbose("updateFileInDatabase()");
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("content_name", name);
        // Uses the same privacy strings as the request, so the row holds what the server was sent.
        values.put("privacy", makePrivate ? PRIVACY_PRIVATE : PRIVACY_PUBLIC);
        values.put("description", description);

        contentResolver.update(AccountProvider.fileUri(key), values, null, null);
    }

    private FileUpdateResponse updateFile() throws MediaFireException {
        logger.verbose("updateFile()");
        Map<String, Object> queryGetParams = new HashMap<>();
        queryGetParams.put(QUERY_PARAM_QUICK_KEY, key);
        queryGetParams.put(QUERY_PARAM_FILENAME, name);
        // An empty description is sent blank, so clearing one clears it on the server too; a null
        // one is left out of the request.
        if (description != null) {
            queryGetParams.put(QUERY_PARAM_DESCRIPTION, description);
        }
        queryGetParams.put(QUERY_PARAM_PRIVACY, makePrivate ? PRIVACY_PRIVATE : PRIVACY_PUBLIC);
        // The parameters go to /file/update.php through the client's session request. Name and
        // privacy are always included.
        MediaFireApiRequest request = new MFApiRequest("/file/update.php",
                queryGetParams, null, null);
        return restClient.sessionRequest(request, FileUpdateResponse.class);
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        ToastUtils.showShortToast(context, message);
    }
}
