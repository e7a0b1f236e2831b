/*
 * Shows a dialog that asks for a URL to upload from the web into a given folder and passes the
 * entered text to the hosting activity. showDialog stores the folder key in the fragment's
 * arguments, and onCreateDialog reads it back and builds the view. The activity receives the URL
 * through the Listener interface only while the fragment is attached.
 */
package com.selbetec.android.ui.main;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;

public class WebUploadDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = WebUploadDialog.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String EXTRA_STRING_FOLDER_KEY = "com.selbetec.android.ui.main.extras.FOLDER_KEY";

    public interface Listener {
        public void onWebUploadUrlConfirmed(String url, String folderKey);
    }

    private EditText urlEditText;

    private String folderKey;

    private Listener listener;

    public static void showDialog(FragmentManager fm, String folderKey) {
        // A destroyed manager is skipped without showing anything.
        if (!fm.isDestroyed()) {
            WebUploadDialog fragment = new WebUploadDialog();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_STRING_FOLDER_KEY, folderKey);
            // The folder key goes into the arguments, which the framework keeps when it recreates
            // the fragment, and is read back in onCreateDialog.
            fragment.setArguments(bundle);
            fragment.show(fm, null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the hosting activity implements Listener. Otherwise button
        // clicks do nothing.
        if (getActivity() instanceof Listener) {
            listener = (Listener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so a click that arrives afterwards is ignored and the activity is no
        // longer referenced.
        listener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the arguments set by showDialog. An instance created any other way has none.
        folderKey = getArguments().getString(EXTRA_STRING_FOLDER_KEY);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_web_upload, null);
        urlEditText = (EditText)view.findViewById(R.id.url_edit_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(R.string.dialog_title_web_upload);
        builder.setPositiveButton(R.string.dialog_button_upload, this);
        builder.setNegativeButton(R.string.dialog_button_cancel, this);

        return builder.create();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onClick(DialogInterface dialog, int which) {
        logger.verbose("onClick() - which: " + which + ", dialog: " + dialog);
        if (listener != null) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The raw text is passed on without trimming or checking, so an empty field
                    // gives an empty URL.
                    String url = urlEditText.getText().toString();
                    listener.onWebUploadUrlConfirmed(url, folderKey);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                    break;
            }
        }
    }
}
