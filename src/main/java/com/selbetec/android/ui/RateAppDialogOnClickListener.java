/*
 * Reacts to the buttons of a rate-the-app dialog. The positive button opens the app's store
 * listing, trying a market: URI first and the store's web page second, and sends any failure to
 * ErrorReportIntentService instead of letting it escape. Positive and negative both set the
 * NEVER_SHOW_FEEDBACK preference, while neutral leaves that flag alone and resets the launch
 * counter and launch date keys. Every branch ends by dismissing the dialog.
 */
package com.selbetec.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.services.reporting.ErrorReportIntentService;
import com.selbetec.android.shared_preferences.AppSharedPreferences;

import java.util.Arrays;

public class RateAppDialogOnClickListener implements DialogInterface.OnClickListener {
    private static final String TAG = RateAppDialogOnClickListener.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Used only to start the store activities; the package name and error reports use the
     * application context instead.
     */
    private Context mContext;

    public RateAppDialogOnClickListener(Context context) {
        mContext = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //noinspection ConstantConditions
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                logger.debug("onClick.BUTTON_POSITIVE");
                //goto market place page
                String appPackageName = MediaFireApp.getContext().getPackageName();
                try {
                    // An ActivityNotFoundException, thrown when no installed app handles the
                    // market: scheme, leads to the web fallback; any other exception is reported
                    // and the web page is not tried.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    // no market app, fall back to the store web page
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                    // NEW_TASK lets this intent start even when mContext is not an Activity
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e2) {
                        // When the web fallback also fails, the error is reported and execution
                        // continues, so the preference below is still written and the dialog still
                        // dismissed.
                        ErrorReportIntentService.sendErrorReport(MediaFireApp.getContext(), ErrorReportIntentService.ErrorClass.UI, ErrorReportIntentService.ErrorNumber.ACTIVITY_NOT_FOUND_EXCEPTION, e2.getMessage(), Arrays.deepToString(e2.getStackTrace()));
                    }
                } catch (Exception e) {
                    ErrorReportIntentService.sendErrorReport(MediaFireApp.getContext(), ErrorReportIntentService.ErrorClass.UI, ErrorReportIntentService.ErrorNumber.EXCEPTION, e.getMessage(), Arrays.deepToString(e.getStackTrace()));
                }

                // never show dialog again
                AppSharedPreferences.putBoolean(
                        "com.selbetec.android.keys.Feedback.NEVER_SHOW_FEEDBACK", true);

                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                logger.debug("onClick.BUTTON_NEGATIVE");
                // never show dialog again
                AppSharedPreferences.putBoolean(
                        "com.selbetec.android.keys.Feedback.NEVER_SHOW_FEEDBACK", true);

                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Neutral means ask later: the counter goes back to 0 and the launch date becomes
                // the current time in milliseconds, while NEVER_SHOW_FEEDBACK stays as it was.
                logger.debug("onClick.BUTTON_NEUTRAL");
                // reset launch counter
                AppSharedPreferences.putInt(
                        "com.selbetec.android.keys.Feedback.TIMES_LAUNCHED_FEEDBACK", 0);
                // reset launch date
                AppSharedPreferences.putLong(
                        "com.selbetec.android.keys.Feedback.DATE_LAUNCHED_FEEDBACK",
                        System.currentTimeMillis());

                dialog.dismiss();
                break;
            default:
                // Any other button value writes no preference and only closes the dialog.
                logger.debug("onClick.default");
                dialog.dismiss();
                break;
        }
    }
}
