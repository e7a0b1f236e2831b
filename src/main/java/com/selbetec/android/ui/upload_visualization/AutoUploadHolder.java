/*
 * File upload row for camera auto uploads. The parent's click listener is null. bind builds an
 * AutoUpload from the same cursor row, and a click hands it to this row's own Listener.
 */
package com.selbetec.android.ui.upload_visualization;

import android.database.Cursor;
import android.view.View;

import com.selbetec.android.provider.account.AutoUpload;

/**
 * Row for a camera auto upload. It shows like a file upload; clicks carry the AutoUpload.
 */
public class AutoUploadHolder extends FileUploadHolder {

    public interface Listener {
        void onClick(AutoUpload autoUpload);
    }

    private final Listener listener;
    private AutoUpload autoUpload;

    public AutoUploadHolder(View itemView, Listener listener) {
        super(itemView, null);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(autoUpload);
        }
    }

    @Override
    public void bind(Cursor cursor) {
        // Built from the cursor's current row before the parent binds its views, so the cursor
        // must already be positioned.
        autoUpload = new AutoUpload(cursor);
        super.bind(cursor);
    }
}
