/*
 * Serves one SQLite database through a ContentProvider, mapping each URI to a table (content,
 * uploads, error_reports, analytics or auth) plus fixed row filters. A static UriMatcher turns
 * every contract URI, and its key or numeric-ID child, into an int code. The query, insert,
 * bulkInsert, delete and update methods each switch on that code to pick the table, add conditions
 * to a SelectionBuilder and collect the URIs to notify. Key and ID codes fall through into their
 * collection case, so a single-row request is the collection request plus one extra condition.
 * Writes run in a transaction and notify observers only when a row changed, returning null or 0 on
 * SQLiteException.
 */
package com.selbetec.android.provider.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.SelectionBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountProvider extends ContentProvider {

    private static final String TAG = AccountProvider.class.getSimpleName();

    /**
     * One logger per provider instance, tagged with the simple class name; every operation logs
     * through it at verbose level and failures at warning level.
     */
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Filled once in the static block and read by every CRUD method and by loggableValues. A URI
     * not registered there matches as UriMatcher.NO_MATCH and lands in the default branch of each
     * switch, which throws IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER;

    /**
     * Match codes grouped by hundreds per table: 1xx content, 2xx uploads, 400 error reports, 5xx
     * analytics, 6xx auth. Within the file and upload groups the single-row code is the collection
     * code plus one, e.g. FOLDERS 120 and FOLDER_KEY 121. The values are only compared against the
     * matcher's result.
     */
    private static final int FILES_AND_FOLDERS = 100;
    private static final int FOLDERS = 120;
    private static final int FOLDER_KEY = 121;
    private static final int FILES = 110;
    private static final int FILE_KEY = 111;
    private static final int ALL_UPLOADS = 200;
    private static final int WEB_UPLOADS = 210;
    private static final int WEB_UPLOADS_ID = 211;
    private static final int FILE_UPLOADS = 220;
    private static final int FILE_UPLOADS_ID = 221;
    private static final int AUTO_UPLOADS = 230;
    private static final int AUTO_UPLOADS_ID = 231;
    private static final int ERROR_REPORTS = 400;
    private static final int ANALYTICS = 500;
    private static final int ANALYTICS_EVENTS = 510;
    private static final int ANALYTICS_TIMINGS = 520;
    private static final int ALL_AUTH_TOKENS = 600;
    private static final int SESSION_TOKENS = 601;
    private static final int ACTION_TOKENS = 602;

    static {
        // The root is built with NO_MATCH so unregistered URIs return that code. Each addURI pairs
        // the fixed authority with a contract path passed through
        // createVersionedPathForUriMatcher; this block runs when the class loads, before onCreate.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(AccountContentContract.CONTENT_URI.getPath()),
                FILES_AND_FOLDERS);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(AccountContentContract.Folders.CONTENT_URI.getPath()),
                FOLDERS);
        // The '*' wildcard matches any one path segment, so a folder key may be any text; query,
        // delete and update read it back with getLastPathSegment.
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(AccountContentContract.Folders.CONTENT_URI.getPath() + "/*"),
                FOLDER_KEY);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(AccountContentContract.Files.CONTENT_URI.getPath()),
                FILES);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(AccountContentContract.Files.CONTENT_URI.getPath() + "/*"),
                FILE_KEY);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(UploadContract.CONTENT_URI.getPath()),
                ALL_UPLOADS);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(UploadContract.WebUploads.CONTENT_URI.getPath()),
                WEB_UPLOADS);
        // The '#' wildcard matches only a segment of digits, so an upload URI whose last segment
        // is not numeric does not match any ID code and reaches the default throw.
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(UploadContract.WebUploads.CONTENT_URI.getPath() + "/#"),
                WEB_UPLOADS_ID);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(UploadContract.FileUploads.CONTENT_URI.getPath()),
                FILE_UPLOADS);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(UploadContract.FileUploads.CONTENT_URI.getPath() + "/#"),
                FILE_UPLOADS_ID);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(UploadContract.AutoUploads.CONTENT_URI.getPath()),
                AUTO_UPLOADS);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(UploadContract.AutoUploads.CONTENT_URI.getPath() + "/#"),
                AUTO_UPLOADS_ID);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(ErrorReportContract.CONTENT_URI.getPath()),
                ERROR_REPORTS);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(AnalyticsContract.CONTENT_URI.getPath()),
                ANALYTICS);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(AnalyticsContract.Events.CONTENT_URI.getPath()),
                ANALYTICS_EVENTS);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(AnalyticsContract.Timings.CONTENT_URI.getPath()),
                ANALYTICS_TIMINGS);
        // ALL_AUTH_TOKENS is handled only by delete; query, insert, bulkInsert and update all
        // throw on it.
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(AuthContract.CONTENT_URI.getPath()),
                ALL_AUTH_TOKENS);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(AuthContract.SessionToken.CONTENT_URI.getPath()),
                SESSION_TOKENS);
        URI_MATCHER.addURI(
                "com.selbetec.android.provider.account",
                createVersionedPathForUriMatcher(AuthContract.ActionToken.CONTENT_URI.getPath()),
                ACTION_TOKENS);
    }

    /**
     * Builds the single-row URI matched by AUTO_UPLOADS_ID. Example: autoUploadUri(42) appends the
     * segment '42' to the auto uploads collection URI, and query, delete and update then filter on
     * _id = '42' within upload_type 'auto'.
     */
    public static Uri autoUploadUri(long id) {
        return UploadContract.AutoUploads.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(id))
                .build();
    }

    /**
     * Same shape as autoUploadUri but under the file uploads URI, matched by FILE_UPLOADS_ID.
     */
    public static Uri fileUploadUri(long id) {
        return UploadContract.FileUploads.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(id))
                .build();
    }

    /**
     * Same shape again under the web uploads URI, matched by WEB_UPLOADS_ID.
     */
    public static Uri webUploadUri(long id) {
        return UploadContract.WebUploads.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(id))
                .build();
    }

    /**
     * appendPath encodes the key as a single segment, so a key containing '/' stays one segment
     * and still matches FILE_KEY; getLastPathSegment hands it back decoded.
     */
    public static Uri fileUri(String quickKey) {
        return AccountContentContract.Files.CONTENT_URI.buildUpon()
                .appendPath(quickKey)
                .build();
    }

    /**
     * Builds the URI matched by FOLDER_KEY; the key comes back as content_key in the key cases.
     */
    public static Uri folderUri(String folderKey) {
        return AccountContentContract.Folders.CONTENT_URI.buildUpon()
                .appendPath(folderKey)
                .build();
    }

    /**
     * Below API 18 the path handed to the UriMatcher must not start with a slash,
     * from API 18 on it keeps its leading slash.
     *
     * @return path for version of Android.
     */
    private static String createVersionedPathForUriMatcher(String path) {
        // Strips only when all four checks hold: below API 18, non-null, non-empty and starting
        // with '/'. Example: on API 17 '/a/b' becomes 'a/b'; on API 18 or later, or for null or
        // empty input, the argument is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                && path != null && path.length() != 0 && path.startsWith("/")) {
            return path.substring(1, path.length());
        } else {
            return path;
        }
    }

    /**
     * Keeps auth token values out of the log.
     */
    private static Object loggableValues(Uri uri, ContentValues values) {
        // Matches the URI itself rather than taking a code, so each logging site passes the raw
        // URI. Only the session and action token codes are masked; ALL_AUTH_TOKENS and every other
        // URI log the values as given.
        final int uriType = URI_MATCHER.match(uri);
        if (uriType == SESSION_TOKENS || uriType == ACTION_TOKENS) {
            return "[hidden]";
        }
        // Returned as Object so either the mask string or the ContentValues can go straight into
        // string concatenation; null values print as 'null'.
        return values;
    }

    /**
     * Created in onCreate and shared by every operation. SQLiteOpenHelper opens or creates the
     * database only on the first getReadableDatabase or getWritableDatabase call, so nothing
     * touches the disk until a request arrives.
     */
    private SQLiteOpenHelper mAccountDatabase;

    @Override
    public boolean onCreate() {
        // getContext() is available here because onCreate runs after the provider is attached;
        // returning true reports a successful load.
        mAccountDatabase = new AccountDatabase(getContext());
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI, matched or not.
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        // Logged before the URI is matched, so a URI that later throws is still recorded;
        // selection arguments appear as given.
        logger.verbose("query uri: " + uri + ", where: " + selection + ", args: " + Arrays.toString(selectionArgs));

        Cursor cursor;

        // Every case below keys off this single match; the readable database is then opened before
        // the switch, so even a URI that ends in the default throw opens it first.
        final int uriType = URI_MATCHER.match(uri);
        final SQLiteDatabase db = mAccountDatabase.getReadableDatabase();

        // A fresh builder per call; each case sets the table and adds the caller's selection plus
        // any fixed condition, then runs the query with the caller's projection and sort order.
        SelectionBuilder selectionBuilder = new SelectionBuilder();

        switch (uriType) {
            case FILES_AND_FOLDERS:
                // FILES_AND_FOLDERS reads the content table with only the caller's selection, so
                // rows of both content types come back.
                selectionBuilder.table("content");
                selectionBuilder.where(selection, selectionArgs);
                cursor = selectionBuilder.query(db, projection, sortOrder);
                // getContext() can be null for a provider not yet attached, so the notification
                // URI is set only when it is present; the cursor is returned either way.
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            AccountContentContract.CONTENT_URI);
                }
                break;

            // No break: the key condition is added, then control falls into FOLDERS, which adds
            // the table, content_type = 'folder' and the caller's selection. Example: a folder URI
            // ending in 'k1' returns only folder rows whose content_key is 'k1'.
            case FOLDER_KEY:
                selectionBuilder.where("content_key = ?", uri.getLastPathSegment());

            case FOLDERS:
                selectionBuilder.table("content");
                selectionBuilder.where("content_type = ?", "folder");
                selectionBuilder.where(selection, selectionArgs);
                cursor = selectionBuilder.query(db, projection, sortOrder);
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            AccountContentContract.Folders.CONTENT_URI);
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            AccountContentContract.CONTENT_URI);
                }
                break;

            // Falls into FILES the same way, so a file URI returns only a row with that
            // content_key and content_type 'file'; a folder sharing the key is excluded.
            case FILE_KEY:
                selectionBuilder.where("content_key = ?", uri.getLastPathSegment());

            case FILES:
                selectionBuilder.table("content");
                selectionBuilder.where("content_type = ?", "file");
                selectionBuilder.where(selection, selectionArgs);
                cursor = selectionBuilder.query(db, projection, sortOrder);
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            AccountContentContract.Files.CONTENT_URI);
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            AccountContentContract.CONTENT_URI);
                }
                break;

            // ALL_UPLOADS applies no upload_type filter, so web, file and auto uploads all come
            // back.
            case ALL_UPLOADS:
                selectionBuilder.table("uploads");
                selectionBuilder.where(selection, selectionArgs);
                cursor = selectionBuilder.query(db, projection, sortOrder);
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            UploadContract.CONTENT_URI);
                }
                break;

            // Adds _id = last segment, which is always digits because the pattern used '#', then
            // falls into WEB_UPLOADS for the table and the 'web' type filter.
            case WEB_UPLOADS_ID:
                selectionBuilder.where("_id = ?", uri.getLastPathSegment());

            case WEB_UPLOADS:
                selectionBuilder.table("uploads");
                selectionBuilder.where("upload_type = ?", "web");
                selectionBuilder.where(selection, selectionArgs);
                cursor = selectionBuilder.query(db, projection, sortOrder);
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            UploadContract.WebUploads.CONTENT_URI);
                }
                break;

            // Same fall-through as the web case, narrowing to upload_type 'file'.
            case FILE_UPLOADS_ID:
                selectionBuilder.where("_id = ?", uri.getLastPathSegment());

            case FILE_UPLOADS:
                selectionBuilder.table("uploads");
                selectionBuilder.where("upload_type = ?", "file");
                selectionBuilder.where(selection, selectionArgs);
                cursor = selectionBuilder.query(db, projection, sortOrder);
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            UploadContract.FileUploads.CONTENT_URI);
                }
                break;

            // Same fall-through again, narrowing to upload_type 'auto'.
            case AUTO_UPLOADS_ID:
                selectionBuilder.where("_id = ?", uri.getLastPathSegment());

            case AUTO_UPLOADS:
                selectionBuilder.table("uploads");
                selectionBuilder.where("upload_type = ?", "auto");
                selectionBuilder.where(selection, selectionArgs);
                cursor = selectionBuilder.query(db, projection, sortOrder);
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            UploadContract.AutoUploads.CONTENT_URI);
                }
                break;

            // Error reports have no single-row URI; only the caller's selection narrows them.
            case ERROR_REPORTS:
                selectionBuilder.table("error_reports");
                selectionBuilder.where(selection, selectionArgs);
                cursor = selectionBuilder.query(db, projection, sortOrder);
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            ErrorReportContract.CONTENT_URI);
                }
                break;

            case ANALYTICS:
                selectionBuilder.table("analytics");
                selectionBuilder.where(selection, selectionArgs);
                cursor = selectionBuilder.query(db, projection, sortOrder);
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            AnalyticsContract.CONTENT_URI);
                }
                break;

            // Events are the analytics rows whose type column is 100 and timings those with 200.
            // Here the fixed type condition is added after the caller's selection, the reverse of
            // the content and upload cases, and the cursor watches the parent analytics URI.
            case ANALYTICS_EVENTS:
                selectionBuilder.table("analytics");
                selectionBuilder.where(selection, selectionArgs);
                selectionBuilder.where(
                        "type = ?",
                        String.valueOf(100));
                cursor = selectionBuilder.query(db, projection, sortOrder);
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            AnalyticsContract.CONTENT_URI);
                }
                break;

            // Same as the events case but with type 200.
            case ANALYTICS_TIMINGS:
                selectionBuilder.table("analytics");
                selectionBuilder.where(selection, selectionArgs);
                selectionBuilder.where(
                        "type = ?",
                        String.valueOf(200));
                cursor = selectionBuilder.query(db, projection, sortOrder);
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            AnalyticsContract.CONTENT_URI);
                }
                break;

            case SESSION_TOKENS:
                selectionBuilder.table("auth");
                selectionBuilder.where(selection, selectionArgs);
                // Session and action tokens share the auth table and are told apart only by
                // auth_type, the session token type here and the action token type below.
                selectionBuilder.where(
                        "auth_type = ?",
                        String.valueOf(AuthContract.AUTH_TYPE_SESSION_TOKEN));
                cursor = selectionBuilder.query(db, projection, sortOrder);
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            AuthContract.SessionToken.CONTENT_URI);
                }
                break;

            case ACTION_TOKENS:
                selectionBuilder.table("auth");
                selectionBuilder.where(selection, selectionArgs);
                selectionBuilder.where(
                        "auth_type = ?",
                        String.valueOf(AuthContract.AUTH_TYPE_ACTION_TOKEN));
                cursor = selectionBuilder.query(db, projection, sortOrder);
                if (getContext() != null) {
                    cursor.setNotificationUri(
                            getContext().getContentResolver(),
                            AuthContract.ActionToken.CONTENT_URI);
                }
                break;

            // ALL_AUTH_TOKENS and unmatched URIs reach this throw; every other registered code has
            // a case above.
            default:
                throw new IllegalArgumentException("cannot query uri " + uri);
        }

        // Definitely assigned, because each case that does not throw sets cursor before its break.
        return cursor;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Values for token URIs are masked through loggableValues; this runs before the match, so
        // a URI that later throws is logged too.
        logger.verbose("insert to uri: " + uri + ", values: " + loggableValues(uri, values));

        long id;

        final int uriType = URI_MATCHER.match(uri);

        final String table;

        // Filled by the switch with the specific URI first and its parent second where there is
        // one, then notified in that order after a successful insert.
        final List<Uri> notificationUris = new ArrayList<>();

        // Only collection URIs are accepted: key and ID URIs, FILES_AND_FOLDERS, ALL_UPLOADS,
        // ANALYTICS and ALL_AUTH_TOKENS all reach the default throw. Values are inserted as given;
        // nothing here adds content_type, upload_type, type or auth_type, so which kind of row is
        // created rests on the caller's values.
        switch (uriType) {
            case FILES:
                table = "content";
                notificationUris.add(AccountContentContract.Files.CONTENT_URI);
                notificationUris.add(AccountContentContract.CONTENT_URI);
                break;

            case FOLDERS:
                table = "content";
                notificationUris.add(AccountContentContract.Folders.CONTENT_URI);
                notificationUris.add(AccountContentContract.CONTENT_URI);
                break;

            case WEB_UPLOADS:
                table = "uploads";
                notificationUris.add(UploadContract.WebUploads.CONTENT_URI);
                notificationUris.add(UploadContract.CONTENT_URI);
                break;

            case FILE_UPLOADS:
                table = "uploads";
                notificationUris.add(UploadContract.FileUploads.CONTENT_URI);
                notificationUris.add(UploadContract.CONTENT_URI);
                break;

            case AUTO_UPLOADS:
                table = "uploads";
                notificationUris.add(UploadContract.AutoUploads.CONTENT_URI);
                notificationUris.add(UploadContract.CONTENT_URI);
                break;

            case ERROR_REPORTS:
                table = "error_reports";
                notificationUris.add(ErrorReportContract.CONTENT_URI);
                break;

            case ANALYTICS_EVENTS:
                table = "analytics";
                notificationUris.add(AnalyticsContract.Events.CONTENT_URI);
                notificationUris.add(AnalyticsContract.CONTENT_URI);
                break;

            case ANALYTICS_TIMINGS:
                table = "analytics";
                notificationUris.add(AnalyticsContract.Timings.CONTENT_URI);
                notificationUris.add(AnalyticsContract.CONTENT_URI);
                break;

            // Token inserts notify only their own token URI; the auth cases list no parent URI.
            case SESSION_TOKENS:
                table = "auth";
                notificationUris.add(AuthContract.SessionToken.CONTENT_URI);
                break;

            case ACTION_TOKENS:
                table = "auth";
                notificationUris.add(AuthContract.ActionToken.CONTENT_URI);
                break;

            default:
                throw new IllegalArgumentException("cannot insert to uri " + uri);
        }

        // Opened only after the switch, so a rejected URI never opens the writable database.
        final SQLiteDatabase db = mAccountDatabase.getWritableDatabase();

        try {
            // endTransaction in the finally block commits if setTransactionSuccessful was reached
            // and rolls back otherwise.
            db.beginTransaction();

            // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails without
            // throwing.
            id = db.insert(table, null, values);

            db.setTransactionSuccessful();

            // Observers are told only about a real row, with syncToNetwork false. The returned URI
            // appends the row ID to the request URI: inserting at the file uploads URI with new ID
            // 7 returns that URI plus '/7'.
            if (id != -1 && getContext() != null) {
                for (Uri notificationUri : notificationUris) {
                    getContext()
                            .getContentResolver()
                            .notifyChange(notificationUri, null, false);
                }
                return Uri.parse(uri + "/" + id);
            } else {
                // Null comes back when insert gave -1, and also when getContext() is null even
                // though the row was written.
                return null;
            }
        } catch (SQLiteException e) {
            // A SQLiteException is logged with masked values and null is returned; if it came
            // before setTransactionSuccessful, endTransaction rolls the insert back.
            logger.warning("Failed to insert [uri: " + uri + "][values: " + loggableValues(uri, values) + "]");
            return null;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] valuesArray) {
        // Logs every ContentValues in the array through Arrays.toString before the URI is matched.
        logger.verbose("insert to uri: " + uri + ", values: " + Arrays.toString(valuesArray));

        long id;

        final int uriType = URI_MATCHER.match(uri);

        final String table;

        final List<Uri> notificationUris = new ArrayList<>();

        // Accepts a narrower set than insert: web uploads, error reports and both token URIs throw
        // here, as do key and ID URIs.
        switch (uriType) {
            case FILES:
                table = "content";
                notificationUris.add(AccountContentContract.Files.CONTENT_URI);
                notificationUris.add(AccountContentContract.CONTENT_URI);
                break;

            case FOLDERS:
                table = "content";
                notificationUris.add(AccountContentContract.Folders.CONTENT_URI);
                notificationUris.add(AccountContentContract.CONTENT_URI);
                break;

            case FILE_UPLOADS:
                table = "uploads";
                notificationUris.add(UploadContract.FileUploads.CONTENT_URI);
                notificationUris.add(UploadContract.CONTENT_URI);
                break;

            case AUTO_UPLOADS:
                table = "uploads";
                notificationUris.add(UploadContract.AutoUploads.CONTENT_URI);
                notificationUris.add(UploadContract.CONTENT_URI);
                break;

            case ANALYTICS_EVENTS:
                table = "analytics";
                notificationUris.add(AnalyticsContract.Events.CONTENT_URI);
                notificationUris.add(AnalyticsContract.CONTENT_URI);
                break;

            case ANALYTICS_TIMINGS:
                table = "analytics";
                notificationUris.add(AnalyticsContract.Timings.CONTENT_URI);
                notificationUris.add(AnalyticsContract.CONTENT_URI);
                break;

            default:
                throw new IllegalArgumentException("cannot bulk insert to uri " + uri);
        }

        final SQLiteDatabase db = mAccountDatabase.getWritableDatabase();

        // Counts only rows whose insert returned a real ID; a -1 skips the count but not the loop.
        // Example: three values where the second returns -1 give inserts = 2, the other two rows
        // commit, and each notification URI is notified once.
        int inserts = 0;

        try {
            db.beginTransaction();

            // All inserts share one transaction, so a SQLiteException thrown inside the loop skips
            // setTransactionSuccessful, endTransaction rolls back every row of the batch and 0 is
            // returned.
            for (ContentValues values : valuesArray) {
                id = db.insert(table, null, values);
                if (id != -1) {
                    inserts++;
                }
            }

            db.setTransactionSuccessful();

            // Notification is sent once for the whole batch rather than per row, and only when at
            // least one row went in.
            if (inserts > 0 && getContext() != null) {
                for (Uri notificationUri : notificationUris) {
                    getContext()
                            .getContentResolver()
                            .notifyChange(notificationUri, null, false);
                }
            }
        } catch (SQLiteException e) {
            logger.warning("Failed to insert [uri: " + uri + "][valuesArray: " + Arrays.toString(valuesArray) + "]");
            return 0;
        } finally {
            db.endTransaction();
        }

        // Reached only on the path without an exception; the count excludes rows whose insert
        // returned -1.
        return inserts;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Selection and arguments are logged as given before the URI is matched.
        logger.verbose("delete from uri: " + uri + ", where: " + selection + ", args: " + Arrays.toString(selectionArgs));

        int deleted;

        final int uriType = URI_MATCHER.match(uri);

        final SelectionBuilder selectionBuilder = new SelectionBuilder();

        final List<Uri> notificationUris = new ArrayList<>();

        // Delete handles every registered code, including FILES_AND_FOLDERS and ALL_AUTH_TOKENS,
        // which other methods reject.
        switch (uriType) {
            // Deleting through the combined URI notifies the parent and both child URIs, since
            // rows of either content type may be removed.
            case FILES_AND_FOLDERS:
                selectionBuilder.table("content");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(AccountContentContract.CONTENT_URI);
                notificationUris.add(AccountContentContract.Folders.CONTENT_URI);
                notificationUris.add(AccountContentContract.Files.CONTENT_URI);
                break;

            // Falls into FOLDERS after the key condition, so only a folder row with that key is
            // deleted; a file with the same content_key stays.
            case FOLDER_KEY:
                selectionBuilder.where("content_key = ?", uri.getLastPathSegment());

            case FOLDERS:
                selectionBuilder.table("content");
                selectionBuilder.where("content_type = ?", "folder");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(AccountContentContract.Folders.CONTENT_URI);
                notificationUris.add(AccountContentContract.CONTENT_URI);
                break;

            // Falls into FILES the same way, so a folder sharing the key is untouched.
            case FILE_KEY:
                selectionBuilder.where("content_key = ?", uri.getLastPathSegment());

            case FILES:
                selectionBuilder.table("content");
                selectionBuilder.where("content_type = ?", "file");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(AccountContentContract.Files.CONTENT_URI);
                notificationUris.add(AccountContentContract.CONTENT_URI);
                break;

            case ALL_UPLOADS:
                selectionBuilder.table("uploads");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(UploadContract.CONTENT_URI);
                break;

            // The numeric ID narrows the delete to one row, and only if that row's upload_type is
            // 'web'.
            case WEB_UPLOADS_ID:
                selectionBuilder.where("_id = ?", uri.getLastPathSegment());

            case WEB_UPLOADS:
                selectionBuilder.table("uploads");
                selectionBuilder.where("upload_type = ?", "web");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(UploadContract.WebUploads.CONTENT_URI);
                notificationUris.add(UploadContract.CONTENT_URI);
                break;

            case FILE_UPLOADS_ID:
                selectionBuilder.where("_id = ?", uri.getLastPathSegment());

            case FILE_UPLOADS:
                selectionBuilder.table("uploads");
                selectionBuilder.where("upload_type = ?", "file");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(UploadContract.FileUploads.CONTENT_URI);
                notificationUris.add(UploadContract.CONTENT_URI);
                break;

            case AUTO_UPLOADS_ID:
                selectionBuilder.where("_id = ?", uri.getLastPathSegment());

            case AUTO_UPLOADS:
                selectionBuilder.table("uploads");
                selectionBuilder.where("upload_type = ?", "auto");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(UploadContract.AutoUploads.CONTENT_URI);
                notificationUris.add(UploadContract.CONTENT_URI);
                break;

            case ERROR_REPORTS:
                selectionBuilder.table("error_reports");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(ErrorReportContract.CONTENT_URI);
                break;

            case ANALYTICS:
                selectionBuilder.table("analytics");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(AnalyticsContract.CONTENT_URI);
                break;

            // Notification order here is parent then child, the reverse of insert; both are still
            // sent.
            case ANALYTICS_EVENTS:
                selectionBuilder.table("analytics");
                selectionBuilder.where(selection, selectionArgs);
                selectionBuilder.where(
                        "type = ?",
                        String.valueOf(100));
                notificationUris.add(AnalyticsContract.CONTENT_URI);
                notificationUris.add(AnalyticsContract.Events.CONTENT_URI);
                break;

            case ANALYTICS_TIMINGS:
                selectionBuilder.table("analytics");
                selectionBuilder.where(selection, selectionArgs);
                selectionBuilder.where(
                        "type = ?",
                        String.valueOf(200));
                notificationUris.add(AnalyticsContract.CONTENT_URI);
                notificationUris.add(AnalyticsContract.Timings.CONTENT_URI);
                break;

            // Deletes from auth with only the caller's selection, across both auth_type values,
            // and notifies both token URIs since either kind may be removed.
            case ALL_AUTH_TOKENS:
                selectionBuilder.table("auth");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(AuthContract.SessionToken.CONTENT_URI);
                notificationUris.add(AuthContract.ActionToken.CONTENT_URI);
                break;

            case SESSION_TOKENS:
                selectionBuilder.table("auth");
                selectionBuilder.where(selection, selectionArgs);
                selectionBuilder.where(
                        "auth_type = ?",
                        String.valueOf(AuthContract.AUTH_TYPE_SESSION_TOKEN));
                notificationUris.add(AuthContract.SessionToken.CONTENT_URI);
                break;

            case ACTION_TOKENS:
                selectionBuilder.table("auth");
                selectionBuilder.where(selection, selectionArgs);
                selectionBuilder.where(
                        "auth_type = ?",
                        String.valueOf(AuthContract.AUTH_TYPE_ACTION_TOKEN));
                notificationUris.add(AuthContract.ActionToken.CONTENT_URI);
                break;

            default:
                throw new IllegalArgumentException("cannot delete from uri " + uri);
        }

        final SQLiteDatabase db = mAccountDatabase.getWritableDatabase();

        try {
            selectionBuilder.withDebugging();
            // The delete runs in a transaction committed by endTransaction in the finally block
            // once setTransactionSuccessful is reached.
            db.beginTransaction();

            deleted = selectionBuilder.delete(db);

            db.setTransactionSuccessful();

            // Observers are notified only when at least one row was deleted; deleting an auto
            // upload by an ID that does not exist returns 0 and sends nothing.
            if (deleted != 0 && getContext() != null) {
                for (Uri notificationUri : notificationUris) {
                    getContext()
                            .getContentResolver()
                            .notifyChange(notificationUri, null, false);
                }
            }
        } catch (SQLiteException e) {
            logger.warning("Failed to delete [uri: " + uri + "][selection: " + selection +
                    "][selectionArgs: " + Arrays.toString(selectionArgs) + "]");
            // On SQLiteException 0 is returned, the same value as deleting nothing, so the count
            // alone does not separate the two.
            return 0;
        } finally {
            db.endTransaction();
        }

        return deleted;
    }

    @Override
    public int update(@NonNull Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        // Values are masked for token URIs; selection and arguments are logged as given.
        logger.verbose("update to uri: " + uri +
                ", values: " + loggableValues(uri, values) +
                ", where: " + selection +
                ", args: " + Arrays.toString(selectionArgs));

        int updated;

        final int uriType = URI_MATCHER.match(uri);

        final SelectionBuilder selectionBuilder = new SelectionBuilder();

        final List<Uri> notificationUris = new ArrayList<>();

        // FILES_AND_FOLDERS, ALL_UPLOADS and ALL_AUTH_TOKENS have no case here and reach the
        // default throw, as do unmatched URIs.
        switch (uriType) {
            // Falls into FILES: an update at a file key URI changes only the file row with that
            // content_key that also passes the caller's selection.
            case FILE_KEY:
                selectionBuilder.where("content_key = ?", uri.getLastPathSegment());

            case FILES:
                selectionBuilder.table("content");
                selectionBuilder.where("content_type = ?", "file");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(AccountContentContract.Files.CONTENT_URI);
                notificationUris.add(AccountContentContract.CONTENT_URI);
                break;

            // Falls into FOLDERS the same way, so the update touches only the folder row with that
            // key.
            case FOLDER_KEY:
                selectionBuilder.where("content_key = ?", uri.getLastPathSegment());

            case FOLDERS:
                selectionBuilder.table("content");
                selectionBuilder.where("content_type = ?", "folder");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(AccountContentContract.Folders.CONTENT_URI);
                notificationUris.add(AccountContentContract.CONTENT_URI);
                break;

            case WEB_UPLOADS_ID:
                selectionBuilder.where("_id = ?", uri.getLastPathSegment());

            case WEB_UPLOADS:
                selectionBuilder.table("uploads");
                selectionBuilder.where("upload_type = ?", "web");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(UploadContract.WebUploads.CONTENT_URI);
                notificationUris.add(UploadContract.CONTENT_URI);
                break;

            case FILE_UPLOADS_ID:
                selectionBuilder.where("_id = ?", uri.getLastPathSegment());

            case FILE_UPLOADS:
                selectionBuilder.table("uploads");
                selectionBuilder.where("upload_type = ?", "file");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(UploadContract.FileUploads.CONTENT_URI);
                notificationUris.add(UploadContract.CONTENT_URI);
                break;

            case AUTO_UPLOADS_ID:
                selectionBuilder.where("_id = ?", uri.getLastPathSegment());

            case AUTO_UPLOADS:
                selectionBuilder.table("uploads");
                selectionBuilder.where("upload_type = ?", "auto");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(UploadContract.AutoUploads.CONTENT_URI);
                notificationUris.add(UploadContract.CONTENT_URI);
                break;

            case ERROR_REPORTS:
                selectionBuilder.table("error_reports");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(ErrorReportContract.CONTENT_URI);
                break;

            case ANALYTICS:
                selectionBuilder.table("analytics");
                selectionBuilder.where(selection, selectionArgs);
                notificationUris.add(AnalyticsContract.CONTENT_URI);
                break;

            // Events and timings updates notify only the parent analytics URI; insert and delete
            // also notify the child URI.
            case ANALYTICS_EVENTS:
                selectionBuilder.table("analytics");
                selectionBuilder.where(selection, selectionArgs);
                selectionBuilder.where(
                        "type = ?",
                        String.valueOf(100));
                notificationUris.add(AnalyticsContract.CONTENT_URI);
                break;

            case ANALYTICS_TIMINGS:
                selectionBuilder.table("analytics");
                selectionBuilder.where(selection, selectionArgs);
                selectionBuilder.where(
                        "type = ?",
                        String.valueOf(200));
                notificationUris.add(AnalyticsContract.CONTENT_URI);
                break;

            case SESSION_TOKENS:
                selectionBuilder.table("auth");
                selectionBuilder.where(selection, selectionArgs);
                selectionBuilder.where(
                        "auth_type = ?",
                        String.valueOf(AuthContract.AUTH_TYPE_SESSION_TOKEN));
                notificationUris.add(AuthContract.SessionToken.CONTENT_URI);
                break;

            case ACTION_TOKENS:
                selectionBuilder.table("auth");
                selectionBuilder.where(selection, selectionArgs);
                selectionBuilder.where(
                        "auth_type = ?",
                        String.valueOf(AuthContract.AUTH_TYPE_ACTION_TOKEN));
                notificationUris.add(AuthContract.ActionToken.CONTENT_URI);
                break;

            default:
                throw new IllegalArgumentException("cannot update on uri " + uri);
        }

        final SQLiteDatabase db = mAccountDatabase.getWritableDatabase();

        try {
            db.beginTransaction();
            // Applies values to every row matching the collected conditions and returns how many
            // rows changed.
            updated = selectionBuilder.update(db, values);
            db.setTransactionSuccessful();

            // No notification when nothing changed or when there is no context.
            if (updated != 0 && getContext() != null) {
                for (Uri notificationUri : notificationUris) {
                    getContext()
                            .getContentResolver()
                            .notifyChange(notificationUri, null, false);
                }
            }
        } catch (SQLiteException e) {
            logger.warning("Failed to update [uri: " + uri +
                    "][values: " + loggableValues(uri, values) +
                    "][selection: " + selection +
                    "][selectionArgs: " + Arrays.toString(selectionArgs) + "]")
            ;
            // Same convention as delete: 0 on SQLiteException, after endTransaction rolls back any
            // uncommitted change.
            return 0;
        } finally {
            db.endTransaction();
        }

        // Reached only when no SQLiteException was thrown; the count comes straight from the
        // builder.
        return updated;
    }
}
