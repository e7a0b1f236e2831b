/*
 * Marks auto-uploads whose source files have left the device media store for this type.
 * handleAnyDeletedMediaInApp compares one page of device paths with one page of tracked paths.
 * Each tracked path missing from the device page is re-checked against the full media store in
 * queries of up to 100 paths. Only paths still absent are bulk-updated to status 80 through
 * AutoUploadDBUtil, and the update's count is returned.
 */
package com.selbetec.android.services.media_monitor;

import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.utils.ArrayUtil;
import com.selbetec.android.utils.CursorUtil;
import com.selbetec.android.utils.StringUtil;
import com.selbetec.android.utils.database.AutoUploadDBUtil;

import java.util.ArrayList;
import java.util.List;

class DeleteMediaStoreItems{

    private final AppLogger logger;
    private MediaStoreType type;
    private ContentResolver contentResolver;

    public DeleteMediaStoreItems(MediaStoreType type, ContentResolver contentResolver){
        logger = new AppLogger(getClass().getSimpleName());
        this.type = type;
        this.contentResolver = contentResolver;
    }


    // Returns number of items changed
    public int handleAnyDeletedMediaInApp(List<String> deviceMediaPathList, List<String> appMediaPathList) throws RemoteException, OperationApplicationException {

        // A null device list skips the quick exit and makes every app path a candidate. An app
        // page that is a subset of the device page returns 0 without any query. appMediaPathList
        // is dereferenced on every path, so it must not be null.
        if(deviceMediaPathList != null && deviceMediaPathList.containsAll(appMediaPathList)){
            logger.debug("[type: "+ String.valueOf(type) +"]All app items in android, quick exit, nothing to delete");
        } else {

            List<String> potentiallyDeletedMediaPaths = new ArrayList<>();
            if(deviceMediaPathList == null) {
                // This assigns the caller's list itself rather than building a new one.
                potentiallyDeletedMediaPaths = appMediaPathList;
            }else{
                for(String mediaPath : appMediaPathList){

                    if(!deviceMediaPathList.contains(mediaPath)){
                        potentiallyDeletedMediaPaths.add(mediaPath);
                    }
                }
            }
            // Comparing pages alone can flag paths that are on the device but beyond this page, so
            // each candidate is confirmed against the whole media store first.
            List<String> deletedMediaPaths = verifyPotentiallyDeletedPaths(potentiallyDeletedMediaPaths);

            logger.debug("[type: " + String.valueOf(type) + "]Found " + String.valueOf(potentiallyDeletedMediaPaths.size()) + " potentially deleted items and " + String.valueOf(deletedMediaPaths.size()) + " of those were actually deleted");

            // 80 marks the upload's media as deleted from the device
            int numberUpdated = AutoUploadDBUtil.bulkUpdateStatusForPaths(deletedMediaPaths, 80, contentResolver);

            logger.debug("[type: " + String.valueOf(type) +"]Finished updating " + String.valueOf(numberUpdated) + " items to deleted.");
            return numberUpdated;
        }

        return 0;
    }



    /**
     * Returns the candidates not found in the media store, queried in chunks of up to 100, in
     * input order. A null cursor for any chunk makes that chunk's paths look deleted.
     */
    private List<String> verifyPotentiallyDeletedPaths(List<String> potentiallyDeletedMediaPaths){

        List<List<String>> choppedList = ArrayUtil.chopStringList(potentiallyDeletedMediaPaths, 100);
        List<String> foundMediaPaths = new ArrayList<>();

        for(List<String> pathChunk : choppedList){
            foundMediaPaths.addAll(getPathsOfMediaFromListInMediaStore(pathChunk, contentResolver));
        }

        List<String> deletedMediaPaths = new ArrayList<>();
        for(String potentiallyDeleted : potentiallyDeletedMediaPaths){
            if(!foundMediaPaths.contains(potentiallyDeleted)){
                deletedMediaPaths.add(potentiallyDeleted);
            }
        }
        return deletedMediaPaths;
    }

    /**
     * Queries the DATA column at the type's external content URI for any of the given paths, each
     * bound as a ? argument.
     */
    private List<String> getPathsOfMediaFromListInMediaStore(List<String> media, ContentResolver contentResolver){

        String[] proj = new String[]{
                MediaStore.MediaColumns.DATA,
        };

        String where = MediaStore.MediaColumns.DATA + " IN (" + StringUtil.getCommaSeparatedQuestionMarks(media.size()) + ")";

        String[] args = new String[media.size()];
        for(int i=0; i<media.size(); ++i){
            args[i] = media.get(i);
        }

        Cursor cursor = contentResolver.query(type.getExternalUri(), proj, where, args, null);
        List<String> matchingPaths = new ArrayList<>();

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    int dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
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
