package com.selbetec.android.ui.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.selbetec.android.R;

/**
 * Modal loading spinner for a folder fetch. It cannot be cancelled by the user, so whoever shows
 * it must dismiss it, typically by looking it up with the same tag.
 */
public class FolderLoadingProgressDialog extends DialogFragment {
    public static void showFolderLoadingProgressDialog(FragmentManager fragmentManager, String tag) {
        FolderLoadingProgressDialog dialog = new FolderLoadingProgressDialog();
        dialog.show(fragmentManager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog folderLoadingProgressDialog = new ProgressDialog(getContext());
        folderLoadingProgressDialog.setIndeterminate(true);
        folderLoadingProgressDialog.setMax(100);
        // Back press and outside touches are both blocked, so only code can close the dialog. The
        // fragment's own flag is the one it applies to its dialog.
        setCancelable(false);
        folderLoadingProgressDialog.setCanceledOnTouchOutside(false);
        folderLoadingProgressDialog.setMessage(getString(R.string.dialog_message_loading_folder));
        return folderLoadingProgressDialog;
    }
}
