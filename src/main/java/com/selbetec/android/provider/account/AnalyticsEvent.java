/*
 * Defines analytics events as category/action/label triples with a numeric value, plus a fixed
 * catalogue of shared static instances that callers report instead of building new ones. An event
 * can be created from the three strings, read back from a database Cursor row, or rebuilt from a
 * Parcel. Each path passes the common fields to the AnalyticsItem superclass and handles only the
 * action here. getContentValues and writeToParcel likewise let the superclass go first and then
 * append the action, so the write order in writeToParcel must match the read order in the Parcel
 * constructor.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class AnalyticsEvent extends AnalyticsItem implements AnalyticsContract.Events.Columns, Parcelable {

    /**
     * The action is the one field this class adds to what the superclass stores; it is final, and
     * it is null when the event was loaded from a Cursor that has no action column.
     */
    private final String action;

    /**
     * Each catalogue constant uses the three-argument constructor, so its value is 1. The
     * instances are created once when the class loads and are shared by every caller, so two
     * reports of the same event pass the same object. The first string groups related events, the
     * second names the action and the third tells variants apart, for example success versus
     * failure.
     */
    public static final AnalyticsEvent EMAIL_LOGIN_SUCCESS = new AnalyticsEvent("Start Up", "Email Login", "Success");
    public static final AnalyticsEvent EMAIL_LOGIN_FAILURE = new AnalyticsEvent("Start Up", "Email Login", "Failure");
    public static final AnalyticsEvent FACEBOOK_LOGIN_SUCCESS = new AnalyticsEvent("Start Up", "Facebook Login", "Success");
    public static final AnalyticsEvent FACEBOOK_LOGIN_FAILURE = new AnalyticsEvent("Start Up", "Facebook Login", "Failure");
    public static final AnalyticsEvent SIGNUP_SUCCESS = new AnalyticsEvent("Start Up", "Signup", "Success");
    public static final AnalyticsEvent SIGNUP_FAILURE = new AnalyticsEvent("Start Up", "Signup", "Failure");
    public static final AnalyticsEvent ONBOARDING_AUTO_UPLOAD_ENABLED = new AnalyticsEvent("Start Up", "Onboard", "Auto Upload Enabled");
    public static final AnalyticsEvent ONBOARDING_AUTO_UPLOAD_SKIPPED = new AnalyticsEvent("Start Up", "Onboard", "Auto Upload Skipped");
    public static final AnalyticsEvent CAMERA_ROLL_FIRST_RUN_ASSET_COUNT = new AnalyticsEvent("Start Up", "Camera Roll", "Asset Count");

    /**
     * Attempt, Success and Failure share the category and the action and differ only in the label,
     * so the outcomes of one action are split by label alone.
     */
    public static final AnalyticsEvent AUDIO_CONSUMED_ATTEMPT = new AnalyticsEvent("Media Consumption", "Audio Consumed", "Attempt");
    public static final AnalyticsEvent AUDIO_CONSUMED_SUCCESS = new AnalyticsEvent("Media Consumption", "Audio Consumed", "Success");
    public static final AnalyticsEvent AUDIO_CONSUMED_FAILURE = new AnalyticsEvent("Media Consumption", "Audio Consumed", "Failure");
    public static final AnalyticsEvent VIDEO_CONSUMED_ATTEMPT = new AnalyticsEvent("Media Consumption", "Video Consumed", "Attempt");
    public static final AnalyticsEvent VIDEO_CONSUMED_SUCCESS = new AnalyticsEvent("Media Consumption", "Video Consumed", "Success");
    public static final AnalyticsEvent VIDEO_CONSUMED_FAILURE = new AnalyticsEvent("Media Consumption", "Video Consumed", "Failure");
    public static final AnalyticsEvent IMAGE_CONSUMED_FROM_MY_FILES = new AnalyticsEvent("Media Consumption", "Image Consumed", "From MyFiles");
    public static final AnalyticsEvent IMAGE_CONSUMED_FROM_SWIPE = new AnalyticsEvent("Media Consumption", "Image Consumed", "From Swipe");
    /**
     * The Java names mention a web view, but the stored strings are the plain Document Consumed
     * action; only the field name carries that detail.
     */
    public static final AnalyticsEvent DOCUMENT_CONSUMED_WEB_VIEW_ATTEMPT = new AnalyticsEvent("Media Consumption", "Document Consumed", "Attempt");
    public static final AnalyticsEvent DOCUMENT_CONSUMED_WEB_VIEW_SUCCESS = new AnalyticsEvent("Media Consumption", "Document Consumed", "Success");
    public static final AnalyticsEvent DOCUMENT_CONSUMED_WEB_VIEW_FAILURE = new AnalyticsEvent("Media Consumption", "Document Consumed", "Failure");

    public static final AnalyticsEvent NAVIGATION_UP = new AnalyticsEvent("Navigation", "Navigated", "Up");
    public static final AnalyticsEvent NAVIGATION_DOWN = new AnalyticsEvent("Navigation", "Navigated", "Down");
    public static final AnalyticsEvent NAVIGATION_PULL_REFRESH = new AnalyticsEvent("Navigation", "Refresh", "Pull Refresh");
    public static final AnalyticsEvent NAVIGATION_MENU_REFRESH = new AnalyticsEvent("Navigation", "Refresh", "Menu Refresh");

    public static final AnalyticsEvent RENAME_FILE = new AnalyticsEvent("Content Operations", "Rename", "File");
    public static final AnalyticsEvent CHANGE_FILE_DESCRIPTION = new AnalyticsEvent("Content Operations", "Change Description", "File");
    public static final AnalyticsEvent CHANGE_FOLDER_DESCRIPTION = new AnalyticsEvent("Content Operations", "Change Description", "Folder");
    public static final AnalyticsEvent MAKE_FILE_PRIVATE = new AnalyticsEvent("Content Operations", "Make Private", "File");
    public static final AnalyticsEvent MAKE_FILE_PUBLIC = new AnalyticsEvent("Content Operations", "Make Public", "File");
    public static final AnalyticsEvent MAKE_FOLDER_PRIVATE = new AnalyticsEvent("Content Operations", "Make Private", "Folder");
    public static final AnalyticsEvent MAKE_FOLDER_PUBLIC = new AnalyticsEvent("Content Operations", "Make Public", "Folder");
    public static final AnalyticsEvent RENAME_FOLDER = new AnalyticsEvent("Content Operations", "Rename", "Folder");
    public static final AnalyticsEvent MOVE_FILE = new AnalyticsEvent("Content Operations", "Move", "File");
    public static final AnalyticsEvent MOVE_FOLDER = new AnalyticsEvent("Content Operations", "Move", "Folder");
    /**
     * Multi-select variants use an action string separate from the single-item one, so a bulk move
     * is never counted under the plain Move action; the label then says whether files, folders or
     * both were selected.
     */
    public static final AnalyticsEvent MULTI_SELECT_MOVE_FILE = new AnalyticsEvent("Content Operations", "Multi Select Move", "File");
    public static final AnalyticsEvent MULTI_SELECT_MOVE_FOLDER = new AnalyticsEvent("Content Operations", "Multi Select Move", "Folder");
    public static final AnalyticsEvent MULTI_SELECT_MOVE_FILES_AND_FOLDERS = new AnalyticsEvent("Content Operations", "Multi Select Move", "Files and Folders");
    public static final AnalyticsEvent COPY_FILE = new AnalyticsEvent("Content Operations", "Copy", "File");
    public static final AnalyticsEvent COPY_FOLDER = new AnalyticsEvent("Content Operations", "Copy", "Folder");
    public static final AnalyticsEvent MULTI_SELECT_COPY_FILE = new AnalyticsEvent("Content Operations", "Multi Select Copy", "File");
    public static final AnalyticsEvent MULTI_SELECT_COPY_FOLDER = new AnalyticsEvent("Content Operations", "Multi Select Copy", "Folder");
    public static final AnalyticsEvent MULTI_SELECT_COPY_FILES_AND_FOLDERS = new AnalyticsEvent("Content Operations", "Multi Select Copy", "Files and Folders");
    public static final AnalyticsEvent TRASH_FILE = new AnalyticsEvent("Content Operations", "Trash", "File");
    public static final AnalyticsEvent TRASH_FOLDER = new AnalyticsEvent("Content Operations", "Trash", "Folder");
    public static final AnalyticsEvent MULTI_SELECT_TRASH_FILES = new AnalyticsEvent("Content Operations", "Multi Select Trash", "File");
    public static final AnalyticsEvent MULTI_SELECT_TRASH_FOLDERS = new AnalyticsEvent("Content Operations", "Multi Select Trash", "Folder");
    public static final AnalyticsEvent MULTI_SELECT_TRASH_FILES_AND_FOLDERS = new AnalyticsEvent("Content Operations", "Multi Select Trash", "Files and Folders");
    public static final AnalyticsEvent CREATE_FOLDER = new AnalyticsEvent("Content Operations", "Create", "Folder");
    public static final AnalyticsEvent SHARE_CLIPBOARD = new AnalyticsEvent("Content Operations", "Share", "Clipboard");
    public static final AnalyticsEvent SHARE = new AnalyticsEvent("Content Operations", "Share", "Generic Share");
    public static final AnalyticsEvent SHARE_MULTIPLE = new AnalyticsEvent("Content Operations", "Multi Select Share", "Generic Share");
    public static final AnalyticsEvent REQUEST_DOWNLOAD = new AnalyticsEvent("Content Operations", "Download From Context Menu", "File");

    /**
     * Image load events are paired by size and source: the action names the size (thumbnail,
     * small, medium, large) and the label says Cache or Cloud, giving eight constants in all.
     */
    public static final AnalyticsEvent THUMBNAIL_LOADED_CACHE = new AnalyticsEvent("Images", "Thumbnail Image Loaded", "Cache");
    public static final AnalyticsEvent IMAGE_LOADED_SMALL_CACHE = new AnalyticsEvent("Images", "Small Image Loaded", "Cache");
    public static final AnalyticsEvent IMAGE_LOADED_MEDIUM_CACHE = new AnalyticsEvent("Images", "Medium Image Loaded", "Cache");
    public static final AnalyticsEvent IMAGE_LOADED_LARGE_CACHE = new AnalyticsEvent("Images", "Large Image Loaded", "Cache");
    public static final AnalyticsEvent THUMBNAIL_LOADED_CLOUD = new AnalyticsEvent("Images", "Thumbnail Image Loaded", "Cloud");
    public static final AnalyticsEvent IMAGE_LOADED_SMALL_CLOUD = new AnalyticsEvent("Images", "Small Image Loaded", "Cloud");
    public static final AnalyticsEvent IMAGE_LOADED_MEDIUM_CLOUD = new AnalyticsEvent("Images", "Medium Image Loaded", "Cloud");
    public static final AnalyticsEvent IMAGE_LOADED_LARGE_CLOUD = new AnalyticsEvent("Images", "Large Image Loaded", "Cloud");

    public static final AnalyticsEvent UNLINK = new AnalyticsEvent("Settings", "Unlinked", "Success");
    /**
     * Each toggle is an Enabled/Disabled pair under one action, so the label carries the new state
     * of the setting.
     */
    public static final AnalyticsEvent TOGGLE_AUTO_UPLOAD_ENABLE = new AnalyticsEvent("Settings", "Auto Upload Toggle", "Enabled");
    public static final AnalyticsEvent TOGGLE_AUTO_UPLOAD_DISABLE = new AnalyticsEvent("Settings", "Auto Upload Toggle", "Disabled");
    public static final AnalyticsEvent TOGGLE_WIFI_ONLY_ENABLE = new AnalyticsEvent("Settings", "Wifi Only Toggle", "Enabled");
    public static final AnalyticsEvent TOGGLE_WIFI_ONLY_DISABLE = new AnalyticsEvent("Settings", "Wifi Only Toggle", "Disabled");

    /**
     * APP_UPDATE and the two Updated From constants share the Update action; their labels separate
     * a generic update from updates out of particular earlier releases.
     */
    public static final AnalyticsEvent APP_UPDATE = new AnalyticsEvent("App Info", "Update", "Any Update");
    public static final AnalyticsEvent APP_INSTALL = new AnalyticsEvent("App Info", "Install", "New Install");
    public static final AnalyticsEvent APP_UPDATED_FROM_TITANIUM = new AnalyticsEvent("App Info", "Update", "Updated From Titanium");
    public static final AnalyticsEvent APP_UPDATED_FROM_2_0 = new AnalyticsEvent("App Info", "Update", "Updated From 2.0");
    public static final AnalyticsEvent UNHANDLED_EXCEPTION = new AnalyticsEvent("App Info", "Crash", "Any Crash");
    public static final AnalyticsEvent APP_RATING_PROMPT = new AnalyticsEvent("App Info", "App Rating Prompted", "Prompt");

    /**
     * The auto-upload and user-upload sections mirror each other: the same actions (Queued, Queued
     * Failure, Poll limit exceeded, Out of Space, Failure, Uploaded) appear under both categories,
     * with Image/Video labels here and File/Web labels for user uploads.
     */
    public static final AnalyticsEvent AUTO_UPLOAD_QUEUED_IMAGE = new AnalyticsEvent("Auto Uploads", "Queued", "Image");
    public static final AnalyticsEvent AUTO_UPLOAD_QUEUED_VIDEO = new AnalyticsEvent("Auto Uploads", "Queued", "Video");
    public static final AnalyticsEvent AUTO_UPLOAD_QUEUED_FAILURE_IMAGE = new AnalyticsEvent("Auto Uploads", "Queued Failure", "Image");
    public static final AnalyticsEvent AUTO_UPLOAD_QUEUED_FAILURE_VIDEO = new AnalyticsEvent("Auto Uploads", "Queued Failure", "Video");
    public static final AnalyticsEvent AUTO_UPLOAD_POLL_LIMIT_EXCEEDED_IMAGE = new AnalyticsEvent("Auto Uploads", "Poll limit exceeded", "Image");
    public static final AnalyticsEvent AUTO_UPLOAD_POLL_LIMIT_EXCEEDED_VIDEO = new AnalyticsEvent("Auto Uploads", "Poll limit exceeded", "Video");
    public static final AnalyticsEvent AUTO_UPLOAD_OUT_OF_SPACE_IMAGE = new AnalyticsEvent("Auto Uploads", "Out of Space", "Image");
    public static final AnalyticsEvent AUTO_UPLOAD_OUT_OF_SPACE_VIDEO = new AnalyticsEvent("Auto Uploads", "Out of Space", "Video");
    public static final AnalyticsEvent AUTO_UPLOAD_FAILURE_IMAGE = new AnalyticsEvent("Auto Uploads", "Failure", "Image");
    public static final AnalyticsEvent AUTO_UPLOAD_FAILURE_VIDEO = new AnalyticsEvent("Auto Uploads", "Failure", "Video");
    public static final AnalyticsEvent AUTO_UPLOAD_UPLOADED_IMAGE = new AnalyticsEvent("Auto Uploads", "Uploaded", "Image");
    public static final AnalyticsEvent AUTO_UPLOAD_UPLOADED_VIDEO = new AnalyticsEvent("Auto Uploads", "Uploaded", "Video");

    public static final AnalyticsEvent USER_UPLOAD_QUEUED_FILE = new AnalyticsEvent("User Uploads", "Queued", "File");
    public static final AnalyticsEvent USER_UPLOAD_QUEUED_WEB = new AnalyticsEvent("User Uploads", "Queued", "Web");
    /**
     * Only the Queued and Queued Failure stages have a share-sourced variant in the user-upload
     * set; later stages offer the File and Web labels alone.
     */
    public static final AnalyticsEvent USER_UPLOAD_QUEUED_SHARE = new AnalyticsEvent("User Uploads", "Queued", "Share to MediaFire");
    public static final AnalyticsEvent USER_UPLOAD_QUEUED_FAILURE_FILE = new AnalyticsEvent("User Uploads", "Queued Failure", "File");
    public static final AnalyticsEvent USER_UPLOAD_QUEUED_FAILURE_WEB = new AnalyticsEvent("User Uploads", "Queued Failure", "Web");
    public static final AnalyticsEvent USER_UPLOAD_QUEUED_FAILURE_SHARE = new AnalyticsEvent("User Uploads", "Queued Failure", "Share to MediaFire");
    public static final AnalyticsEvent USER_UPLOAD_POLL_LIMIT_EXCEEDED_FILE = new AnalyticsEvent("User Uploads", "Poll limit exceeded", "File");
    public static final AnalyticsEvent USER_UPLOAD_POLL_LIMIT_EXCEEDED_WEB = new AnalyticsEvent("User Uploads", "Poll limit exceeded", "Web");
    public static final AnalyticsEvent USER_UPLOAD_OUT_OF_SPACE_FILE = new AnalyticsEvent("User Uploads", "Out of Space", "File");
    public static final AnalyticsEvent USER_UPLOAD_OUT_OF_SPACE_WEB = new AnalyticsEvent("User Uploads", "Out of Space", "Web");
    public static final AnalyticsEvent USER_UPLOAD_FAILURE_FILE = new AnalyticsEvent("User Uploads", "Failure", "File");
    public static final AnalyticsEvent USER_UPLOAD_FAILURE_WEB = new AnalyticsEvent("User Uploads", "Failure", "Web");
    public static final AnalyticsEvent USER_UPLOAD_UPLOADED_FILE = new AnalyticsEvent("User Uploads", "Uploaded", "File");
    public static final AnalyticsEvent USER_UPLOAD_UPLOADED_WEB = new AnalyticsEvent("User Uploads", "Uploaded", "Web");

    /**
     * One constant per network kind, all under the Network Detected action, so the label alone
     * says which kind was seen.
     */
    public static final AnalyticsEvent ENVIRONMENT_NETWORK_DETECTED_BLUETOOTH = new AnalyticsEvent("Environment", "Network Detected", "Bluetooth");
    public static final AnalyticsEvent ENVIRONMENT_NETWORK_DETECTED_ETHERNET = new AnalyticsEvent("Environment", "Network Detected", "Ethernet");
    public static final AnalyticsEvent ENVIRONMENT_NETWORK_DETECTED_MOBILE = new AnalyticsEvent("Environment", "Network Detected", "Mobile");
    public static final AnalyticsEvent ENVIRONMENT_NETWORK_DETECTED_MOBILE_DUN = new AnalyticsEvent("Environment", "Network Detected", "Mobile DUN");
    public static final AnalyticsEvent ENVIRONMENT_NETWORK_DETECTED_VPN = new AnalyticsEvent("Environment", "Network Detected", "VPN");
    public static final AnalyticsEvent ENVIRONMENT_NETWORK_DETECTED_WIFI = new AnalyticsEvent("Environment", "Network Detected", "WiFi");
    public static final AnalyticsEvent ENVIRONMENT_NETWORK_DETECTED_WIMAX = new AnalyticsEvent("Environment", "Network Detected", "WiMAX");


    /**
     * Passes category, label and value to the superclass together with the fixed integer 100, and
     * keeps the action here. The superclass never receives the action, which is why
     * getContentValues, writeToParcel and getAction all handle it in this class.
     */
    public AnalyticsEvent(String category, String action, String label, long value) {
        super(100, category, label, value);
        this.action = action;
    }

    /**
     * Shorthand used by every catalogue constant; it forwards with value 1, so new
     * AnalyticsEvent("Navigation", "Navigated", "Up") is the same as passing 1 as a fourth
     * argument.
     */
    public AnalyticsEvent(String category, String action, String label) {
        this(category, action, label, 1);
    }

    /**
     * Rebuilds an event from a database row: the superclass reads its own columns first from the
     * same cursor, then the action is looked up by column name, so the cursor must already be
     * positioned on the row to read.
     */
    public AnalyticsEvent(Cursor cursor) {
        super(cursor);
        // getColumnIndex returns -1 when the projection did not include the column; the action is
        // then left null instead of calling getString with an invalid index.
        int actionCol = cursor.getColumnIndex("action");
        this.action = (actionCol == -1) ? null : cursor.getString(actionCol);
    }

    /**
     * The superclass consumes its fields from the parcel first, so the action string is the next
     * value in the stream; changing the order here without changing writeToParcel, or the reverse,
     * would misread the data.
     */
    protected AnalyticsEvent(Parcel in) {
        super(in);
        this.action = in.readString();
    }

    /**
     * Starts from the superclass values and adds the action under the same column name the Cursor
     * constructor reads, so a row inserted from these values loads back with the same action; a
     * null action is stored as a null value.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("action", action);
        return contentValues;
    }

    /**
     * writeString accepts null, so a null action from a Cursor without that column survives the
     * parcel round trip and reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(action);
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors for this object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild Parcelable objects; createFromParcel
     * goes through the protected Parcel constructor, and newArray only allocates an empty array of
     * the requested size.
     */
    public static final Parcelable.Creator<AnalyticsEvent> CREATOR
            = new Parcelable.Creator<AnalyticsEvent>() {
        public AnalyticsEvent createFromParcel(Parcel in) {
            return new AnalyticsEvent(in);
        }

        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };


    /**
     * Returns the stored action, which is null for events loaded from a Cursor without an action
     * column.
     */
    @Override
    public String getAction() {
        return action;
    }

    /**
     * Joins category, action, label and value in bracketed sections in that order; the action
     * comes from this class and the rest from the superclass getters.
     */
    @Override
    public String toString() {
        return "AnalyticsEvent {[category: " + getCategory() +
                "][action: " + getAction() +
                "][label: " + getLabel() +
                "][value: " + getValue() + "]}";
    }
}
