package com.selbetec.android.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AnalyticsEvent;

/**
 * Offers to view (in another app, through the file's direct link) or download a file that is
 * neither an image nor audio or video.
 */
public class NonMediaInteractionDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = NonMediaInteractionDialog.class.getSimpleName();

    private static final String EXTRA_PARCELABLE_FILE = "com.selbetec.android.ui.main.extras.FILE";

    public interface OnNonMediaInteractionListener {
        void onDownloadFileConfirmed(AccountFile file);

        void onViewFileConfirmed(AccountFile file);
    }

    private OnNonMediaInteractionListener listener;

    public static void showDialog(FragmentManager fragmentManager, AccountFile file) {
        if (!fragmentManager.isDestroyed()) {
            NonMediaInteractionDialog fragment = new NonMediaInteractionDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_PARCELABLE_FILE, file);
            fragment.setArguments(bundle);
            fragment.show(fragmentManager, TAG);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnNonMediaInteractionListener) {
            listener = (OnNonMediaInteractionListener) context;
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
        AccountFile file = getArguments().getParcelable(EXTRA_PARCELABLE_FILE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(file.getContentName());
        builder.setMessage(R.string.dialog_message_non_media_interaction);
        builder.setPositiveButton(R.string.dialog_button_view, this);
        builder.setNeutralButton(R.string.dialog_button_download, this);
        builder.setNegativeButton(R.string.dialog_button_cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener == null) {
            return;
        }
        AccountFile file = getArguments().getParcelable(EXTRA_PARCELABLE_FILE);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.DOCUMENT_CONSUMED_WEB_VIEW_ATTEMPT);
                listener.onViewFileConfirmed(file);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                listener.onDownloadFileConfirmed(file);
                break;
            default:
                break;
        }
    }
}
