/*
 * Fills one row of the transfers list from an upload that a subclass supplies. bind reads the
 * upload and the item to load through the abstract getters. It sets the name and a status text
 * chosen by getStatusText. It then shows a determinate, indeterminate or hidden progress bar
 * depending on the status. Finally it loads a thumbnail with Glide when the item is a local file,
 * and otherwise shows the subclass's placeholder.
 */
package com.selbetec.android.ui.upload_visualization;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbetec.android.R;
import com.selbetec.android.provider.account.Upload;

import java.io.File;

/**
 * One row of the transfers list: icon or thumbnail, name, status text and progress. Subclasses
 * build their upload from the cursor before calling bind, and take the row's clicks.
 */
public abstract class UploadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected final ImageView statusImageView;
    protected final TextView filenameTextView;
    protected final TextView statusTextView;
    protected final ProgressBar uploadProgressBar;

    public UploadViewHolder(View itemView) {
        super(itemView);
        // The whole row is the click target; what onClick does is left to the subclass.
        itemView.setOnClickListener(this);
        statusImageView = (ImageView) itemView.findViewById(R.id.file_transfer_image_view);
        filenameTextView = (TextView) itemView.findViewById(R.id.file_transfer_name_text_view);
        statusTextView = (TextView) itemView.findViewById(R.id.file_transfer_status_text_view);
        uploadProgressBar = (ProgressBar) itemView.findViewById(R.id.file_transfer_progress_bar);
    }

    /**
     * Must already reflect the current row when bind runs, since bind reads it before anything
     * else.
     */
    protected abstract Upload getUpload();

    protected abstract int getPlaceholderResource();

    /**
     * A path on the device or a URL; a readable local file is shown as a thumbnail.
     */
    protected abstract String getItemToLoad();

    public void bind(Cursor cursor) {
        Upload upload = getUpload();
        Context context = itemView.getContext();
        String item = getItemToLoad();

        // An upload without a file name shows the item itself, so a path such as
        // /sdcard/DCIM/a.jpg appears in full.
        filenameTextView.setText(TextUtils.isEmpty(upload.getFileName()) ? item : upload.getFileName());
        statusTextView.setText(getStatusText(context, upload));

        int status = upload.getUploadStatus();
        // Only status 101 carries a percentage, so it alone gets a determinate bar; the uploading
        // text for this status shows the same percentage.
        if (status == 101) {
            uploadProgressBar.setVisibility(View.VISIBLE);
            uploadProgressBar.setIndeterminate(false);
            uploadProgressBar.setProgress(upload.getPercentage());
        } else if (status == 102 || status == 103 || status == 105 || status == 110) {
            // These are the statuses that getStatusText shows as processing (102 may show the
            // server's description instead); they get a spinning, indeterminate bar.
            uploadProgressBar.setVisibility(View.VISIBLE);
            uploadProgressBar.setIndeterminate(true);
        } else {
            // Every other status (waiting, uploaded or failed) hides the bar, and GONE also frees
            // the bar's space in the row.
            uploadProgressBar.setVisibility(View.GONE);
        }

        int placeholder = getPlaceholderResource();
        // A URL or a path that no longer exists is not a file, so only existing device files reach
        // Glide; the placeholder also covers the wait and any load error.
        if (item != null && new File(item).isFile()) {
            Glide.with(context).load(new File(item)).placeholder(placeholder).error(placeholder)
                    .centerCrop().into(statusImageView);
        } else {
            // Rows are recycled, so any pending or earlier Glide load on this view is cleared
            // first; otherwise an old thumbnail could land over the placeholder.
            Glide.clear(statusImageView);
            statusImageView.setImageResource(placeholder);
        }
    }

    /**
     * Maps each status to a string resource. Statuses not listed fall to the generic failed text,
     * and only 10 includes the API's error message.
     */
    private static String getStatusText(Context context, Upload upload) {
        switch (upload.getUploadStatus()) {
            case 200:
                return context.getString(R.string.upload_status_uploaded);
            case 101:
                return context.getString(R.string.upload_status_uploading, upload.getPercentage());
            case 102:
                // The server's status description is shown when it has text; a null or empty one
                // falls back to the processing text.
                return TextUtils.isEmpty(upload.getStatusDescription())
                        ? context.getString(R.string.upload_status_processing)
                        : upload.getStatusDescription();
            case 103:
            case 105:
            case 110:
                return context.getString(R.string.upload_status_processing);
            case 60:
                return context.getString(R.string.upload_status_waiting_for_network);
            case -1:
            case 81:
            case 99:
            case 100:
            case 106:
                return context.getString(R.string.upload_status_waiting);
            case 10:
                return context.getString(R.string.upload_status_failed_reason, upload.getApiErrorMessage());
            default:
                return context.getString(R.string.upload_status_failed);
        }
    }
}
