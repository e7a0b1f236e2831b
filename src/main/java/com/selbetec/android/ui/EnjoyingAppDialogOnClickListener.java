/*
 * Reacts to a button of the enjoying-the-app prompt by closing it and building a follow-up alert,
 * in the app's dialog theme, on the fragment's activity. The positive button leads to a
 * three-button rate dialog sharing one RateAppDialogOnClickListener. Any other button leads to a
 * two-button feedback dialog with a SendFeedbackDialogOnClickListener.
 */
package com.selbetec.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;

/**
 * Handles the "enjoying the app?" prompt. Yes leads to the rate dialog, no to the feedback dialog;
 * the flags are set by those dialogs' own listeners.
 */
public class EnjoyingAppDialogOnClickListener implements DialogInterface.OnClickListener {
    private static final String TAG = EnjoyingAppDialogOnClickListener.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private final Fragment fragment;

    public EnjoyingAppDialogOnClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The prompt is dismissed before the new dialog is shown, so the two never appear
        // together.
        dialog.dismiss();
        Context context = fragment.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_MediaFire_Dialog_Alert);
        // Any button other than positive, neutral included, takes the feedback branch, while the
        // log line there says negative.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            logger.debug("onClick.BUTTON_POSITIVE");
            RateAppDialogOnClickListener rateListener = new RateAppDialogOnClickListener(context);
            builder.setMessage(R.string.dialog_message_rate_app)
                    .setPositiveButton(R.string.rate_app_dialog_positive_button, rateListener)
                    .setNeutralButton(R.string.rate_app_dialog_neutral_button, rateListener)
                    .setNegativeButton(R.string.rate_app_dialog_negative_button, rateListener);
        } else {
            logger.debug("onClick.BUTTON_NEGATIVE");
            SendFeedbackDialogOnClickListener feedbackListener = new SendFeedbackDialogOnClickListener(context);
            builder.setMessage(R.string.dialog_message_send_feedback)
                    .setPositiveButton(R.string.send_feedback_dialog_positive_button, feedbackListener)
                    .setNegativeButton(R.string.send_feedback_dialog_negative_button, feedbackListener);
        }
        // Not cancelable, so back or a touch outside cannot close it; the user must press a button
        // and so reach one of the listeners.
        builder.setCancelable(false).show();
    }
}
