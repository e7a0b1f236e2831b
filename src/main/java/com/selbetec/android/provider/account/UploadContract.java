/*
 * Lays out the upload tables of the account provider: one base uri with file, web and auto
 * sub-uris, and column interfaces that grow by extension. Everything builds on the common set;
 * file upload columns extend it, auto upload columns extend the file ones, and web uploads extend
 * the common set on their own. Because of that chain, an auto upload offers every file upload
 * getter.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.net.Uri;

/**
 * File, web and auto uploads, all rows of the "uploads" table told apart by upload_type ("file",
 * "web" or "auto").
 */
public final class UploadContract {
    /**
     * The sub-uris below append file, web or auto to this path.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.selbetec.android.provider.account/uploads");

    private UploadContract() {}

    /**
     * Columns of every upload: _id, upload_key, quick_key, filename, created, status_code,
     * status, size, percentage, folder_key, upload_status, api_error, api_error_message,
     * upload_type, executor, thumbnail.
     */
    public interface CommonUploadColumns {
        long getId();

        /**
         * The only setter all uploads share, so the id can be filled in on an object that already
         * exists.
         */
        void setId(long id);

        String getUploadKey();

        String getQuickKey();

        String getFileName();

        String getCreated();

        int getStatusCode();

        String getStatusDescription();

        long getSize();

        int getPercentage();

        String getFolderKey();

        int getUploadStatus();

        int getApiError();

        String getApiErrorMessage();

        /**
         * Holds "file", "web" or "auto"; FileUploadHelper.deleteUpload picks the auto table only
         * when this is "auto".
         */
        String getUploadType();

        int getExecutor();

        byte[] getThumbnail();

        ContentValues getContentValues();
    }

    /**
     * Adds sha256_hash, mediafire_path, path_to_file_on_disk, action_on_in_account, result_code,
     * file_error_code.
     */
    public static final class FileUploads {
        public static final Uri CONTENT_URI = UploadContract.CONTENT_URI.buildUpon()
                .appendPath("file")
                .build();

        private FileUploads() {}

        public interface Columns extends CommonUploadColumns {
            String getSha256Hash();

            String getMediaFirePath();

            String getPathToFileOnDisk();

            /**
             * Filled from FileUploadHelper's actionOnInAccount for every upload it builds.
             */
            int getActionOnInAccount();

            int getResultCode();

            int getFileErrorCode();
        }
    }

    /**
     * Adds active, error_status, url, eta, created_utc.
     */
    public static final class WebUploads {
        public static final Uri CONTENT_URI = UploadContract.CONTENT_URI.buildUpon()
                .appendPath("web")
                .build();

        private WebUploads() {}

        public interface Columns extends CommonUploadColumns {
            /**
             * Returns a String while setActive takes a boolean; how one maps to the other is left
             * to the implementing class.
             */
            String getActive();

            void setActive(boolean isActive);

            int getErrorStatus();

            void setErrorStatus(int errorStatus);

            void clearErrorStatus();

            String getUrl();

            String getEta();

            void setEta(String eta);

            String getCreatedUtc();

            void setCreatedUtc(String createdUtc);
        }
    }

    /**
     * The file upload columns plus date_added, date_modified and media_type (0 image, 10 video).
     */
    public static final class AutoUploads {
        public static final Uri CONTENT_URI = UploadContract.CONTENT_URI.buildUpon()
                .appendPath("auto")
                .build();

        private AutoUploads() {}

        /**
         * Extends the file upload columns, so every file upload getter also works on an auto
         * upload.
         */
        public interface Columns extends FileUploads.Columns {
            long getDateAdded();

            long getDateModified();

            /**
             * Either 0 or 10, the values MediaStoreType.getMediaType gives for images and video.
             */
            int getMediaType();
        }
    }
}
