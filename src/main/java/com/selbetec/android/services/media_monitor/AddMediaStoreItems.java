/*
 * Queues auto-uploads for device media that the app's auto-upload table does not yet track.
 * handleAddingNewMedia takes one page of device media items and one page of tracked paths, and
 * drops items whose path is already in that page. It then re-checks the remaining paths against
 * the whole auto-upload table in batches of up to 100, so items that only fall outside the current
 * page are not queued twice. Items that pass are turned into auto-upload rows through
 * FileUploadHelper and bulk-inserted, and analytics counts for inserted and failed rows are split
 * by whether the media type is video. The returned count is the number of verified new items, not
 * the number of rows actually inserted.
 */
package com.selbetec.android.services.media_monitor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.provider.mediastore.AndroidMediaStoreItem;
import com.selbetec.android.services.upload.FileUploadHelper;
import com.selbetec.android.ui.Notifications;
import com.selbetec.android.utils.ArrayUtil;
import com.selbetec.android.utils.CursorUtil;
import com.selbetec.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one media type, resolver and context; the caller builds it once and feeds it
 * page after page.
 */
class AddMediaStoreItems{

    private final AppLogger logger;
    /**
     * Supplies both the media type stamped on each auto-upload and the label used in every log
     * line.
     */
    private MediaStoreType type;
    private ContentResolver contentResolver;
    private Context context;

    AddMediaStoreItems(MediaStoreType type, ContentResolver contentResolver, Context context){
        this.logger = new AppLogger(getClass().getSimpleName());
        this.type = type;
        this.contentResolver = contentResolver;
        this.context = context;
    }


    /**
     * The returned count can exceed the rows inserted when createAutoUpload returns null or
     * bulkInsert inserts fewer. appMediaPathList must not be null. A null item list becomes an
     * empty path list, which containsAll accepts, so the method returns 0.
     */
    public int handleAddingNewMedia(List<AndroidMediaStoreItem> androidMediaStoreItems, List<String> appMediaPathList) throws RemoteException, OperationApplicationException {

        List<String> androidItemsFileNameList = getPathListFromAndroidMediaStoreItemList(androidMediaStoreItems);

        // Quick exit when every device path on this page is already in the app page, including the
        // empty-list case.
        if(appMediaPathList.containsAll(androidItemsFileNameList)){
            logger.debug("[type: "+ String.valueOf(type) +"]All android items in app, quick exit, nothing new");
            return 0;
        } else {
            List<AndroidMediaStoreItem> potentiallyNewItems = new ArrayList<>();

            for(AndroidMediaStoreItem androidMediaStoreItem : androidMediaStoreItems){

                // Matching is by exact path string from getData. Because the app list is only one
                // page, a miss here means only that the path is not in this page.
                if(!appMediaPathList.contains(androidMediaStoreItem.getData())){
                    potentiallyNewItems.add(androidMediaStoreItem);
                }
            }

            // The second pass checks the whole auto-upload table to decide which candidates are
            // truly untracked.
            List<AndroidMediaStoreItem> newItems = verifyPotentiallyNewItems(potentiallyNewItems);

            logger.debug("[type: " + String.valueOf(type) + "]Found " + String.valueOf(potentiallyNewItems.size()) + " potentially new items and " + String.valueOf(newItems.size()) + " of those were actually new");
            addNewItems(newItems);
            logger.debug("[type: " + String.valueOf(type) +"]Finished added new items");
            return newItems.size();
        }

    }


    /**
     * Does nothing for an empty list. An item whose createAutoUpload result is null is skipped and
     * the user is notified instead of a row being inserted.
     */
    private void addNewItems(List<AndroidMediaStoreItem> newItems) throws RemoteException, OperationApplicationException {
        if(!newItems.isEmpty()){
            FileUploadHelper fileUploadHelper = new FileUploadHelper(context, 200);

            List<ContentValues> uploadValues = new ArrayList<>();
            for(AndroidMediaStoreItem item : newItems){
                AutoUpload autoUpload = fileUploadHelper.createAutoUpload(item, type.getMediaType());
                if(autoUpload != null){
                    uploadValues.add(autoUpload.getContentValues());
                } else {
                    logger.verbose("Could not create file upload for " + item);
                    Notifications.onFileNotQueuedAuto(context, item.getData());
                }
            }

            logger.debug("[type: " + String.valueOf(type) + "][Created values for " + String.valueOf(uploadValues.size()) + " uploads.");
            ContentValues[] uploadValuesArray = uploadValues.toArray(new ContentValues[uploadValues.size()]);
            // bulkInsert returns the number of rows the provider inserted, and that count drives
            // the analytics and the failure count below.
            int numberOfUploadsInserted = contentResolver.bulkInsert(UploadContract.AutoUploads.CONTENT_URI, uploadValuesArray);

            if(numberOfUploadsInserted > 0){
                // 10 is the video media type
                if(type.getMediaType() == 10){
                    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_QUEUED_VIDEO, numberOfUploadsInserted);
                } else {
                    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_QUEUED_IMAGE, numberOfUploadsInserted);
                }
            }

            // Failures cover both skipped items and rows the provider did not insert. For example,
            // 10 new items with 1 null result and 8 rows inserted give 2 failures.
            int numberOfUploadsFailed = newItems.size() - numberOfUploadsInserted;
            if(numberOfUploadsFailed > 0){
                if(type.getMediaType() == 10){
                    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_QUEUED_FAILURE_VIDEO, numberOfUploadsFailed);
                } else {
                    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUTO_UPLOAD_QUEUED_FAILURE_IMAGE, numberOfUploadsFailed);
                }
            }

            logger.debug("[type: " + String.valueOf(type) + "]Inserted " + String.valueOf(numberOfUploadsInserted) + " of " + String.valueOf(uploadValuesArray.length) + " upload items.");
        }
    }



    /**
     * Splits the candidate paths into chunks of up to 100 so each IN query stays bounded. It
     * collects every path the auto-upload table already holds and keeps, in input order, only the
     * candidates not found.
     */
    private List<AndroidMediaStoreItem> verifyPotentiallyNewItems(List<AndroidMediaStoreItem> potentiallyNewItems){
        List<List<String>> choppedList = ArrayUtil.chopStringList(getPathListFromAndroidMediaStoreItemList(potentiallyNewItems), 100);

        List<String> existingMediaPaths = new ArrayList<>();
        for(List<String> pathChunk : choppedList){
            existingMediaPaths.addAll(getPathsOfMediaFromListInApp(pathChunk, contentResolver));
        }

        List<AndroidMediaStoreItem> newItems = new ArrayList<>();
        for(AndroidMediaStoreItem potentiallyNewItem : potentiallyNewItems){
            if(!existingMediaPaths.contains(potentiallyNewItem.getData())){
                newItems.add(potentiallyNewItem);
            }
        }
        return newItems;
    }


    /**
     * A null list gives an empty list. Otherwise the result holds one getData path per item, in
     * order, with duplicates kept.
     */
    private List<String> getPathListFromAndroidMediaStoreItemList(List<AndroidMediaStoreItem> androidMediaStoreItems){
        if(androidMediaStoreItems == null){
            return new ArrayList<>();
        } else {
            List<String> pathList = new ArrayList<>();
            for(AndroidMediaStoreItem androidMediaStoreItem : androidMediaStoreItems){
                pathList.add(androidMediaStoreItem.getData());
            }
            return pathList;
        }
    }


    /**
     * Binds each path as a ? argument in an IN clause on path_to_file_on_disk. No media-type or
     * status filter is applied, so a row of any status counts as existing.
     */
    private List<String> getPathsOfMediaFromListInApp(List<String> media, ContentResolver contentResolver) {
        String[] proj = new String[]{
                "path_to_file_on_disk",
        };

        String where = "path_to_file_on_disk" + " IN (" + StringUtil.getCommaSeparatedQuestionMarks(media.size()) + ")";

        String[] args = new String[media.size()];
        for(int i=0; i<media.size(); ++i){
            args[i] = media.get(i);
        }

        Cursor cursor = contentResolver.query(UploadContract.AutoUploads.CONTENT_URI, proj, where, args, null);
        List<String> matchingPaths = new ArrayList<>();

        // A null cursor yields an empty list, which makes every candidate in this chunk look new.
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    int dataCol = cursor.getColumnIndex("path_to_file_on_disk");
                    if(dataCol != -1) {

                        matchingPaths.add(cursor.getString(dataCol));

                    }
                }while (cursor.moveToNext());
            }
        }

        CursorUtil.closeCursor(cursor);
        return matchingPaths;
    }


}
