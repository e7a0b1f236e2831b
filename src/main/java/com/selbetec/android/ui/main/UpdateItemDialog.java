/*
 * Gathers a new name, description and privacy flag for one account item and hands them to the host
 * activity. The static show methods put the item and a file-or-folder flag into the fragment
 * arguments, which survive recreation. onCreateDialog reads the arguments back and fills the
 * fields. onClick trims and checks the name, then calls the listener method that matches the flag,
 * passing the item's content key. Nothing is reported unless the host activity implements
 * OnUpdateItemListener.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selbetec.android.R;
import com.selbetec.android.provider.account.AccountContent;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.utils.ToastUtils;

/**
 * Edits the name, description and privacy of one file or one folder. The fields start with the
 * item's current values; an empty name is refused with a toast.
 */
public class UpdateItemDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = UpdateItemDialog.class.getSimpleName();

    /**
     * Argument keys shared by showDialog, which writes them, and getItem and isFile, which read
     * them.
     */
    private static final String EXTRA_PARCELABLE_ITEM = "com.selbetec.android.ui.main.extras.ITEM";
    private static final String EXTRA_BOOLEAN_IS_FILE = "com.selbetec.android.ui.main.extras.IS_FILE";

    /**
     * Only this exact privacy value ticks the check box; any other value, including null, leaves
     * it unticked.
     */
    private static final String PRIVACY_PRIVATE = "private";

    /**
     * Receives the original content key and the edited values, and only after the trimmed name was
     * found non-empty.
     */
    public interface OnUpdateItemListener {
        void onUpdateFileConfirmed(String quickKey, String name, String description, boolean shouldMakePrivate);

        void onUpdateFolderConfirmed(String folderKey, String name, String description, boolean shouldMakePrivate);
    }

    /**
     * Set in onAttach only when the activity implements the interface and cleared in onDetach;
     * while it is null, Save does nothing.
     */
    private OnUpdateItemListener listener;

    private EditText nameEditText;
    private EditText descriptionEditText;
    private CheckBox privateCheckBox;

    public static void showFileUpdateDialog(FragmentManager fragmentManager, AccountFile file) {
        showDialog(fragmentManager, file, true);
    }

    public static void showFolderUpdateDialog(FragmentManager fragmentManager, AccountFolder folder) {
        showDialog(fragmentManager, folder, false);
    }

    private static void showDialog(FragmentManager fragmentManager, AccountContent item, boolean isFile) {
        // When the manager is already destroyed, no dialog is shown and the caller is not told.
        if (!fragmentManager.isDestroyed()) {
            UpdateItemDialog fragment = new UpdateItemDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_PARCELABLE_ITEM, item);
            bundle.putBoolean(EXTRA_BOOLEAN_IS_FILE, isFile);
            fragment.setArguments(bundle);
            fragment.show(fragmentManager, TAG);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnUpdateItemListener) {
            listener = (OnUpdateItemListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Reads the flag that showDialog stored; true gives the file title and the file callback.
     */
    private boolean isFile() {
        return getArguments().getBoolean(EXTRA_BOOLEAN_IS_FILE);
    }

    private AccountContent getItem() {
        return getArguments().getParcelable(EXTRA_PARCELABLE_ITEM);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AccountContent item = getItem();

        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_update_item, null);
        nameEditText = (EditText) view.findViewById(R.id.item_name_edit_text);
        descriptionEditText = (EditText) view.findViewById(R.id.item_description_edit_text);
        privateCheckBox = (CheckBox) view.findViewById(R.id.item_private_check_box);

        // The fields are filled from the item only on first creation; after recreation, the text
        // the views restored is kept.
        if (savedInstanceState == null) {
            nameEditText.setText(item.getContentName());
            descriptionEditText.setText(item.getDescription());
            privateCheckBox.setChecked(PRIVACY_PRIVATE.equals(item.getPrivacy()));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(isFile() ? R.string.dialog_title_update_file : R.string.dialog_title_update_folder);
        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_button_save, this);
        builder.setNegativeButton(R.string.dialog_button_cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel ends here, and so does Save when no listener is attached.
        if (which != DialogInterface.BUTTON_POSITIVE || listener == null) {
            return;
        }

        // The name is trimmed, so a name of only spaces counts as empty; the description is passed
        // untrimmed and may be empty.
        String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast(getActivity().getApplicationContext(), R.string.toast_message_item_name_empty);
            return;
        }
        String description = descriptionEditText.getText().toString();
        boolean makePrivate = privateCheckBox.isChecked();

        // The key always comes from the stored item, because the dialog edits only the name, the
        // description and the privacy.
        String key = getItem().getContentKey();
        if (isFile()) {
            listener.onUpdateFileConfirmed(key, name, description, makePrivate);
        } else {
            listener.onUpdateFolderConfirmed(key, name, description, makePrivate);
        }
    }
}
