/*
 * Runs one background sync pass that brings the auto-upload table in line with the device media
 * store for one media type. doInBackground checks read permission, then runs delete, add and
 * modify passes in that order. Each pass pages both stores in step with LIMIT/OFFSET sort strings
 * and hands every page to its helper: DeleteMediaStoreItems, AddMediaStoreItems or
 * ModifyMediaStoreItems. When 24 hours have passed since the stored full-sync time, every pass
 * covers all pages. Otherwise a pass moves on only while a page is entirely changed, and the add
 * pass also keeps going while the app has fewer rows than the device. The listener is called on
 * the main thread when the task ends.
 */
package com.selbetec.android.services.media_monitor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.provider.mediastore.AndroidMediaStoreItem;
import com.selbetec.android.shared_preferences.AppSharedPreferences;
import com.selbetec.android.utils.PermissionsUtil;
import com.selbetec.android.utils.database.AndroidMediaStoreItemDBUtil;
import com.selbetec.android.utils.database.AutoUploadDBUtil;
import com.selbetec.android.utils.database.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is an AsyncTask, so it runs once, with one helper of each kind built over the same
 * type and resolver.
 */
public class DeviceMediaStoreChangeTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = DeviceMediaStoreChangeTask.class.getSimpleName();

    private final AppLogger logger = new AppLogger(TAG);


    private final ContentResolver contentResolver;
    private final Context context;
    private final MediaStoreType type;
    private final Listener listener;

    /**
     * The helpers are built once in the constructor and reused for every page of every pass.
     */
    private final DeleteMediaStoreItems deleteMediaStoreItems;
    private final AddMediaStoreItems addMediaStoreItems;
    private final ModifyMediaStoreItems modifyMediaStoreItems;

    /**
     * Sorts newest first, with the path as a tiebreaker, so consecutive LIMIT/OFFSET pages follow
     * a fixed order. The app sort strings use matching columns so both stores page in step.
     */
    private static final String GET_ANDROID_SORT_ORDER_MODIFIED = MediaStore.MediaColumns.DATE_MODIFIED + " DESC, " + MediaStore.MediaColumns.DATA + " ASC";
    private static final String GET_ANDROID_SORT_ORDER_ADDED = MediaStore.MediaColumns.DATE_ADDED + " DESC, " + MediaStore.MediaColumns.DATA + " ASC";
    private static final String GET_APP_SORT_ORDER_ADDED = "date_added DESC, path_to_file_on_disk ASC";
    private static final String GET_APP_SORT_ORDER_MODIFIED = "date_modified DESC, path_to_file_on_disk ASC";

    /**
     * A page is up to this many rows read from each store at the same offset.
     */
    private static final int CHUNK_SIZE_ADD = 500;
    private static final int CHUNK_SIZE_MODIFY = 500;
    private static final int CHUNK_SIZE_DELETE = 1500;

    private static final int HANDLE_ALL = -1; // Will handle all items
    private static final int HANDLE_WHILE_CHANGES = -2; // Will handle all items as long as it keeps finding changes
    /**
     * 24 hours in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
     */
    private static final long MIN_TIME_MILLIS_FOR_FULL_SYNC = 1000 * 60 * 60 * 24;

    // Upload status excluded from the app media lists
    private static final int EXCLUDED_STATUS = 80;


    public DeviceMediaStoreChangeTask(ContentResolver contentResolver, Context context, MediaStoreType type, Listener listener){
        this.logger.verbose("MediaStoreChangeTask instance created");
        this.contentResolver = contentResolver;
        this.context = context;
        this.type = type;
        this.listener = listener;

        this.deleteMediaStoreItems = new DeleteMediaStoreItems(type, contentResolver);
        this.addMediaStoreItems = new AddMediaStoreItems(type, contentResolver, context);
        this.modifyMediaStoreItems = new ModifyMediaStoreItems(type, contentResolver);
    }


    /**
     * For example, getLimitString(GET_APP_SORT_ORDER_MODIFIED, 500, 1000) gives "date_modified
     * DESC, path_to_file_on_disk ASC LIMIT 500 OFFSET 1000", which is passed where a sort order is
     * expected.
     */
    private static String getLimitString(String sortOrder, int limit, int offset){
        return sortOrder + " LIMIT " + limit + " OFFSET " + offset;
    }


    @Override
    protected Void doInBackground(Void... params) {

        logger.verbose("[uri: " + String.valueOf(type) + "]doInBackground()");

        if (PermissionsUtil.hasReadPermission(context)) {

            // A missing preference reads as 0, which makes the next full sync due at 86,400,000
            // ms, so the first run for a type does a full sync.
            long lastFullSync = AppSharedPreferences.getLong(type.getLastFullSyncMillisPrefKey(), 0L);
            long nextFullSyncMillis = lastFullSync + MIN_TIME_MILLIS_FOR_FULL_SYNC;

            try {
                // Deletes run first so that the add and modify passes read app lists that already
                // exclude rows just set to the excluded status.
                if (nextFullSyncMillis <= System.currentTimeMillis()) {
                    logger.debug("[uri: " + String.valueOf(type) + "]Enough time has passed for a new full sync");
                    deleteEm(HANDLE_ALL);
                    addEm(HANDLE_ALL);
                    modifyEm(HANDLE_ALL);

                    // The time is stored only after all three passes return. A SecurityException
                    // skips this line, so the next run tries a full sync again.
                    AppSharedPreferences.putLong(type.getLastFullSyncMillisPrefKey(), System.currentTimeMillis());
                } else {
                    logger.debug("[uri: " + String.valueOf(type) + "]Not enough time has passed for a full sync");
                    deleteEm(HANDLE_WHILE_CHANGES);
                    addEm(HANDLE_WHILE_CHANGES);
                    modifyEm(HANDLE_WHILE_CHANGES);
                }
            } catch (SecurityException e) {
                logger.warning("Permissions were denied while executing task");
            }
        }
        return null;
    }

    /**
     * The loop ends when the app page comes back short of 1500 rows, since no tracked rows remain
     * beyond it, or when shouldKeepIterating says stop. Returns the total number of rows marked
     * deleted.
     */
    private int deleteEm(int numberToHandle) {
        boolean keepIterating = true;
        int offset = 0;
        int totalNumberDeleted = 0;

        while (keepIterating) {
            String androidSort = getLimitString(GET_ANDROID_SORT_ORDER_MODIFIED, CHUNK_SIZE_DELETE, offset);
            List<String> androidMediaPathList = AndroidMediaStoreItemDBUtil.getPaths(type.getExternalUri(), androidSort, contentResolver);

            // A new one-element list is built each page. It holds the same status value
            // DeleteMediaStoreItems writes, so rows marked in one page drop out of the next app
            // query.
            List<Integer> excludedStatusList = new ArrayList<>();
            excludedStatusList.add(EXCLUDED_STATUS);

            String appSort = getLimitString(GET_APP_SORT_ORDER_MODIFIED, CHUNK_SIZE_DELETE, offset);
            List<String> appMediaPathList = AutoUploadDBUtil.getPathsWithoutStatus(type.getMediaType(), appSort, excludedStatusList, contentResolver);

            logger.debug("[uri: " + type + "]Delete | Found " + androidMediaPathList.size() + " android media and " + appMediaPathList.size() + " app media with limit " + CHUNK_SIZE_DELETE + " and offset " + offset);

            // If appMediaPathList has found all it's items then we know we're done trying to find new things to delete
            boolean foundAll = appMediaPathList.size() < CHUNK_SIZE_DELETE;

            // If the helper throws RemoteException or OperationApplicationException, the error is
            // logged, deletedMedia stays 0 and the offset advances by a full chunk.
            int deletedMedia = 0;
            try {
                deletedMedia = deleteMediaStoreItems.handleAnyDeletedMediaInApp(androidMediaPathList, appMediaPathList);
            } catch (RemoteException e) {
                logger.error("RemoteException while deleting from db. [offset: " + offset + "][totalNumberDeleted: " + totalNumberDeleted + "][CHUNK_SIZE_MODIFY: " + CHUNK_SIZE_MODIFY + "]", e);
            } catch (OperationApplicationException e) {
                logger.error("OperationApplicationException while deleting from db. [offset: " + offset + "][totalNumberDeleted: " + totalNumberDeleted + "][CHUNK_SIZE_DELETE: " + CHUNK_SIZE_DELETE + "]", e);
            }

            logger.debug("[uri: " + type + "]deleted " + deletedMedia + " media");

            // For example, reading 1500 rows and marking 200 moves the offset by 1300, because the
            // 200 marked rows no longer appear in the next app query.
            offset += (CHUNK_SIZE_DELETE - deletedMedia); // Can take into account that we shrunk the total size by what we deleted
            totalNumberDeleted += deletedMedia;

            if (!foundAll && shouldKeepIterating(offset, numberToHandle, deletedMedia, CHUNK_SIZE_DELETE)) {
                keepIterating = true;
            } else {
                keepIterating = false;
            }
        }

        return totalNumberDeleted;
    }

    /**
     * Pages device items and tracked paths in step. After each page it compares table counts, and
     * while the app holds fewer rows than the device and the device page was full, it keeps paging
     * in any mode.
     */
    private int addEm(int numberToHandle) {
        boolean keepIterating = true;
        int offset = 0;
        int totalNumberAdded = 0;

        while (keepIterating) {
            String androidSort = getLimitString(GET_ANDROID_SORT_ORDER_MODIFIED, CHUNK_SIZE_ADD, offset);
            List<AndroidMediaStoreItem> androidMediaStoreItems = AndroidMediaStoreItemDBUtil.get(type.getExternalUri(), androidSort, contentResolver);

            List<Integer> excludedStatusList = new ArrayList<>();
            excludedStatusList.add(EXCLUDED_STATUS);

            String appSort = getLimitString(GET_APP_SORT_ORDER_MODIFIED, CHUNK_SIZE_ADD, offset);
            List<String> appMediaPathList = AutoUploadDBUtil.getPathsWithoutStatus(type.getMediaType(), appSort, excludedStatusList, contentResolver);

            logger.debug("[uri: " + type + "]Add | Found " + androidMediaStoreItems.size() + " android media and " + appMediaPathList.size() + " app media with limit " + CHUNK_SIZE_ADD + " and offset " + offset);

            // If androidMediaStoreItems has found all it's items then we know we're done trying to find new things to add
            boolean foundAll = androidMediaStoreItems.size() < CHUNK_SIZE_ADD;

            // If the helper throws, the error is logged and the page counts as 0 added.
            int numberAdded = 0;
            try {
                numberAdded = addMediaStoreItems.handleAddingNewMedia(androidMediaStoreItems, appMediaPathList);
            } catch (RemoteException e) {
                logger.error("RemoteException while adding to db. [offset: " + offset + "]" + "[totalNumberAdded: " + totalNumberAdded + "]" + "[CHUNK_SIZE_ADD: " + CHUNK_SIZE_ADD + "]", e);
            } catch (OperationApplicationException e) {
                logger.error("OperationApplicationException while adding to db. [offset: " + offset + "]" + "[totalNumberAdded: " + totalNumberAdded + "]" + "[CHUNK_SIZE_ADD: " + CHUNK_SIZE_ADD + "]", e);
            }
            logger.debug("[uri: " + type + "]added " + numberAdded + " media");

            totalNumberAdded += numberAdded;
            // The offset moves by a full chunk however many rows were added.
            offset += CHUNK_SIZE_ADD;

            String selection = "media_type = ?";
            String[] args = new String[]{String.valueOf(type.getMediaType())};
            // appCount counts auto-upload rows of every status, including those marked deleted.
            // deviceCount counts every row at the type's URI with no filter.
            int appCount = DBUtil.getCount(UploadContract.AutoUploads.CONTENT_URI, selection, args, contentResolver);
            int deviceCount = DBUtil.getCount(type.getExternalUri(), null, null, contentResolver);
            // For example, 900 tracked rows against 1000 device rows, with a full device page,
            // continues even if this page added nothing.
            if (appCount < deviceCount && !foundAll) {
                keepIterating = true;
            } else if (!foundAll && shouldKeepIterating(offset, numberToHandle, numberAdded, CHUNK_SIZE_ADD)) {
                keepIterating = true;
            } else {
                keepIterating = false;
            }
        }

        return totalNumberAdded;
    }

    /**
     * A bounded count of up to 500, or HANDLE_WHILE_CHANGES, pages by last-modified date so recent
     * edits come first. HANDLE_ALL, and any count above 500, pages by date added, an order that
     * does not depend on modify dates.
     */
    private int modifyEm(int numberToHandle) {
        boolean keepIterating = true;
        int offset = 0;

        int totalNumberModified = 0;

        while (keepIterating) {
            String androidSort;
            String appSort;
            if ((numberToHandle > 0 && numberToHandle <= CHUNK_SIZE_MODIFY) || numberToHandle == HANDLE_WHILE_CHANGES) {
                androidSort = getLimitString(GET_ANDROID_SORT_ORDER_MODIFIED, CHUNK_SIZE_MODIFY, offset);
                appSort = getLimitString(GET_APP_SORT_ORDER_MODIFIED, CHUNK_SIZE_MODIFY, offset);
            } else {
                androidSort = getLimitString(GET_ANDROID_SORT_ORDER_ADDED, CHUNK_SIZE_MODIFY, offset);
                appSort = getLimitString(GET_APP_SORT_ORDER_ADDED, CHUNK_SIZE_MODIFY, offset);
            }

            List<Integer> excludedStatusList = new ArrayList<>();
            excludedStatusList.add(EXCLUDED_STATUS);

            List<AndroidMediaStoreItem> androidMediaStoreItems = AndroidMediaStoreItemDBUtil.get(type.getExternalUri(), androidSort, contentResolver);
            // Whole AutoUpload rows, not just paths, are loaded so they can be passed with the
            // device items to handleModifyingMedia.
            List<AutoUpload> autoUploads = AutoUploadDBUtil.getWithoutStatus(type.getMediaType(), appSort, excludedStatusList, contentResolver);

            logger.debug("[uri: " + type + "]Modify | Found " + androidMediaStoreItems.size() + " android media and " + autoUploads.size() + " app media with limit " + CHUNK_SIZE_MODIFY + " and offset " + offset);

            // If androidMediaStoreItems has found all it's items then we know we're done trying to find new things to modify
            boolean foundAll = androidMediaStoreItems.size() < CHUNK_SIZE_MODIFY;

            int modifiedMedia = 0;
            try {
                modifiedMedia = modifyMediaStoreItems.handleModifyingMedia(androidMediaStoreItems, autoUploads);
            } catch (RemoteException e) {
                logger.error("RemoteException while updating db. [offset: " + offset + "][totalNumberModified: " + totalNumberModified + "][CHUNK_SIZE_MODIFY: " + CHUNK_SIZE_MODIFY + "]", e);
            } catch (OperationApplicationException e) {
                logger.error("OperationApplicationException while updating db. [offset: " + offset + "][totalNumberModified: " + totalNumberModified + "][CHUNK_SIZE_MODIFY: " + CHUNK_SIZE_MODIFY + "]", e);
            }

            logger.debug("[uri: " + type + "]modified " + modifiedMedia + " media");

            // Rows are updated rather than removed, so the offset moves by a full chunk.
            offset += CHUNK_SIZE_MODIFY;
            totalNumberModified += modifiedMedia;

            if (!foundAll && shouldKeepIterating(offset, numberToHandle, modifiedMedia, CHUNK_SIZE_MODIFY)) {
                keepIterating = true;
            } else {
                keepIterating = false;
            }
        }

        return totalNumberModified;
    }

    // Will return true if there are still items to be handled, and false if otherwise
    private static boolean shouldKeepIterating(int offset, int numberToHandle, int numberHandled, int chunkSize) {
        // The result starts true, so a positive numberToHandle continues while the offset is below
        // it. With a target of 1000 and a chunk of 500, offset 500 continues and offset 1000
        // stops. HANDLE_WHILE_CHANGES continues only when the whole chunk was handled, so 500 of
        // 500 continues and 499 stops. A target of 0 stops after the first page.
        boolean keep = true;

        if(numberToHandle == HANDLE_ALL){ // Handle all items in android regardless
            keep = true;

        } else if(numberToHandle == HANDLE_WHILE_CHANGES) {  // Handle items as long as the number we've handled is the same as the chunk size
            if(numberHandled == chunkSize) {
                keep = true;
            }else{
                keep = false;
            }

        } else {
            if(offset >= numberToHandle){ // Handles up to the number defined by the caller of this function
                keep = false;
            }
        }

        return keep;
    }

    @Override
    protected void onPostExecute(Void aVoid){
        // Runs on the main thread after doInBackground returns. A null listener is allowed and
        // simply skips the callback.
        super.onPostExecute(aVoid);
        if(listener != null){
            listener.onTaskFinished();
        }
    }


    protected ContentResolver getContentResolver() {
        return contentResolver;
    }


    /**
     * The callback carries no result, because doInBackground always returns null, so the caller
     * learns only that the pass ended.
     */
    public interface Listener {
        void onTaskFinished();
    }
}
