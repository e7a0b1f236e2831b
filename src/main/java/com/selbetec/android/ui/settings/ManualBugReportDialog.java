/*
 * Collects free text from the user and, on Send, passes it to ErrorReportIntentService as a
 * user-submitted report, with the dialog title as its title. A toast either confirms the send or
 * says the text was empty. Every button ends with the dialog dismissed, including Send with empty
 * text.
 */
package com.selbetec.android.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.services.reporting.ErrorReportIntentService;
import com.selbetec.android.utils.ToastUtils;

/**
 * A text box whose content is sent as a user-submitted error report. An empty text sends nothing.
 */
public class ManualBugReportDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = ManualBugReportDialog.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Assigned in onCreateDialog and read only in onClick, which runs after the dialog exists.
     */
    private EditText messageEditText;

    public static ManualBugReportDialog newInstance() {
        return new ManualBugReportDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_manual_bug_report, null);
        messageEditText = (EditText) view.findViewById(R.id.manual_bug_report_message);

        return new AlertDialog.Builder(getActivity(), R.style.Theme_MediaFire_Dialog_Alert)
                .setTitle(R.string.manual_bug_report_title)
                .setView(view)
                .setPositiveButton(R.string.manual_bug_report_send, this)
                .setNegativeButton(R.string.manual_bug_report_cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel, or any button other than Send, only closes the dialog.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            return;
        }

        logger.verbose("onClick.BUTTON_POSITIVE");
        // The application context is used for the service call and the toasts, so neither holds on
        // to the activity.
        Context context = getActivity().getApplicationContext();
        // Trimmed, so text of only whitespace counts as empty; the trimmed text is what gets sent.
        String message = messageEditText.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(context, R.string.manual_bug_report_empty);
        } else {
            // The class USER_SUBMITTED and the number DEFAULT are fixed; the localized dialog
            // title becomes the report title and the message its body.
            ErrorReportIntentService.sendErrorReport(context,
                    ErrorReportIntentService.ErrorClass.USER_SUBMITTED,
                    ErrorReportIntentService.ErrorNumber.DEFAULT,
                    getString(R.string.manual_bug_report_title),
                    message);
            ToastUtils.showShortToast(context, R.string.manual_bug_report_sent);
        }
        dialog.dismiss();
    }
}
