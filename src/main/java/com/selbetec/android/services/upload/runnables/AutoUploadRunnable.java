/*
 * Runs a file upload for an AutoUpload only while the auto-upload preference is on; otherwise it
 * reports the upload back through the listener without calling the parent run.
 */
package com.selbetec.android.services.upload.runnables;

import android.support.annotation.NonNull;

import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.android.shared_preferences.AppSharedPreferences;

public class AutoUploadRunnable extends FileUploadRunnable {
    private AutoUpload upload;
    private Listener listener;

    public AutoUploadRunnable(MediaFireApiClient mediaFire, AutoUpload upload, @NonNull Listener listener) {
        super(mediaFire, upload, listener);
        this.upload = upload;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The preference is read at run time with a default of false, so an upload queued while
        // enabled is not sent if the setting is turned off before it runs.
        boolean shouldUploadAutoUploads = AppSharedPreferences.getBoolean(
                "com.selbetec.android.keys.Preferences.AUTO_UPLOAD", false);
        if (shouldUploadAutoUploads) {
            super.run();
        } else {
            listener.onAutoUploadDisabled(upload);
        }
    }

    public interface Listener extends FileUploadRunnable.Listener<AutoUpload> {
        void onAutoUploadDisabled(AutoUpload upload);
    }
}
