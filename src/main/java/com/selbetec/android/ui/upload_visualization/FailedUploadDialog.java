/*
 * Shows a retained alert dialog for one failed upload of one of three kinds and lets the user
 * retry it, remove it or cancel. Each static showDialog overload stores the upload parcelable and
 * a type code in the fragment arguments. onCreateDialog reads the type code back and restores only
 * the matching upload into its field. It then picks a file or web helper to wire the retry and
 * remove buttons. File and auto uploads share one helper class but pass different content URIs on
 * retry, and a web upload shows its URL instead of a disk path.
 */
package com.selbetec.android.ui.upload_visualization;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.provider.account.WebUpload;
import com.selbetec.android.services.upload.FileUploadHelper;
import com.selbetec.android.services.upload.WebUploadHelper;

public class FailedUploadDialog extends DialogFragment {
  private static final String TAG = FailedUploadDialog.class.getSimpleName();

  private final AppLogger logger = new AppLogger(TAG);

  /**
   * Argument keys; the value under the type key decides which of the three parcelable keys
   * onCreateDialog reads back.
   */
  private static final String EXTRA_INT_TYPE = "com.selbetec.android.ui.upload_visualization.extras.TYPE";
  private static final String EXTRA_PARCELABLE_FILE_UPLOAD = "com.selbetec.android.ui.upload_visualization.extras.FILE_UPLOAD";
  private static final String EXTRA_PARCELABLE_AUTO_UPLOAD = "com.selbetec.android.ui.upload_visualization.extras.AUTO_UPLOAD";
  private static final String EXTRA_PARCELABLE_WEB_UPLOAD = "com.selbetec.android.ui.upload_visualization.extras.WEB_UPLOAD";

  /**
   * Type codes stored under EXTRA_INT_TYPE; they are only compared against each other to pick a
   * parcelable key, so they just need to differ.
   */
  private static final int TYPE_FILE = 100;
  private static final int TYPE_AUTO = 200;
  private static final int TYPE_WEB = 300;

  /**
   * Retaining the instance keeps the fragment and its upload fields across configuration changes;
   * the null tag means the dialog cannot later be looked up by tag.
   */
  public static void showDialog(FragmentManager fragmentManager, FileUpload fileUpload) {
    FailedUploadDialog fragment = new FailedUploadDialog();
    Bundle arguments = new Bundle();

    arguments.putParcelable(EXTRA_PARCELABLE_FILE_UPLOAD, fileUpload);
    arguments.putInt(EXTRA_INT_TYPE, TYPE_FILE);

    fragment.setArguments(arguments);
    fragment.setRetainInstance(true);
    fragment.show(fragmentManager, null);
  }

  /**
   * Same as the file overload, but the upload goes under the auto key with TYPE_AUTO, so a later
   * retry targets the auto-uploads URI.
   */
  public static void showDialog(FragmentManager fragmentManager, AutoUpload autoUpload) {
    FailedUploadDialog fragment = new FailedUploadDialog();
    Bundle arguments = new Bundle();

    arguments.putParcelable(EXTRA_PARCELABLE_AUTO_UPLOAD, autoUpload);
    arguments.putInt(EXTRA_INT_TYPE, TYPE_AUTO);

    fragment.setArguments(arguments);
    fragment.setRetainInstance(true);
    fragment.show(fragmentManager, null);
  }

  /**
   * Same pattern for a web upload; the dialog will show its URL and use the web helper.
   */
  public static void showDialog(FragmentManager fragmentManager, WebUpload webUpload) {
    FailedUploadDialog fragment = new FailedUploadDialog();
    Bundle arguments = new Bundle();

    arguments.putParcelable(EXTRA_PARCELABLE_WEB_UPLOAD, webUpload);
    arguments.putInt(EXTRA_INT_TYPE, TYPE_WEB);

    fragment.setArguments(arguments);
    fragment.setRetainInstance(true);
    fragment.show(fragmentManager, null);
  }

  /**
   * At most one of these is set per instance; the if/else chain in onCreateDialog checks them in
   * file, auto, web order.
   */
  private FileUpload fileUpload;
  private AutoUpload autoUpload;
  private WebUpload webUpload;

  @Override
  public
  @NonNull
  Dialog onCreateDialog(Bundle savedInstanceState) {
    logger.verbose("onCreateDialog() " + getArguments());

    // getInt yields 0 when the key is absent, which matches no type code and leaves all three
    // fields null.
    int type = getArguments().getInt(EXTRA_INT_TYPE);
    if (TYPE_FILE == type) {
      fileUpload = getArguments().getParcelable(EXTRA_PARCELABLE_FILE_UPLOAD);
    } else if (TYPE_AUTO == type) {
      autoUpload = getArguments().getParcelable(EXTRA_PARCELABLE_AUTO_UPLOAD);
    } else if (TYPE_WEB == type) {
      webUpload = getArguments().getParcelable(EXTRA_PARCELABLE_WEB_UPLOAD);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dialog_title_failed_upload);
    if (fileUpload != null) {
      // Declared final so the anonymous button listeners below can capture it; built from the
      // application context rather than the activity.
      final FileUploadHelper fileUploadHelper = new FileUploadHelper(MediaFireApp
          .getContext());
      // A file upload is identified to the user by its path on disk.
      builder.setMessage(fileUpload.getPathToFileOnDisk());
      builder.setPositiveButton(R.string.dialog_button_retry, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The listener reads the field at click time, so it acts on whatever upload was restored
          // in this call.
          fileUploadHelper.retryUpload(UploadContract.FileUploads.CONTENT_URI, fileUpload);
        }
      });
      builder.setNeutralButton(R.string.dialog_button_remove, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          fileUploadHelper.deleteUpload(fileUpload);
        }
      });
    } else if (autoUpload != null) {
      // Same helper class as the file branch; only the URI passed on retry differs.
      final FileUploadHelper fileUploadHelper = new FileUploadHelper(MediaFireApp
          .getContext());
      builder.setMessage(autoUpload.getPathToFileOnDisk());
      builder.setPositiveButton(R.string.dialog_button_retry, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          fileUploadHelper.retryUpload(UploadContract.AutoUploads.CONTENT_URI, autoUpload);
        }
      });
      builder.setNeutralButton(R.string.dialog_button_remove, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          fileUploadHelper.deleteUpload(autoUpload);
        }
      });
    } else if (webUpload != null) {
      // Web uploads use their own helper, whose retry takes just the upload and no content URI.
      final WebUploadHelper webUploadHelper = new WebUploadHelper(MediaFireApp.getContext());
      builder.setMessage(webUpload.getUrl());
      builder.setPositiveButton(R.string.dialog_button_retry, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          webUploadHelper.retryUpload(webUpload);
        }
      });
      builder.setNeutralButton(R.string.dialog_button_remove, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          webUploadHelper.deleteUpload(webUpload);
        }
      });
    } else {
      // Reached for an unknown type code or a missing parcelable; the dialog is still built, with
      // only the title and the cancel button.
      logger.warning("failed upload received args: " + getArguments());
    }
    // Added after the branches, so every dialog, including the fallback one, has a cancel button.
    builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    return builder.create();
  }

  @Override
  public void onDestroyView() {
    // Keep a retained dialog from being dismissed when its view is destroyed.
    if (getDialog() != null && getRetainInstance()) {
      // This must run before super.onDestroyView, because the dismiss message is what the base
      // class's teardown would send to close the dialog.
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }
}
