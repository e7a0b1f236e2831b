package com.selbetec.android.services.media_monitor;

import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.provider.mediastore.AndroidMediaStoreItem;
import com.selbetec.android.utils.CursorUtil;
import com.selbetec.android.utils.database.AutoUploadDBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An object of this class sees if any of the items in the android db that are in the app db have changed. If they have,
 * those items are marked as modified in the app db.
 */
class ModifyMediaStoreItems {
    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    private MediaStoreType type;
    private ContentResolver contentResolver;

    /**
     * @param type {@link MediaStoreType} type of media store items being handled
     * @param contentResolver {@link ContentResolver} for doing bulk updates
     */
    ModifyMediaStoreItems(MediaStoreType type, ContentResolver contentResolver){
        this.type = type;
        this.contentResolver = contentResolver;
    }

    /**
     * Sorts through the lists of app and android items and sees if any of them have changed. If they have, the status
     * of those items is updated to modified.
     *
     * @return number of items updated
     */
    public int handleModifyingMedia(List<AndroidMediaStoreItem> androidMediaStoreItems, List<AutoUpload> autoUploads) throws RemoteException, OperationApplicationException {
        // Loops to the length of the longer list so every position of either list is visited once.
        // For example, with 5 android items and 3 app items there are 5 passes, and at positions 3
        // and 4 only the android item exists.
        int maxCount = Math.max(androidMediaStoreItems.size(), autoUploads.size());

        List<String> changedItemPaths = new ArrayList<>();
        for (int i = 0; i < maxCount; ++i) {
            // Matching by position is only a shortcut for when both lists are in the same order.
            // Any mismatch costs a linear search and possibly a provider query.
            AutoUpload possiblyChangedItem = comparePosition(i, androidMediaStoreItems, autoUploads);
            if (possiblyChangedItem != null) {
                changedItemPaths.add(possiblyChangedItem.getPathToFileOnDisk());
            }
        }
        logger.debug("[type: " + type + "]Found " + changedItemPaths.size() + " changed items");

        // 81 is the modified upload status
        int numberUpdated = AutoUploadDBUtil.bulkUpdateStatusForPaths(changedItemPaths, 81, contentResolver);
        logger.debug("[type: " + type + "]Finished updating " + numberUpdated + " items to modified");
        return numberUpdated;
    }

    /**
     * Given two lists that are about to be searched and a current position, a check to see if those two items have
     * changed is performed. If one list has no item at that position, or the paths at that position differ, the
     * matching item is looked up by path in the list and then in the db.
     *
     * @param pos position of lists to compare
     * @param androidMediaStoreItems List of items retrieved from the android media store
     * @param autoUploads List of items retrieved from the app media store
     * @return null if no items changed, otherwise the changed item
     */
    private AutoUpload comparePosition(int pos, List<AndroidMediaStoreItem> androidMediaStoreItems, List<AutoUpload> autoUploads){
        AutoUpload changedItem = null;
        AndroidMediaStoreItem androidMediaStoreItem = pos < androidMediaStoreItems.size() ? androidMediaStoreItems.get(pos) : null;
        AutoUpload autoUpload = pos < autoUploads.size() ? autoUploads.get(pos) : null;

        // Cannot happen while pos is below maxCount, because at least one list has an item there.
        if ((androidMediaStoreItem == null) && (autoUpload == null)) {
            logger.warning("Unexpected null items in comparePosition. Make sure pos is w/i the list sizes");
        } else if (androidMediaStoreItem == null) {
            // There is no android item at this position, so the android list is searched by the
            // app item's path, and then the media store for this type.
            androidMediaStoreItem = findAndroidMediaStoreItem(autoUpload.getPathToFileOnDisk(), androidMediaStoreItems);
            changedItem = compareItems(androidMediaStoreItem, autoUpload);
        } else if (autoUpload == null) {
            autoUpload = findAppMediaStoreItem(androidMediaStoreItem.getData(), autoUploads);
            changedItem = compareItems(androidMediaStoreItem, autoUpload);
        } else if (androidMediaStoreItem.getData().equals(autoUpload.getPathToFileOnDisk())) {
            changedItem = compareItems(androidMediaStoreItem, autoUpload);
        } else {
            // Only the android item's partner is searched for. The app item at this position is
            // compared only if some android item's path search reaches it.
            autoUpload = findAppMediaStoreItem(androidMediaStoreItem.getData(), autoUploads);
            changedItem = compareItems(androidMediaStoreItem, autoUpload);
        }

        return changedItem;
    }

    /**
     * Compares two items to see if they have changed by comparing their modified dates.
     *
     * @param androidMediaStoreItem {@link AndroidMediaStoreItem} item to be checked against app item
     * @param autoUpload {@link AutoUpload} item to be checked against android item
     * @return item that changed, or null
     */
    private AutoUpload compareItems(AndroidMediaStoreItem androidMediaStoreItem, AutoUpload autoUpload){
        AutoUpload changedItem = null;
        if ((androidMediaStoreItem == null) || (autoUpload == null)) {
            // nothing to compare
            return changedItem;
        }

        // 81 must stay the same as the status written in handleModifyingMedia. Items already at 81
        // are never returned, so they are not updated again.
        if (autoUpload.getUploadStatus() == 81) {
            // nothing to do. already marked as modified
        } else if (!androidMediaStoreItem.getData().equals(autoUpload.getPathToFileOnDisk())) {
            // nothing to do. paths don't match
            logger.verbose("We are using the data as the unique id for these items so it should match here");
        } else if (androidMediaStoreItem.getDateModified() == autoUpload.getDateModified()) {
            // nothing to do. they match
        } else {
            // mark item to be updated
            changedItem = autoUpload;
            logger.verbose("dates are different");
        }
        return changedItem;
    }

    /**
     * Attempts to find the item within the given list of android items, then in the android media store. If nothing
     * is found, null is returned.
     *
     * @param path path of item to search for
     * @param androidMediaStoreItems list to search through
     * @return item found, or null if none was found or no path was given
     */
    private AndroidMediaStoreItem findAndroidMediaStoreItem(String path, List<AndroidMediaStoreItem> androidMediaStoreItems){
        AndroidMediaStoreItem item = null;
        // A null path returns null without searching or querying.
        if (path != null) {
            for (AndroidMediaStoreItem androidMediaStoreItem : androidMediaStoreItems) {
                if (path.equals(androidMediaStoreItem.getData())) {
                    return androidMediaStoreItem;
                }
            }

            logger.verbose("Looking for android media in db, :(");
            item = null;
            String where = MediaStore.MediaColumns.DATA + " = ?";
            String[] selectionArgs = new String[]{path};
            String sortOrder = null;
            // Exact match on the DATA column of this type's external uri. Only the first row is
            // used.
            Cursor cursor = contentResolver.query(type.getExternalUri(), null, where, selectionArgs, sortOrder);
            if ((cursor != null) && (cursor.moveToFirst())) {
                item = new AndroidMediaStoreItem(cursor);
            }
            // Reached whether or not a row was found, so the cursor is released before the method
            // returns.
            CursorUtil.closeCursor(cursor);
        } else {
            logger.warning("Unexpected null path in findAndroidMediaStoreItem");
        }

        return item;
    }

    /**
     * Attempts to find the item within the given list of app items, then in the app db. If nothing is found, null is
     * returned.
     *
     * @param path path of item to search for
     * @param autoUploads list to search through
     * @return item found, or null if none was found or no path was given
     */
    private AutoUpload findAppMediaStoreItem(String path, List<AutoUpload> autoUploads){
        AutoUpload item = null;
        if (path != null) {
            for (AutoUpload autoUpload : autoUploads) {
                String pathToFileOnDisk = autoUpload.getPathToFileOnDisk();
                // Calling equals on the non-null search path lets app items with a null path be
                // skipped without error.
                if (path.equals(pathToFileOnDisk)) {
                    return autoUpload;
                }
            }

            logger.verbose("Looking for app media in db, :(");
            item = null;
            String where = "path_to_file_on_disk = ?";
            String[] selectionArgs = new String[]{path};
            String sortOrder = null;
            // Falls back to the app provider when the item is not in the given list. Only the
            // first matching row is used.
            Cursor cursor = contentResolver.query(UploadContract.AutoUploads.CONTENT_URI, null, where, selectionArgs, sortOrder);
            if ((cursor != null) && cursor.moveToFirst()) {
                item = new AutoUpload(cursor);
            }
            CursorUtil.closeCursor(cursor);
        } else {
            logger.warning("Unexpected null path in findAppMediaStoreItem");
        }

        return item;
    }
}
