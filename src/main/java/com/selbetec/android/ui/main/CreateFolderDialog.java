/*
 * Shows an alert dialog with a text field for a new folder name. showDialog stores the parent
 * folder key in the arguments. onAttach takes the host as listener when it implements
 * OnCreateFolderListener, and onDetach drops it again. On the positive button, onClick reads the
 * key back and passes it on with the field's trimmed text. Cancel, or a host without the listener,
 * does nothing.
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
import android.view.View;
import android.widget.EditText;

import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;

/**
 * Asks for the name of a new folder and hands it, with the parent folder key, to the hosting
 * activity. The name is passed on trimmed; the activity checks it.
 */
public class CreateFolderDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = CreateFolderDialog.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String EXTRA_STRING_PARENT_FOLDER_KEY = "com.selbetec.android.ui.main.extras.PARENT_FOLDER_KEY";

    public interface OnCreateFolderListener {
        void onCreateNewFolderConfirmed(String parentFolderKey, String folderName);
    }

    private OnCreateFolderListener listener;
    private EditText folderNameEditText;

    /**
     * Returns without showing anything once the fragment manager is destroyed, so a late call from
     * a finished activity is dropped. A null key is stored and handed back as it is.
     */
    public static void showDialog(FragmentManager fragmentManager, String parentFolderKey) {
        if (!fragmentManager.isDestroyed()) {
            CreateFolderDialog fragment = new CreateFolderDialog();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_STRING_PARENT_FOLDER_KEY, parentFolderKey);
            fragment.setArguments(bundle);
            fragment.show(fragmentManager, TAG);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and the dialog then
        // closes without effect.
        if (context instanceof OnCreateFolderListener) {
            listener = (OnCreateFolderListener) context;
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
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_folder, null);
        folderNameEditText = (EditText) view.findViewById(R.id.folder_name_edit_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_create_folder);
        builder.setView(view);
        // Both buttons route to this fragment's onClick, which tells them apart by the which
        // argument.
        builder.setPositiveButton(R.string.dialog_button_create, this);
        builder.setNegativeButton(R.string.dialog_button_cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        logger.verbose("onClick() which: " + which);
        if (which == DialogInterface.BUTTON_POSITIVE && listener != null) {
            String parentFolderKey = getArguments().getString(EXTRA_STRING_PARENT_FOLDER_KEY);
            // folderNameEditText is set in onCreateDialog, before any button can be pressed. Input
            // made only of spaces arrives as an empty string.
            listener.onCreateNewFolderConfirmed(parentFolderKey, folderNameEditText.getText().toString().trim());
        }
    }
}
