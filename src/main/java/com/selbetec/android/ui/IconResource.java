package com.selbetec.android.ui;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.selbetec.android.R;
import com.selbetec.android.api_responses.data_models.SearchResultModel;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountFolder;

/**
 * This static class is used to get a resource id of an icon based on the name of the file it represents.
 */
public class IconResource {
    /**
     * Splits only at the last dot, because the lookahead needs one or more non-dot characters up
     * to the end. "a.tar.gz" gives ["a.tar", "gz"], ".bashrc" gives ["", "bashrc"], and "name" or
     * "name." stay whole. Text after the last dot counts even if it holds a slash.
     */
    private static final String REGEX_EXTENSION = "\\.(?=[^\\.]+$)";

    private static final String SEARCH_RESULT_TYPE_FILE = "file";
    private static final String SEARCH_RESULT_TYPE_FOLDER = "folder";

    private static final String DROPBOX_ENABLED = "yes";
    private static final String CAMERA_FOLDER = "Camera";
    private static final String UPLOADS_FOLDER = "Uploads";

    /**
     * Sentinel for "no match yet". Each fallback step below runs only while the id still equals
     * this, and public methods swap it for ic_file_other before returning.
     */
    private static final int UNKNOWN_RESOURCE_ID = -1;

    private IconResource() {
        //static class, prevent instantiation
    }

    /**
     * Checks if there is a resource icon for the extension in a url.
     * If not it will return a generic file icon
     *
     * @param url the url from which to extract an extension
     * @return a resource id representing an icon
     */
    public static int getResourceFromUrl(String url) {
        // A URL with no extension gives an extension with no table match, so the generic icon is
        // used.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        int resourceId = getResourceFromExtension(extension);

        if (resourceId == UNKNOWN_RESOURCE_ID) {
            resourceId = R.drawable.ic_file_other;
        }

        return resourceId;
    }

    /**
     * Checks if there is a resource icon for the extension in a filename.
     * If not it will return a generic file icon
     *
     * @param path a string containing a file path
     * @return a resource id representing an icon
     */
    public static int getResourceFromPath(String path) {
        int resourceId = UNKNOWN_RESOURCE_ID;
        // A null path throws here. Because of the regex the split gives one or two parts, never
        // more.
        String[] parts = path.split(REGEX_EXTENSION);

        if (parts.length == 2) {
            resourceId = getResourceFromExtension(parts[1]);
        }

        if (resourceId == UNKNOWN_RESOURCE_ID) {
            resourceId = R.drawable.ic_file_other;
        }

        return resourceId;
    }

    /**
     * Checks if there is a resource icon for the extension
     *
     * @param extension the extension it searches
     * @return a resource id representing an icon
     */
    private static int getResourceFromExtension(String extension) {
        int resourceId = UNKNOWN_RESOURCE_ID;
        if (extension == null) {
            return resourceId;
        }

        // The explicit Extension table is checked before Android's MIME map. Then "zip", whose
        // MIME type starts with "application", gets ic_file_archive instead of the generic icon.
        resourceId = Extension.getResourceIdForExtension(extension, UNKNOWN_RESOURCE_ID);
        if (resourceId == UNKNOWN_RESOURCE_ID) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            resourceId = MimeType.getResourceIdForMimeType(mimeType, UNKNOWN_RESOURCE_ID);
        }
        return resourceId;
    }

    /**
     * Checks if there is a resource icon for the extension
     * If not it will return a generic file icon
     *
     * @param file the file that it will use to figure out its resource icon
     * @return a resource id representing an icon
     */
    @SuppressWarnings("ConstantConditions")
    public static int getResourceFromFile(AccountFile file) {
        // Order: name extension, then the server file type, then the stored MIME type, then the
        // generic icon. "app.apk" with file type "application" shows ic_file_android, not
        // ic_file_application. Only the Extension table is used for the name; Android's MIME map
        // is not consulted here.
        int resourceId = UNKNOWN_RESOURCE_ID;

        if (file.getContentName() != null) {
            String[] parts = file.getContentName().split(REGEX_EXTENSION);
            if (parts.length == 2) {
                resourceId = Extension.getResourceIdForExtension(parts[1], UNKNOWN_RESOURCE_ID);
            }
        }

        if (resourceId == UNKNOWN_RESOURCE_ID) {
            resourceId = FileType.getResourceIdForFileType(file.getFileType(), UNKNOWN_RESOURCE_ID);
        }

        if (resourceId == UNKNOWN_RESOURCE_ID && !TextUtils.isEmpty(file.getMimeType())) {
            resourceId = MimeType.getResourceIdForMimeType(file.getMimeType(), UNKNOWN_RESOURCE_ID);
        }

        if (resourceId == UNKNOWN_RESOURCE_ID) {
            resourceId = R.drawable.ic_file_other;
        }

        return resourceId;
    }

    /**
     * Gets the resourceId based on a folder.
     * 
     * @param folder
     * @return a resourceId
     */
    public static int getResourceForFolder(AccountFolder folder) {
        // these special folders only occur 
        // at the root level
        if (folder.getParentFolderKey() == null) {
            // Special icons apply only to root folders, that is, a null parent key. Exact,
            // case-sensitive names are checked before the drop flag, so a root "Camera" folder
            // keeps the camera icon even with the flag on.
            if (CAMERA_FOLDER.equals(folder.getContentName())) {
                return R.drawable.ic_folder_camera;
            } else if (UPLOADS_FOLDER.equals(folder.getContentName())) {
                return R.drawable.ic_folder_uploads;
            } else if (DROPBOX_ENABLED.equals(folder.getDropboxEnabled())) {
                return R.drawable.ic_folder_filedrop;
            }
        }
        
        // if it doesn't match a special folder just return the generic folder icon
        return R.drawable.ic_folder;
    }

    /**
     * Get an icon resource from a SearchResultModel
     *
     * @param model
     * @return an icon resource
     */
    public static int getResourceForSearchResult(SearchResultModel model) {
        int resourceId;
        // Any type other than exactly "file", including null, is built and iconified as a folder.
        if (SEARCH_RESULT_TYPE_FILE.equals(model.getType())) {
            AccountFile accountFile = AccountFile.createFromModel(model);
            resourceId = getResourceFromFile(accountFile);
        } else {
            AccountFolder accountFolder = AccountFolder.createFromModel(model);
            resourceId = getResourceForFolder(accountFolder);
        }

        return resourceId;
    }

    /**
     * Enum holding MimeType data:
     * base mime type (e.g. image), and the associated icon resource
     */
    public static enum MimeType {
        /**
         * Matched by prefix in declaration order, so the first base name that prefixes the MIME
         * type wins. "image/png" gives IMAGE and "application/pdf" gives the generic icon. A new
         * base name that is a prefix of an existing one would shadow the entries declared after
         * it.
         */
        X_WORLD("x-world", R.drawable.ic_file_other),
        I_WORLD("i-world", R.drawable.ic_file_other),
        APPLICATION("application", R.drawable.ic_file_other),
        MODEL("model", R.drawable.ic_file_other),
        MESSAGE("message", R.drawable.ic_file_other),
        MULTIPART("multipart", R.drawable.ic_file_archive),
        TEXT("text", R.drawable.ic_file_txt),
        AUDIO("audio", R.drawable.ic_file_audio),
        MUSIC("music", R.drawable.ic_file_audio),
        X_MUSIC("x-music", R.drawable.ic_file_audio), // same as the music icon
        VIDEO("video", R.drawable.ic_file_video),
        IMAGE("image", R.drawable.ic_file_image);

        private final String baseName;
        private final int resId;

        MimeType(String baseName, int resId) {
            this.baseName = baseName;
            this.resId = resId;
        }

        /**
         * Checks if the mimeType starts with any of the enums base names.
         * Returns the resource id associated with the found enum or fallbackId if not found.
         *
         * @param mimeType the mimeType to get the matching icon for
         * @param fallbackId the icon to use if no match is found
         * @return fallbackId or the icon for the found match
         */
        public static int getResourceIdForMimeType(String mimeType, int fallbackId) {
            if (TextUtils.isEmpty(mimeType)) {
                return fallbackId;
            }

            for (MimeType m : MimeType.values()) {
                // Case-sensitive prefix test. The part after the slash is never examined.
                if (mimeType.startsWith(m.baseName)) {
                    return m.resId;
                }
            }
            return fallbackId;
        }
    }

    /**
     * Enum holding FileType data:
     * fileType e.g. image, and its associated icon resource
     */
    public static enum FileType{
        /**
         * Values are compared whole and case-sensitively against the file type string, so "Image"
         * matches nothing.
         */
        APPLICATION("application", R.drawable.ic_file_application),
        ARCHIVE("archive", R.drawable.ic_file_archive),
        AUDIO("audio", R.drawable.ic_file_audio),
        DEVELOPMENT("development", R.drawable.ic_file_development),
        DATA("data", R.drawable.ic_file_other),
        DOCUMENT("document", R.drawable.ic_file_document),
        IMAGE("image", R.drawable.ic_file_image),
        PRESENTATION("presentation", R.drawable.ic_file_presentation),
        SPREADSHEET("spreadsheet", R.drawable.ic_file_spreadsheet),
        VIDEO("video", R.drawable.ic_file_video),
        OTHER("other", R.drawable.ic_file_other);

        private String fileType;
        private int imageResourceId;

        FileType(String filetype, int imageResourceId) {
            this.fileType = filetype;
            this.imageResourceId = imageResourceId;
        }

        /**
         * @return return the String value of this enum
         */
        public String getFileType()
        {
            return fileType;
        }

        /**
         * @return get the resourceId of this enum
         */
        public int getResId()
        {
            return imageResourceId;
        }

        /**
         * Get the resId that corresponds with the given enum value.
         * If no matching enum is found or fileType is empty, return fallbackId.
         *
         * @param fileType the fileType to get the matching icon for
         * @param fallbackId the icon to use if no match is found
         * @return the icon for the enum whose getFileType() matches fileType
         */
        public static int getResourceIdForFileType(String fileType, int fallbackId) {
            if (TextUtils.isEmpty(fileType)) {
                return fallbackId;
            }

            for (FileType f : FileType.values()) {
                if (f.getFileType().equals(fileType)) {
                    return f.getResId();
                }
            }

            return fallbackId;
        }
    }

    /**
     * enum holding Extension data:
     * Extension string e.g. "apk", and associated icon resource
     */
    public static enum Extension{
        /**
         * Extensions are lower case without the leading dot, and matching is exact. "ZIP" or
         * ".zip" do not match here.
         */
        APK("apk", R.drawable.ic_file_android),
        CSS("css", R.drawable.ic_file_css),
        EPUB("epub", R.drawable.ic_file_epub),
        SWF("swf", R.drawable.ic_file_flash),
        F4V("f4v", R.drawable.ic_file_flash),
        FLV("flv", R.drawable.ic_file_flash),
        ISO("iso", R.drawable.ic_file_iso),
        JS("js", R.drawable.ic_file_js),
        PSD("psd", R.drawable.ic_file_photoshop),
        PHP("php", R.drawable.ic_file_php),
        TTF("ttf", R.drawable.ic_file_ttf),
        TXT("txt", R.drawable.ic_file_txt),
        ZIP("zip", R.drawable.ic_file_archive),
        SVG("svg", R.drawable.ic_file_vector);

        private final String extension;
        private final int resId;

        Extension(String extension, int resourceId){
            this.extension = extension;
            resId = resourceId;
        }

        public String getExtension(){
            return extension;
        }

        public int getResId() {
            return resId;
        }

        /**
         * Checks if fileExtension is an exact match for any of the enums and returns the resource
         * id associated with the found enum or fallbackId if not found.
         *
         * @param fileExtension the file extension being searched for
         * @param fallbackId A resource id to return if not found
         * @return fallbackId or the icon for the enum whose getExtension() matches fileExtension
         */
        public static int getResourceIdForExtension(String fileExtension, int fallbackId){
            if (TextUtils.isEmpty(fileExtension)) {
                return fallbackId;
            }

            for (Extension e : Extension.values()) {
                if (e.getExtension().equals(fileExtension)) {
                    return e.getResId();
                }
            }

            return fallbackId;
        }
    }
}
