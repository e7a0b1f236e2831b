/*
 * Adapts the upload cursor to RecyclerView rows, choosing a holder class for each row from its
 * upload type and relaying holder clicks to a single OnUploadClickedListener. getItemViewType
 * moves the cursor to the row and maps "file", "auto" and "web" to three view types.
 * onCreateViewHolder inflates the same layout for all three but wraps it in the matching holder,
 * passing this adapter as the holder's listener. Clicks travel from holder to adapter to the
 * registered listener, which is the fragment in this document.
 */
package com.selbetec.android.ui.upload_visualization;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.provider.account.Upload;
import com.selbetec.android.provider.account.WebUpload;
import com.selbetec.android.ui.CursorRecyclerViewAdapter;

public class FileTransferRecyclerViewAdapter extends CursorRecyclerViewAdapter<UploadViewHolder> implements //
    FileUploadHolder.Listener, WebUploadHolder.Listener, AutoUploadHolder.Listener {
  private static final String TAG = FileTransferRecyclerViewAdapter.class.getSimpleName();

  private final AppLogger logger = new AppLogger(TAG);

  /**
   * Distinct codes compared only within this class, between getItemViewType and
   * onCreateViewHolder.
   */
  private static final int VIEW_TYPE_WEB_UPLOAD = 100;
  private static final int VIEW_TYPE_FILE_UPLOAD = 200;
  private static final int VIEW_TYPE_AUTO_UPLOAD = 300;

  private OnUploadClickedListener listener;

  public interface OnUploadClickedListener {

    void onClick(FileUpload fileUpload);

    void onClick(AutoUpload autoUpload);

    void onClick(WebUpload webUpload);
  }

  public FileTransferRecyclerViewAdapter(Cursor cursor) {
    super(cursor);
  }

  public void setOnUploadClickedListener(OnUploadClickedListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemViewType(int position) {
    // Stays INVALID_TYPE when there is no cursor or the type string matches none of the three.
    int viewType = RecyclerView.INVALID_TYPE;
    Cursor cursor = getCursor();
    if (cursor == null) {
      logger.verbose("getItemViewType() position: " + position + " INVALID_TYPE: cursor was null");
    } else {
      // Positions the shared cursor so that the Upload is built from this row.
      cursor.moveToPosition(position);
      Upload upload = new Upload(cursor);
      if ("file".equals(upload.getUploadType())) {
        viewType = VIEW_TYPE_FILE_UPLOAD;
      } else if ("auto".equals(upload.getUploadType())) {
        viewType = VIEW_TYPE_AUTO_UPLOAD;
      } else if ("web".equals(upload.getUploadType())) {
        viewType = VIEW_TYPE_WEB_UPLOAD;
      } else {
        logger.verbose("getItemViewType() position: " + position + " INVALID_TYPE: " + upload);
      }
    }

    return viewType;
  }

  @Override
  public UploadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

    // Any view type other than the three known ones leaves this null.
    UploadViewHolder uploadViewHolder = null;
    if (VIEW_TYPE_FILE_UPLOAD == viewType) {
      View view = layoutInflater.inflate(R.layout.view_holder_file_transfer, parent, false);
      uploadViewHolder = new FileUploadHolder(view, this);
    } else if (VIEW_TYPE_AUTO_UPLOAD == viewType) {
      View view = layoutInflater.inflate(R.layout.view_holder_file_transfer, parent, false);
      uploadViewHolder = new AutoUploadHolder(view, this);
    } else if (VIEW_TYPE_WEB_UPLOAD == viewType) {
      View view = layoutInflater.inflate(R.layout.view_holder_file_transfer, parent, false);
        uploadViewHolder = new WebUploadHolder(view, this);
    }
    return uploadViewHolder;
  }

  @Override
  public void onBindViewHolderCursor(UploadViewHolder holder, Cursor cursor) {
    // Each holder reads its own upload from the cursor in bind; the instanceof checks decide which
    // holders are bound.
    if (holder != null) {
      if (holder instanceof FileUploadHolder) {
        holder.bind(cursor);
      } else if (holder instanceof WebUploadHolder) {
        logger.verbose("onBindViewHolderCursor() of web uplaod");
        holder.bind(cursor);
        holder.bind(cursor);
      }
    }
  }

  /**
   * These three methods satisfy the holder Listener interfaces and pass clicks on; they do nothing
   * until setOnUploadClickedListener has been called.
   */
  @Override
  public void onClick(FileUpload fileUpload) {
    if (listener != null) {
      listener.onClick(fileUpload);
    }
  }

  @Override
  public void onClick(WebUpload webUpload) {
    if (listener != null) {
      listener.onClick(webUpload);
    }
  }

  @Override
  public void onClick(AutoUpload autoUpload) {
    if (listener != null) {
      listener.onClick(autoUpload);
    }
  }
}
