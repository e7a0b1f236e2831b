/*
 * Row holder for a plain file upload. bind wraps the cursor row in a FileUpload and then lets the
 * UploadViewHolder base class fill the shared views. A click hands that FileUpload to the
 * listener. The base class reaches the upload through getUpload, getPlaceholderResource and
 * getItemToLoad, which all read the field set in bind.
 */
package com.selbetec.android.ui.upload_visualization;

import android.database.Cursor;
import android.view.View;

import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.provider.account.Upload;
import com.selbetec.android.ui.IconResource;

public class FileUploadHolder extends UploadViewHolder {

  public interface Listener {
    void onClick(FileUpload fileUpload);
  }

  private final Listener listener;
  /**
   * Null until the first bind; the overridden hooks below dereference it.
   */
  private FileUpload fileUpload;

  public FileUploadHolder(View itemView, Listener listener) {
    super(itemView);
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    if (listener != null) {
      // Passes the upload from the most recent bind, which is null if none has happened.
      listener.onClick(fileUpload);
    }
  }

  @Override
  protected Upload getUpload() {
    return fileUpload;
  }

  @Override
  protected int getPlaceholderResource() {
    // The placeholder icon is chosen from the file's on-disk path, which is also the item handed
    // out for loading.
    return IconResource.getResourceFromPath(fileUpload.getPathToFileOnDisk());
  }

  @Override
  protected String getItemToLoad() {
    return fileUpload.getPathToFileOnDisk();
  }

  @Override
  public void bind(Cursor cursor) {
    fileUpload = new FileUpload(cursor); // must initialize this data before calling superclass method
    super.bind(cursor);
  }

  @Override
  public String toString() {
    return "FileUploadHolder{" + //
        "listener=" + listener + //
        ", statusImageView=" + statusImageView + //
        ", filenameTextView=" + filenameTextView + //
        ", statusTextView=" + statusTextView + //
        ", uploadProgressBar=" + uploadProgressBar + //
        ", fileUpload=" + fileUpload + //
        "} " + super.toString();
  }
}
