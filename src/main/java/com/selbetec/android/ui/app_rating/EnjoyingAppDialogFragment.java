/*
 * Decides whether to show a rate-the-app prompt, and only when the stored preferences allow it
 * shows a two-button alert that the user cannot cancel. Both show overloads first call showDialog,
 * which reads three preference values: a never-show flag, a launch counter and a first-launch
 * timestamp. AuthenticationActivity writes these values. Button presses go to a listener built
 * from the target fragment passed to newInstance. The dialog dismisses itself whenever it is
 * paused.
 */
package com.selbetec.android.ui.app_rating;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;

import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.shared_preferences.AppSharedPreferences;
import com.selbetec.android.ui.EnjoyingAppDialogOnClickListener;

/**
 * This class provides a view for prompting the user to rate.
 */
public class EnjoyingAppDialogFragment extends DialogFragment {
    private static final String TAG = EnjoyingAppDialogFragment.class.getSimpleName();

    /**
     * The prompt needs both conditions: at least this many counted launches, and more than this
     * many days since the stored first-launch time.
     */
    private static final int MIN_NUMBER_LAUNCHES_TO_OPEN = 10;
    private static final int MIN_NUMBER_DAYS_TO_OPEN = 7;
    //1000ms * 60s * 60m * 24h
    private static final long MILLIS_PER_DAY = DateUtils.DAY_IN_MILLIS;

    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Marks the dialog non-cancelable, so back presses and outside taps do not close it. Stores
     * the caller as target fragment with request code 0, and onCreateDialog later hands it to the
     * button listener.
     */
    public static EnjoyingAppDialogFragment newInstance(Fragment fragment) {
        EnjoyingAppDialogFragment enjoyingAppFragment = new EnjoyingAppDialogFragment();
        enjoyingAppFragment.setCancelable(false);
        enjoyingAppFragment.setTargetFragment(fragment, 0);
        return enjoyingAppFragment;
    }

    /**
     * Returns true only when the never-show flag is false, the launch count is at least 10, a
     * first-launch time is stored, and the current time is past that time plus 7 days.
     */
    private boolean showDialog(){
        String neverShowKey = "com.selbetec.android.keys.Feedback.NEVER_SHOW_FEEDBACK";
        String feedbackLaunchesKey = "com.selbetec.android.keys.Feedback.TIMES_LAUNCHED_FEEDBACK";
        String feedbackDateKey = "com.selbetec.android.keys.Feedback.DATE_LAUNCHED_FEEDBACK";

        // The default of true keeps the prompt hidden when the flag has never been written.
        final boolean neverShow = AppSharedPreferences.getBoolean(neverShowKey, true);

        final boolean isDialogShown;
        if (neverShow) {            
            isDialogShown = false;
            
        } else if (AppSharedPreferences.getInt(feedbackLaunchesKey, 0) >= MIN_NUMBER_LAUNCHES_TO_OPEN) {

            long time = System.currentTimeMillis();

            long date_firstlaunch = AppSharedPreferences.getLong(feedbackDateKey, 0);

            // Example: with a first launch at time T, diff becomes positive only once now exceeds
            // T + 7 × 86,400,000 = T + 604,800,000 ms.
            long diff = (time - (date_firstlaunch + 
                    (MIN_NUMBER_DAYS_TO_OPEN * MILLIS_PER_DAY)));

            // A stored date of 0 means no first-launch time was recorded, so the prompt stays
            // hidden even when diff is positive.
            if (diff > 0 && date_firstlaunch != 0) {
                isDialogShown = true;

            } else {
                isDialogShown = false;

            }

        } else {
            isDialogShown = false;
        }
        
        return isDialogShown;
    }

    @Override
    public void show (FragmentManager manager, String tag){
        if (showDialog()){
            super.show(manager, tag);
        }
    }

    @Override
    public int show (FragmentTransaction transaction, String tag){
        if (showDialog()){
            return super.show(transaction, tag);
        }
        else{
            // When the prompt is suppressed, the transaction is never committed and 0 is returned.
            return 0;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.debug("onCreateDialog() called");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_MediaFire_Dialog_Alert);
        builder.setMessage(getString(R.string.dialog_message_initial_review));

        // One listener serves both buttons.
        EnjoyingAppDialogOnClickListener listener = new EnjoyingAppDialogOnClickListener(getTargetFragment());

        builder.setPositiveButton(getString(R.string.initial_review_dialog_positive_button), listener);
        builder.setNegativeButton(getString(R.string.initial_review_dialog_negative_button), listener);

        return builder.create();
    }

    @Override
    public void onPause() {
        logger.debug("onPause");
        // Dismissing here closes the prompt as soon as the host is paused, so it is not shown
        // again on return.
        dismiss();
        super.onPause();
    }
}
