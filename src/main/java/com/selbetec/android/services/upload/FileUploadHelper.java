/*
 * Sits between callers holding a uri or a media store item and the uploads tables. queueUri turns
 * a file or content uri into a readable file, copying content into cache/uploads when no readable
 * path is given, then builds a FileUpload and inserts it. createAutoUpload only builds an
 * AutoUpload and leaves inserting to the caller. retryUpload and deleteUpload change existing
 * rows, and deleteCopy, used by queueUri and deleteUpload, removes a file only when it lies
 * directly in the copy directory.
 */
package com.selbetec.android.services.upload;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.provider.mediastore.AndroidMediaStoreItem;
import com.selbetec.android.utils.CursorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds file and auto uploads from files on the device and queues, retries and removes their
 * rows. Content that is not a readable file is copied into the cache first, so the upload always
 * reads a plain file; the copy is deleted once uploaded or removed.
 */
public class FileUploadHelper {
    private static final String TAG = FileUploadHelper.class.getSimpleName();
    /**
     * Name of the cache subdirectory that holds copies; deleteCopy recognises a copy by this
     * parent directory alone.
     */
    private static final String COPY_DIRECTORY = "uploads";

    private final AppLogger logger = new AppLogger(TAG);
    private final Context context;
    /**
     * Copied into every upload this helper builds, whether file or auto.
     */
    private final int actionOnInAccount;

    public FileUploadHelper(Context context) {
        // With 0, every upload adds another copy when the account already holds the file.
        this(context, 0);
    }

    /**
     * @param actionOnInAccount what to do when the account already holds the file: 0 adds another
     *                          copy, 100 adds one only outside the target folder, others skip it
     */
    public FileUploadHelper(Context context, int actionOnInAccount) {
        // Keeping only the application context means the helper does not hold on to an Activity
        // passed in.
        this.context = context.getApplicationContext();
        this.actionOnInAccount = actionOnInAccount;
    }

    /**
     * Null when the media item is not a readable file.
     */
    public AutoUpload createAutoUpload(AndroidMediaStoreItem item, int mediaType) {
        // Without a _data path there is nothing on disk to read.
        if (item.getData() == null) {
            return null;
        }
        File file = new File(item.getData());
        // Directories, missing files and unreadable files all give null, so callers must check the
        // result.
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        AutoUpload.Builder builder = new AutoUpload.Builder(mediaType);
        builder.setDateAdded(item.getDateAdded());
        builder.setDateModified(item.getDateModified());
        builder.setPathToFileOnDisk(file.getAbsolutePath());
        builder.setMediaFirePath(UploadService.AUTO_UPLOAD_PATH);
        builder.setActionOnInAccount(actionOnInAccount);
        // TextUtils.isEmpty covers both null and "", so an item with no display name and the path
        // .../IMG_1.jpg is named IMG_1.jpg.
        builder.setFileName(TextUtils.isEmpty(item.getDisplayName()) ? file.getName() : item.getDisplayName());
        // The size is read now; if the file changes afterwards, the row keeps this size.
        builder.setSize(file.length());
        builder.setCreated(now());
        return builder.build();
    }

    /**
     * Queues the file or content behind uri into the given folder. False when it can't be read or
     * the row is not inserted.
     */
    boolean queueUri(Uri uri, String folderKey, String mediaFirePath) {
        File file = null;
        String fileName = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            file = new File(uri.getPath());
            fileName = file.getName();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // A null projection asks for every column, since both the display name and _data
                // are wanted and either may be absent.
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int nameCol = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int dataCol = cursor.getColumnIndex("_data");
                    fileName = nameCol == -1 ? null : cursor.getString(nameCol);
                    String data = dataCol == -1 ? null : cursor.getString(dataCol);
                    // The _data path is used only if it can be read; otherwise the content is
                    // copied below.
                    if (data != null && new File(data).canRead()) {
                        file = new File(data);
                    }
                }
            } catch (RuntimeException e) {
                // Providers may throw here, for example a SecurityException; the failure is only
                // logged and the uri is still copied through its stream below.
                logger.verbose("no details for " + uri + ": " + e);
            } finally {
                CursorUtil.closeCursor(cursor);
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = uri.getLastPathSegment();
            }
            if (file == null) {
                // A failed copy returns null, which the check below turns into false.
                file = copy(uri);
            }
        }
        // Also catches uris whose scheme is neither file nor content, since file stays null for
        // them.
        if (file == null || !file.isFile() || !file.canRead()) {
            logger.warning("cannot read " + uri);
            return false;
        }

        FileUpload.Builder builder = new FileUpload.Builder();
        builder.setPathToFileOnDisk(file.getAbsolutePath());
        builder.setMediaFirePath(mediaFirePath);
        builder.setActionOnInAccount(actionOnInAccount);
        builder.setFileName(fileName);
        builder.setSize(file.length());
        builder.setFolderKey(folderKey);
        builder.setCreated(now());
        FileUpload upload = builder.build();

        Uri row = context.getContentResolver().insert(UploadContract.FileUploads.CONTENT_URI, upload.getContentValues());
        // A null row means the insert failed; any copy made above is deleted so it does not linger
        // in the cache.
        if (row == null) {
            deleteCopy(upload);
            return false;
        }
        return true;
    }

    /**
     * Puts the row back in the queue. contentUri is the table the upload lives in.
     */
    public void retryUpload(Uri contentUri, FileUpload upload) {
        ContentValues values = new ContentValues();
        // Sets upload_status back to 100 and clears the error code, message and progress on the
        // row matched by _id. Nothing else on the row changes, and an id with no row updates
        // nothing.
        values.put("upload_status", 100);
        values.put("api_error", 0);
        values.putNull("api_error_message");
        values.put("percentage", 0);
        context.getContentResolver().update(contentUri, values, "_id = ?",
                new String[]{String.valueOf(upload.getId())});
    }

    public void deleteUpload(FileUpload upload) {
        // Only "auto" selects the auto table; any other type is deleted from the file uploads
        // table.
        Uri contentUri = "auto".equals(upload.getUploadType())
                ? UploadContract.AutoUploads.CONTENT_URI : UploadContract.FileUploads.CONTENT_URI;
        context.getContentResolver().delete(contentUri, "_id = ?",
                new String[]{String.valueOf(upload.getId())});
        // Runs after the row delete whether or not a row matched, so a cached copy is removed
        // either way.
        deleteCopy(upload);
    }

    /**
     * Deletes the file behind the upload only when it is a copy this helper made.
     */
    public void deleteCopy(FileUpload upload) {
        if (upload.getPathToFileOnDisk() != null) {
            File file = new File(upload.getPathToFileOnDisk());
            // File.equals compares paths, so only a file whose parent is exactly cache/uploads is
            // deleted: cache/uploads/upload123.tmp is removed, /sdcard/a.txt is not. A failed
            // delete is only logged.
            if (getCopyDirectory().equals(file.getParentFile()) && !file.delete()) {
                logger.warning("could not delete " + file);
            }
        }
    }

    private File getCopyDirectory() {
        return new File(context.getCacheDir(), COPY_DIRECTORY);
    }

    private File copy(Uri uri) {
        File directory = getCopyDirectory();
        File file = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A null stream, or a directory that cannot be made, gives null before any file is
            // created.
            if (in == null || (!directory.isDirectory() && !directory.mkdirs())) {
                return null;
            }
            // createTempFile gives a unique name such as upload123.tmp, so copies never clash;
            // with a null suffix it uses .tmp.
            file = File.createTempFile("upload", null, directory);
            out = new FileOutputStream(file);
            // Reads 64 KiB at a time; read returns -1 only at the end of the stream.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            logger.warning("could not copy " + uri + ": " + e);
            // Deletes the partial copy so a failed copy leaves nothing behind in the directory.
            if (file != null && !file.delete()) {
                logger.warning("could not delete " + file);
            }
            return null;
        } finally {
            // finally runs before the file is returned, so both streams are closed on every path.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // A failing close is ignored, since the stream is not used again.
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with it
            }
        }
    }

    private static String now() {
        // Locale.US keeps the digits ASCII on every device, and the time is in the device's
        // default time zone. A new formatter is made on each call because SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
