/*
 * Collects error reports, adds device, version and preference details to them, stores them through
 * a content provider, and sends any unsent ones to a remote software-tracking API, all on the
 * IntentService worker thread. The static starters build intents that onHandleIntent routes to a
 * handler for each action. A new report is stored only after the first-run registration has
 * succeeded; that registration is a start request followed by a complete request, and completing
 * it sets a shared-preference flag that later calls check together with the stored software token.
 * Each stored row whose error_sent is 0 is sent by asking for an incident id and then posting the
 * report. Only a successful post sets the row's error_sent to 1, so a failed row is tried again on
 * the next pass.
 */
package com.selbetec.android.services.reporting;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.android.api_responses.software.StartIncidentResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountContentContract;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.ErrorReport;
import com.selbetec.android.provider.account.ErrorReportContract;
import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.provider.account.WebUpload;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.android.shared_preferences.AppSharedPreferences;
import com.selbetec.android.utils.AppVersionUtil;
import com.selbetec.android.utils.CursorUtil;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ErrorReportIntentService extends IntentService {
    private static final String TAG = ErrorReportIntentService.class.getSimpleName();

    /**
     * Category codes that are stored with each report and sent as the "class" query parameter.
     * USER_SUBMITTED is the only value that changes how the report text is built: it switches to
     * the user-message layout and adds the database dump.
     */
    public interface ErrorClass {
        int DATABASE = 10;
        int SDK = 20;
        int SERVICE = 30;
        int SYNC_ADAPTER = 40;
        int UI = 50;
        int USER_SUBMITTED = 60;

        int FACEBOOK = 70;
        int UPLOAD = 80;
    }

    /**
     * Codes passed as errorNumber and sent unchanged as the "id" query parameter. The values are
     * not in the same order as the names, so compare against the constants and not their
     * positions.
     */
    public interface ErrorNumber {
        int DEFAULT = 0;
        int BIND_ATTEMPT = 20;
        int OPERATION_APPLICATION_EXCEPTION = 11;
        int REMOTE_EXCEPTION = 10;
        int SQL_EXCEPTION = 12;
        int UNKNOWN_QUERY_URI = 13;
        int UNKNOWN_INSERT_URI = 14;
        int UNKNOWN_UPDATE_URI = 15;
        int UNKNOWN_DELETE_URI = 16;
        int SQLITE_EXCEPTION = 17;
        int FACEBOOK_EXCEPTION = 101;
        int IO_EXCEPTION = 102;
        int FILE_NOT_FOUND_EXCEPTION = 103;
        int XML_PULL_PARSER_EXCEPTION = 104;
        int EXCEPTION = 105;
        int PACKAGE_MANAGER_NAME_NOT_FOUND_EXCEPTION = 106;
        int ACTIVITY_NOT_FOUND_EXCEPTION = 107;
        int CANNOT_CREATE_FILE_FROM_URI = 108;
        int SDK_EXCEPTION = 109;
        int UNSUPPORTED_ENCODING_EXCEPTION = 100;
    }

    /**
     * Intent actions that onHandleIntent compares by equals; an intent with any other action is
     * dropped without work.
     */
    private static final String ACTION_SEND_ERROR_REPORT = "com.selbetec.android.services.reporting.action.SEND_ERROR_REPORT";
    private static final String ACTION_SEND_STORED_ERROR_REPORTS = "com.selbetec.android.services.reporting.action.SEND_STORED_ERROR_REPORTS";

    private static final String ACTION_FIRST_RUN = "com.selbetec.android.services.reporting.action.FIRST_RUN";

    /**
     * Extra keys that the static sendErrorReport writes and onHandleIntent reads back; the two
     * sides must use the same keys.
     */
    private static final String EXTRA_INT_ERROR_CLASS = "com.selbetec.android.services.reporting.extra.ERROR_CLASS";
    private static final String EXTRA_INT_ERROR_ID = "com.selbetec.android.services.reporting.extra.ERROR_ID";
    private static final String EXTRA_STRING_ERROR_TITLE = "com.selbetec.android.services.reporting.extra.ERROR_TITLE";
    private static final String EXTRA_STRING_ERROR_DESCRIPTION = "com.selbetec.android.services.reporting.extra.ERROR_DESCRIPTION";

    /**
     * Endpoint paths for the REST client. Registration calls start_first_run and then
     * complete_first_run. Sending each stored report calls start_incident and then track_error.
     */
    private final static String PATH_START_FIRST_RUN = "/software/start_first_run.php";
    private final static String PATH_COMPLETE_FIRST_RUN = "/software/complete_first_run.php";
    private final static String PATH_START_INCIDENT = "/software/start_incident.php";
    private final static String PATH_TRACK_ERROR = "/software/track_error.php";

    /**
     * Query parameter names the server expects. Error title and description travel as "short" and
     * "full".
     */
    private static final String QUERY_PARAM_SOFTWARE_TOKEN = "token";
    private static final String QUERY_PARAM_BUILD_VERSION = "build_version";
    private static final String QUERY_PARAM_OS_NAME = "os_name";
    private static final String QUERY_PARAM_OS_MAJOR_VERSION = "os_major";
    private static final String QUERY_PARAM_OS_MINOR_VERSION = "os_minor";
    private static final String QUERY_PARAM_OS_BITNESS = "os_bitness";
    private static final String QUERY_PARAM_ERROR_CLASS = "class";
    private static final String QUERY_PARAM_ERROR_ID = "id";
    private static final String QUERY_PARAM_ERROR_TITLE = "short";
    private static final String QUERY_PARAM_ERROR_DESCRIPTION = "full";
    private static final String QUERY_PARAM_INCIDENT_ID = "incident_id";

    /**
     * Used only for verbose traces of which step is running; failures are reported through return
     * values, not through this logger.
     */
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * The name passed to super labels the worker thread that IntentService runs onHandleIntent on.
     */
    public ErrorReportIntentService() {
        super("ErrorReportIntentService");
    }

    /**
     * Starts this service to send an error report with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void sendErrorReport(Context context,
                                       int errorClass,
                                       int errorNumber,
                                       String title,
                                       String description) {
        // startService delivers the explicit intent to this service. IntentService handles queued
        // intents one at a time on its worker thread, so reports from many callers never run
        // concurrently with one another.
        Intent intent = new Intent(context, ErrorReportIntentService.class);
        intent.setAction(ACTION_SEND_ERROR_REPORT);
        intent.putExtra(EXTRA_INT_ERROR_CLASS, errorClass);
        intent.putExtra(EXTRA_INT_ERROR_ID, errorNumber);
        intent.putExtra(EXTRA_STRING_ERROR_TITLE, title);
        intent.putExtra(EXTRA_STRING_ERROR_DESCRIPTION, description);
        context.startService(intent);
    }

    /**
     * Runs registration if needed and then flushes stored reports; it needs no extras.
     */
    public static void firstRun(Context context) {
        Intent intent = new Intent(context, ErrorReportIntentService.class);
        intent.setAction(ACTION_FIRST_RUN);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unknown action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SEND_ERROR_REPORT.equals(action)) {
                // Missing numeric extras arrive as -1. A missing title or description arrives as
                // null; a null description is appended by StringBuilder as the text "null".
                final int errorClass = intent.getIntExtra(EXTRA_INT_ERROR_CLASS, -1);
                final int errorId = intent.getIntExtra(EXTRA_INT_ERROR_ID, -1);
                final String errorTitle = intent.getStringExtra(EXTRA_STRING_ERROR_TITLE);
                final String errorDescription = intent.getStringExtra(EXTRA_STRING_ERROR_DESCRIPTION);
                handleActionSendErrorReport(errorClass, errorId, errorTitle, errorDescription);
            } else if (ACTION_FIRST_RUN.equals(action)) {
                handleActionFirstRun();
            } else if (ACTION_SEND_STORED_ERROR_REPORTS.equals(action)) {
                handleActionSendStoredErrorReports();

            }
        }
    }

    private void handleActionSendStoredErrorReports() {
        sendStoredErrorReports();
    }

    /**
     * Runs the software first run registration if it has not been completed,
     * then sends any stored error reports.
     */
    private void handleActionFirstRun() {
        logger.verbose("handleActionFirstRun()");
        // Registration runs again whenever the completion flag is false or the stored token is
        // empty. Here a failed registration is not fatal, and reports stored earlier are still
        // attempted.
        final boolean hasCompletedFirstRun = AppSharedPreferences.getBoolean("com.selbetec.android.keys.Software.HAS_COMPLETED_FIRST_RUN", false);
        final String softwareToken = AppSharedPreferences.getString("com.selbetec.android.keys.Software.SOFTWARE_TOKEN");
        if (!hasCompletedFirstRun || TextUtils.isEmpty(softwareToken)) {
            if (startFirstRun()) {
                completeFirstRun();
            }
        }
        sendStoredErrorReports();
    }

    /**
     * Unlike the first-run path, this handler returns early if either registration step fails. In
     * that case the new report is neither stored nor sent, and earlier stored reports are not
     * flushed on this call.
     */
    private void handleActionSendErrorReport(int errorClass, int errorNumber, String errorTitle, String errorDescription) {
        logger.verbose("handleActionSendErrorReport()");
        final boolean hasCompletedFirstRun = AppSharedPreferences.getBoolean("com.selbetec.android.keys.Software.HAS_COMPLETED_FIRST_RUN", false);
        String softwareToken = AppSharedPreferences.getString("com.selbetec.android.keys.Software.SOFTWARE_TOKEN");
        if (!hasCompletedFirstRun || TextUtils.isEmpty(softwareToken)) {
            if (!startFirstRun()) {
                logger.verbose("software first run failed");
                return;
            } else {
                if (!completeFirstRun()) {
                    logger.verbose("software complete first run failed");
                    return;
                }
            }
        }
        // Read again after any registration so the token used below is the current preference
        // value. If it is still empty, the report is dropped and only older stored reports are
        // sent.
        softwareToken = AppSharedPreferences.getString("com.selbetec.android.keys.Software.SOFTWARE_TOKEN");

        // build the full report description
        StringBuilder description = new StringBuilder();

        // Only user-submitted reports include the dump of every row from the account and upload
        // tables; all other classes carry just the error message section.
        if (ErrorClass.USER_SUBMITTED == errorClass) {
            description.append("**USER MESSAGE**");
            description.append("\n");
            description.append(errorDescription);
            description.append("\n");
            description.append(getAppDatabaseInfo());
        } else {
            description.append("**ERROR MESSAGE**");
            description.append("\n");
            description.append(errorDescription);
            description.append("\n");
        }
        description.append("**USER PREFERENCES**");
        description.append("\n");
        // The whole preference map is appended through its string form, one map rendering per
        // report.
        description.append(AppSharedPreferences.getAll());
        description.append("\n");
        description.append(getHardwareInfo());
        description.append(getVersionInfo());

        // The report is written to the provider first and then sent by the same stored-report pass
        // as older rows. Because of this, a new report that fails to send stays queued as unsent.
        if (!TextUtils.isEmpty(softwareToken)) {
            storeNewErrorReport(softwareToken, errorClass, errorNumber, errorTitle, description.toString());
        } else {
            logger.verbose("software token null or empty");
        }
        sendStoredErrorReports();
    }

    /**
     * Builds the software section. BASE_OS, PREVIEW_SDK_INT and SECURITY_PATCH exist only from API
     * 23, so each is guarded by the version check, and older devices omit those lines.
     */
    private String getVersionInfo() {
        StringBuilder description = new StringBuilder();
        description.append("\n");
        description.append("**SoftwareInfo**");
        description.append("\n");
        if (AppVersionUtil.isAtLeast23()) {
            description.append("Base OS: ").append(Build.VERSION.BASE_OS);
        }
        description.append("Codename: ").append(Build.VERSION.CODENAME).append(" \n");
        description.append("Incremental: ").append(Build.VERSION.INCREMENTAL).append(" \n");
        description.append("Release: ").append(Build.VERSION.RELEASE).append(" \n");
        description.append("SDK: ").append(Build.VERSION.SDK_INT).append(" \n");
        if (AppVersionUtil.isAtLeast23()) {
            description.append("Preview SDK: ").append(Build.VERSION.PREVIEW_SDK_INT).append(" \n");
        }
        if (AppVersionUtil.isAtLeast23()) {
            description.append("Security patch: ").append(Build.VERSION.SECURITY_PATCH).append(" \n");
        }
        return description.toString();
    }

    /**
     * Builds the hardware section from Build fields. SUPPORTED_ABIS exists only from Lollipop, so
     * older devices report the deprecated CPU_ABI and CPU_ABI2 pair instead.
     */
    private String getHardwareInfo() {
        StringBuilder description = new StringBuilder();
        description.append("\n");
        description.append("**HARDWARE INFO**");
        description.append("\n");
        description.append("Board: ").append(Build.BOARD);
        description.append("Bootloader: ").append(Build.BOOTLOADER).append(" \n");
        description.append("Brand: ").append(Build.BRAND).append(" \n");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            description.append("SUPPORTED ABI LIST: ").append(Arrays.toString(Build.SUPPORTED_ABIS)).append(" \n");
        } else {
            description.append("CPU: ").append(Build.CPU_ABI).append(" \n");
            description.append("CPU2: ").append(Build.CPU_ABI2).append(" \n");
        }
        description.append("Device: ").append(Build.DEVICE).append(" \n");
        description.append("Display: ").append(Build.DISPLAY).append(" \n");
        description.append("Fingerprint: ").append(Build.FINGERPRINT).append(" \n");
        description.append("Hardware: ").append(Build.HARDWARE).append(" \n");
        description.append("Host: ").append(Build.HOST).append(" \n");
        description.append("Id: ").append(Build.ID).append(" \n");
        description.append("Manufacturer: ").append(Build.MANUFACTURER).append(" \n");
        description.append("Model: ").append(Build.MODEL).append(" \n");
        description.append("Product: ").append(Build.PRODUCT).append(" \n");
        description.append("Serial: ").append(Build.SERIAL).append(" \n");
        description.append("Tags: ").append(Build.TAGS).append(" \n");
        description.append("Time: ").append(Build.TIME).append(" \n");
        description.append("Type: ").append(Build.TYPE).append(" \n");
        description.append("User: ").append(Build.USER).append(" \n");

        return description.toString();
    }

    /**
     * Joins five table dumps in a fixed order: account files, folders, web uploads, file uploads,
     * then auto uploads. Each section keeps its header even when its table is empty.
     */
    private String getAppDatabaseInfo() {
        return
                "\n" +
                        getDatabaseFileDump() +
                        getDatabaseFolderDump() +
                        getDatabaseWebUploadsDump() +
                        getDatabaseFileUploadsDump() +
                        getDatabaseAutoUploadsDump() +
                        "\n"
                ;
    }

    /**
     * Lists every file-upload row in ascending _id order, one row per line, using the model's
     * string form. A null or empty cursor leaves only the header. The cursor is closed on both
     * paths before returning.
     */
    private String getDatabaseFileUploadsDump() {
        StringBuilder description = new StringBuilder();
        description.append("\n");
        description.append("**DATABASE FILE UPLOADS**");
        description.append("\n");
        Cursor cursor = getContentResolver().query(UploadContract.FileUploads.CONTENT_URI,
                null, null, null, "_id ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FileUpload upload = new FileUpload(cursor);
                description.append(upload);
                description.append("\n");
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);
        return description.toString();
    }

    /**
     * Same pattern as the file-upload dump, applied to the auto-upload table.
     */
    private String getDatabaseAutoUploadsDump() {
        StringBuilder description = new StringBuilder();
        description.append("\n");
        description.append("**DATABASE Auto UPLOADS**");
        description.append("\n");
        Cursor cursor = getContentResolver().query(UploadContract.AutoUploads.CONTENT_URI,
                null, null, null, "_id ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AutoUpload auditItem = new AutoUpload(cursor);
                description.append(auditItem);
                description.append("\n");
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);
        return description.toString();
    }

    /**
     * Same pattern as the file-upload dump, applied to the web-upload table.
     */
    private String getDatabaseWebUploadsDump() {
        StringBuilder description = new StringBuilder();
        description.append("\n");
        description.append("**DATABASE WEB UPLOADS**");
        description.append("\n");
        Cursor cursor = getContentResolver().query(UploadContract.WebUploads.CONTENT_URI,
                null, null, null, "_id ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                WebUpload auditItem = new WebUpload(cursor);
                description.append(auditItem);
                description.append("\n");
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);
        return description.toString();
    }

    /**
     * Same pattern as the file-upload dump, applied to the account folder table.
     */
    private String getDatabaseFolderDump() {
        StringBuilder description = new StringBuilder();
        description.append("\n");
        description.append("***DATABASE ACCOUNT FOLDERS***");
        description.append("\n");
        Cursor cursor = getContentResolver().query(AccountContentContract.Folders.CONTENT_URI,
                null, null, null, "_id ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AccountFolder auditItem = new AccountFolder(cursor);
                description.append(auditItem);
                description.append("\n");
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);
        return description.toString();
    }

    /**
     * Same pattern as the file-upload dump, applied to the account file table.
     */
    private String getDatabaseFileDump() {
        StringBuilder description = new StringBuilder();
        description.append("\n");
        description.append("***DATABASE ACCOUNT FILES***");
        description.append("\n");
        Cursor cursor = getContentResolver().query(AccountContentContract.Files.CONTENT_URI, null, null, null, "_id ASC");
        if (null != cursor && cursor.moveToFirst()) {
            do {
                AccountFile auditItem = new AccountFile(cursor);
                description.append(auditItem);
                description.append("\n");
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);
        return description.toString();
    }

    /**
     * Sends the registration start request with OS and build details. It returns true only if the
     * server answers without an error, and it sets no preference itself.
     */
    private boolean startFirstRun() {
        logger.verbose("startFirstRun()");

        final String osName = "Android";
        final String osBitness = "64";

        String osVersion = Build.VERSION.RELEASE;
        // release strings look like "7.1.1" or "10"
        final String[] osVersionParts = osVersion.split("\\.");
        // Only the first two parts are sent. "7.1.1" gives major "7" and minor "1", dropping the
        // last part. "10" splits to a single part, so minor falls back to "0".
        final String osMajor = osVersionParts[0];
        final String osMinor = osVersionParts.length > 1 ? osVersionParts[1] : "0";

        // Stays "unknown" if the package lookup fails. Otherwise it joins the version name and
        // code, for example name "3.2" and code 45 give "3.2, 45".
        String buildVersion = "unknown";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            buildVersion = packageInfo.versionName + ", " + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        String softwareToken;
        try {
            // Any of the listed crypto or encoding failures while obtaining the token ends
            // registration with false before any request is made.
            softwareToken = SoftwareToken.getToken();
        } catch (InvalidKeyException | BadPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            return false;
        }

        MediaFireApiClient restClient = MediaFireApp.getRESTClient();
        Map<String, Object> queries = new HashMap<>();
        queries.put(QUERY_PARAM_SOFTWARE_TOKEN, softwareToken);
        queries.put(QUERY_PARAM_BUILD_VERSION, buildVersion);
        queries.put(QUERY_PARAM_OS_NAME, osName);
        queries.put(QUERY_PARAM_OS_MAJOR_VERSION, osMajor);
        queries.put(QUERY_PARAM_OS_MINOR_VERSION, osMinor);
        queries.put(QUERY_PARAM_OS_BITNESS, osBitness);
        MediaFireApiRequest request = new MFApiRequest(PATH_START_FIRST_RUN, queries, null, null);
        boolean success = false;
        try {
            // Success means the response reports no error. A thrown MediaFireException is
            // swallowed and leaves success false, so callers see only the boolean.
            ApiResponse response = restClient.sessionRequest(request, ApiResponse.class);
            success = !response.hasError();
        } catch (MediaFireException ignored) {
        }
        return success;
    }

    /**
     * Sends the registration completion request. It is the only shown code that sets the
     * completion flag, and it does so only when the server reports no error.
     */
    private boolean completeFirstRun() {
        logger.verbose("completeFirstRun()");

        String softwareToken;
        try {
            softwareToken = SoftwareToken.getToken();
        } catch (InvalidKeyException | BadPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            return false;
        }

        MediaFireApiClient restClient = MediaFireApp.getRESTClient();
        Map<String, Object> queries = new HashMap<>();
        queries.put(QUERY_PARAM_SOFTWARE_TOKEN, softwareToken);
        MediaFireApiRequest request = new MFApiRequest(PATH_COMPLETE_FIRST_RUN, queries, null, null);
        boolean success = false;
        try {
            ApiResponse response = restClient.sessionRequest(request, ApiResponse.class);
            success = !response.hasError();

            if (success) {
                AppSharedPreferences.putBoolean("com.selbetec.android.keys.Software.HAS_COMPLETED_FIRST_RUN", true);
            }
        } catch (MediaFireException ignored) {
        }
        return success;
    }

    /**
     * Asks the server for an incident id to attach to one report. It returns null if token
     * retrieval fails, if the response has an error, or if the request throws.
     */
    @Nullable
    private String getIncidentId() {
        logger.verbose("getIncidentId()");

        String softwareToken;
        try {
            softwareToken = SoftwareToken.getToken();
        } catch (InvalidKeyException | BadPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            return null;
        }

        MediaFireApiClient restClient = MediaFireApp.getRESTClient();
        Map<String, Object> queries = new HashMap<>();
        queries.put(QUERY_PARAM_SOFTWARE_TOKEN, softwareToken);
        MediaFireApiRequest request = new MFApiRequest(PATH_START_INCIDENT, queries, null, null);
        String incidentId = null;
        try {
            StartIncidentResponse response = restClient.sessionRequest(request, StartIncidentResponse.class);
            if (!response.hasError()) {
                incidentId = response.getIncidentId();
            }
        } catch (MediaFireException ignored) {
        }
        return incidentId;
    }

    /**
     * Private overload that posts one report under an already obtained incident id. Its signature
     * differs from the static starter, so the two never clash. It returns true only when the
     * response has no error.
     */
    private boolean sendErrorReport(String incidentId, int errorClass, int errorNumber, String errorTitle, String errorDescription) {
        logger.verbose("sendErrorReport()");
        String softwareToken;
        try {
            softwareToken = SoftwareToken.getToken();
        } catch (InvalidKeyException | BadPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            return false;
        }

        MediaFireApiClient restClient = MediaFireApp.getRESTClient();
        Map<String, Object> queries = new HashMap<>();
        queries.put(QUERY_PARAM_SOFTWARE_TOKEN, softwareToken);
        queries.put(QUERY_PARAM_INCIDENT_ID, incidentId);
        // Class and error number are boxed into the Object map as integers; title and description
        // are added as given and may be null.
        queries.put(QUERY_PARAM_ERROR_CLASS, errorClass);
        queries.put(QUERY_PARAM_ERROR_ID, errorNumber);
        queries.put(QUERY_PARAM_ERROR_TITLE, errorTitle);
        queries.put(QUERY_PARAM_ERROR_DESCRIPTION, errorDescription);
        MediaFireApiRequest request = new MFApiRequest(PATH_TRACK_ERROR, queries, null, null);
        boolean success = false;
        try {
            ApiResponse response = restClient.sessionRequest(request, ApiResponse.class);
            if (!response.hasError()) {
                success = true;
            }
        } catch (MediaFireException ignored) {
        }
        return success;
    }

    /**
     * Inserts the report row; the sending pass later selects rows whose error_sent is 0.
     */
    private void storeNewErrorReport(String softwareToken, int errorClass, int errorNumber, String title, String description) {
        logger.verbose("storeNewErrorReport()");
        ErrorReport errorReport = new ErrorReport(softwareToken, errorClass, errorNumber, title, description);
        getContentResolver().insert(ErrorReportContract.CONTENT_URI, errorReport.getContentValues());
    }

    /**
     * Reads every unsent row into a list and closes the cursor before any network call. This keeps
     * the cursor from staying open during slow requests and leaves the rows free to be updated by
     * _id while they are sent.
     */
    private void sendStoredErrorReports() {
        logger.verbose("sendStoredErrorReports()");
        final String selection = "error_sent = ?";
        // The selection argument is the string "0", matching rows that have not yet been marked as
        // sent.
        final String[] selectionArgs = new String[]{String.valueOf(0)};
        Cursor cursor = getContentResolver().query(ErrorReportContract.CONTENT_URI, null, selection, selectionArgs, null);
        List<ErrorReport> errorReportList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ErrorReport errorReport = new ErrorReport(cursor);
                errorReportList.add(errorReport);
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);
        // Each report is sent on its own; a failed one stays unsent and does not stop the rest of
        // the loop.
        for (ErrorReport errorReport : errorReportList) {
            sendStoredErrorReport(errorReport);
        }
    }

    /**
     * Every stored report gets its own new incident id. If that request fails, the report is
     * skipped and stays unsent for a later pass.
     */
    private void sendStoredErrorReport(ErrorReport errorReport) {
        logger.verbose("sendStoredErrorReport()");
        String incidentId = getIncidentId();
        if (null == incidentId) {
            return;
        }
        boolean success = sendErrorReport(incidentId, errorReport.getErrorClass(), errorReport.getErrorId(), errorReport.getErrorTitle(), errorReport.getErrorDescription());
        if (success) {
            ContentValues values = new ContentValues();
            // Setting error_sent to 1 for this row's _id keeps the next pass from sending it
            // again. The row is updated in place and not deleted.
            values.put("error_sent", 1);
            final String selection = "_id = ?";
            final String args[] = new String[]{String.valueOf(errorReport.getId())};
            getContentResolver().update(ErrorReportContract.CONTENT_URI, values, selection, args);
        }
    }

}
