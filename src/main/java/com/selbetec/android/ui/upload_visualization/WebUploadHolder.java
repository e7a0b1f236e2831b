/*
 * Turns one cursor row into a WebUpload and shows it as a list item. bind builds the WebUpload
 * from the cursor's current row before handing the cursor to the base holder. The getters below
 * read that WebUpload, so they give its URL and a URL-based placeholder icon. Clicks pass the
 * bound WebUpload to an optional listener.
 */
package com.selbetec.android.ui.upload_visualization;

import android.database.Cursor;
import android.view.View;

import com.selbetec.android.provider.account.Upload;
import com.selbetec.android.provider.account.WebUpload;
import com.selbetec.android.ui.IconResource;

/**
 * RecyclerView.ViewHolder for displaying WebUpload class.
 * <p>
 * Delegates status of upload to {@link UploadViewHolder}.
 * Hands off click events to a listener.
 */
public class WebUploadHolder extends UploadViewHolder {
    private final Listener listener;
    /**
     * Stays null until bind runs, so the getters below are only valid after binding.
     */
    private WebUpload webUpload;

    public WebUploadHolder(View itemView, Listener listener) {
        super(itemView);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A null listener makes clicks do nothing.
        if (listener != null) {
            listener.onClick(webUpload);
        }
    }

    @Override
    protected Upload getUpload() {
        return webUpload;
    }

    @Override
    protected int getPlaceholderResource() {
        return IconResource.getResourceFromUrl(webUpload.getUrl());
    }

    @Override
    protected String getItemToLoad() {
        return webUpload.getUrl();
    }

    @Override
    public void bind(Cursor cursor) {
        // Set before super.bind so the overridden getters see this row's upload.
        webUpload = new WebUpload(cursor);
        super.bind(cursor);
    }

    @Override
    public String toString() {
        return "WebUploadHolder{" +
                "listener=" + listener +
                ", statusImageView=" + statusImageView +
                ", filenameTextView=" + filenameTextView +
                ", statusTextView=" + statusTextView +
                ", uploadProgressBar=" + uploadProgressBar +
                ", webUpload=" + webUpload +
                "} " + super.toString();
    }

    public interface Listener {
        void onClick(WebUpload webUpload);
    }
}
