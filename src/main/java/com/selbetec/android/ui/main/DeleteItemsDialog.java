/*
 * Confirms deleting a selection of files and folders. showDialog stores both lists in the
 * arguments, and onCreateDialog adds their sizes for the message. The positive button hands both
 * lists, read back from the arguments, to a host that implements OnDeleteItemsListener. Because
 * the lists live in the arguments rather than in fields, a dialog recreated by the framework still
 * carries them.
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
import com.selbetec.android.provider.account.AccountFolder;

import java.util.ArrayList;

/**
 * Asks the user to confirm deleting the selected files and folders.
 */
public class DeleteItemsDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = DeleteItemsDialog.class.getSimpleName();

    private static final String EXTRA_PARCELABLE_ARRAY_LIST_FILES = "com.selbetec.android.ui.main.extras.FILES";
    private static final String EXTRA_PARCELABLE_ARRAY_LIST_FOLDERS = "com.selbetec.android.ui.main.extras.FOLDERS";

    public interface OnDeleteItemsListener {
        void onDeleteItemsConfirmed(ArrayList<AccountFile> files, ArrayList<AccountFolder> folders);
    }

    private OnDeleteItemsListener listener;

    /**
     * Both lists are needed even when one kind is absent: onCreateDialog calls size() on each, so
     * pass an empty list rather than null.
     */
    public static void showDialog(FragmentManager fragmentManager, ArrayList<AccountFile> files, ArrayList<AccountFolder> folders) {
        if (!fragmentManager.isDestroyed()) {
            DeleteItemsDialog fragment = new DeleteItemsDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FILES, files);
            bundle.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FOLDERS, folders);
            fragment.setArguments(bundle);
            fragment.show(fragmentManager, TAG);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDeleteItemsListener) {
            listener = (OnDeleteItemsListener) context;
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
        // A selection of 2 files and 3 folders puts 5 into the message.
        int count = getFiles().size() + getFolders().size();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_delete_items);
        builder.setMessage(getString(R.string.dialog_message_delete_items, count));
        builder.setPositiveButton(R.string.dialog_button_delete, this);
        builder.setNegativeButton(R.string.dialog_button_cancel, this);
        return builder.create();
    }

    /**
     * Read from the arguments on each call, so the message count and the lists given to the
     * listener come from the same stored data.
     */
    private ArrayList<AccountFile> getFiles() {
        return getArguments().getParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FILES);
    }

    private ArrayList<AccountFolder> getFolders() {
        return getArguments().getParcelableArrayList(EXTRA_PARCELABLE_ARRAY_LIST_FOLDERS);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts; the negative button, or a missing listener, leaves the
        // items untouched.
        if (which == DialogInterface.BUTTON_POSITIVE && listener != null) {
            listener.onDeleteItemsConfirmed(getFiles(), getFolders());
        }
    }
}
