package com.selbetec.android.services.upload.content_observer;

import com.selbetec.android.provider.account.Upload;

import java.util.List;

/**
 * Implemented by the owner of the upload observers. The type passed in each call is the id the
 * observer was created with.
 */
public interface UploadContentObserverInterface {

    /**
     * Whether the observer of this type should look for uploads now.
     */
    boolean shouldFetchUploads(int observerType);

    /**
     * The most rows one fetch of this type hands over.
     */
    int howManyUploads(int observerType);

    /**
     * Rows found by one fetch, already marked queued in the provider. The list may be empty.
     */
    void onFoundUploads(int observerType, List<? extends Upload> uploads);
}
