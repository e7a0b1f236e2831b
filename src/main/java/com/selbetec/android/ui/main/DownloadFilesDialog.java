/*
 * Confirms downloading a list of files. showDialog stores the list in the arguments, and
 * onCreateDialog shows its size in the message. The positive button passes the list, read again
 * from the arguments, to a host that implements OnConfirmDownloadsListener; otherwise nothing is
 * started.
 */
package com.selbetec.android.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.selbetec.android.R;
import com.selbetec.android.provider.account.AccountFile;

import java.util.ArrayList;

/**
 * Asks the user to confirm downloading the selected files to the device.
 */
public class DownloadFilesDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = DownloadFilesDialog.class.getSimpleName();

    /**
     * Each dialog instance has its own argument Bundle, so sharing this key string with
     * DeleteItemsDialog causes no clash.
     */
    private static final String EXTRA_PARCELABLE_ARRAY_LIST_FILES = "com.selbetec.android.ui.main.extras.FILES";

    public interface OnConfirmDownloadsListener {
        void onDownloadFilesConfirmed(ArrayList<AccountFile> files);
    }

    private OnConfirmDownloadsListener listener;

    /**
     * files must not be null, since onCreateDialog calls size() on it.
     */
    public static void showDialog(FragmentManager fragmentManager, ArrayList<AccountFile> files) {
        if (!fragmentManager.isDestroyed()) {
            DownloadFilesDialog fragment = new DownloadFilesDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FILES, files);
            fragment.setArguments(bundle);
            fragment.show(fragmentManager, TAG);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface gets a dialog whose download button only
        // closes it.
        if (context instanceof OnConfirmDownloadsListener) {
            listener = (OnConfirmDownloadsListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A list of 3 files fills the message's count with 3.
        ArrayList<AccountFile> files = getArguments().getParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FILES);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_download_files);
        builder.setMessage(getString(R.string.dialog_message_download_files, files.size()));
        builder.setPositiveButton(R.string.dialog_button_download, this);
        builder.setNegativeButton(R.string.dialog_button_cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && listener != null) {
            ArrayList<AccountFile> files = getArguments().getParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FILES);
            listener.onDownloadFilesConfirmed(files);
        }
    }
}
