/*
 * Each constant ties the external content uri of one collection to a media_type number and a
 * preference key of its own. DeviceMediaStoreMonitorService walks values() to register one
 * observer per constant, so adding a constant adds a watched collection.
 */
package com.selbetec.android.services.media_monitor;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The device media collections watched for camera auto upload, with the media_type value their
 * auto uploads are stored under.
 */
public enum MediaStoreType {
    IMAGES(0, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "com.selbetec.android.keys.MediaMonitor.IMAGES_LAST_FULL_SYNC_MILLIS"),
    VIDEO(10, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            "com.selbetec.android.keys.MediaMonitor.VIDEO_LAST_FULL_SYNC_MILLIS");

    private final int mediaType;
    private final Uri externalUri;
    /**
     * A separate key per type, so each collection keeps its own stored value.
     */
    private final String lastFullSyncMillisPrefKey;

    MediaStoreType(int mediaType, Uri externalUri, String lastFullSyncMillisPrefKey) {
        this.mediaType = mediaType;
        this.externalUri = externalUri;
        this.lastFullSyncMillisPrefKey = lastFullSyncMillisPrefKey;
    }

    /**
     * 0 for images, 10 for video, as stored in the uploads media_type column.
     */
    public int getMediaType() {
        return mediaType;
    }

    /**
     * The uri the service registers the observer on, with descendants included.
     */
    public Uri getExternalUri() {
        return externalUri;
    }

    public String getLastFullSyncMillisPrefKey() {
        return lastFullSyncMillisPrefKey;
    }
}
