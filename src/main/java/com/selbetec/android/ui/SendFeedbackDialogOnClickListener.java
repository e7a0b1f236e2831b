/*
 * Reacts to the buttons of a send-feedback dialog. The positive button closes the dialog, builds a
 * mailto: URI from string resources plus the app version, Android release, SDK level and device
 * maker and model, and opens it through an app chooser. Positive and negative both set the
 * NEVER_SHOW_FEEDBACK preference; any other button only dismisses. getAppVersionName supplies the
 * version text and reports, rather than throws, a lookup failure.
 */
package com.selbetec.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.services.reporting.ErrorReportIntentService;
import com.selbetec.android.shared_preferences.AppSharedPreferences;

import java.util.Arrays;

public class SendFeedbackDialogOnClickListener implements DialogInterface.OnClickListener {
    private static final String TAG = SendFeedbackDialogOnClickListener.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Supplies the string resources, the package manager and the activity start for the email.
     */
    private Context mContext;

    public SendFeedbackDialogOnClickListener(Context context) {
        mContext = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //noinspection ConstantConditions
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                logger.debug("onClick.BUTTON_POSITIVE");
                logger.debug("sendGeneralFeedback()");
                // Dismissal comes first in this branch, so if anything below throws, the dialog is
                // already closed but the preference is not yet written.
                dialog.dismiss();

                String chooserTitle = mContext.getString(R.string.feedback_email_chooser);
                String emailTo = mContext.getString(R.string.feedback_email_to);
                String subject = mContext.getString(R.string.feedback_email_subject);
                String emailBodySpace = mContext.getString(R.string.feedback_email_body_space);
                String emailBodyMediaFireVersionTitle = mContext.getString(R.string.feedback_email_mf_version_title);
                // Empty when the package lookup fails, so the version title is followed only by a
                // space.
                String emailBodyMediaFireVersion = getAppVersionName();
                String emailBodyAndroidVersionTitle = mContext.getString(R.string.feedback_email_android_version_title);
                // For a device on release 7.0 with SDK level 24 this gives "7.0 (24)".
                String emailBodyAndroidVersion = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
                String emailBodyPhone = Build.MANUFACTURER + " " + Build.MODEL;
                // The body is the spacer resource, then the version title and version, a newline,
                // the Android title and version, a newline, and finally maker and model separated
                // by a space.
                String emailBody =
                        emailBodySpace + emailBodyMediaFireVersionTitle + " " + emailBodyMediaFireVersion + "\n" +
                        emailBodyAndroidVersionTitle + " " + emailBodyAndroidVersion + "\n"+
                        emailBodyPhone;

                // Subject and body are joined into the URI as given, with no encoding step in this
                // method, and Uri.parse takes the whole string as it stands.
                String uriString = "mailto:" + emailTo + "?subject=" + subject + "&body=" + emailBody;
                Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriString));
                // Wrapping the intent in createChooser lets the user pick which app handling
                // mailto: should receive it.
                mContext.startActivity(Intent.createChooser(sendEmailIntent, chooserTitle));

                // never show dialog again
                AppSharedPreferences.putBoolean(
                        "com.selbetec.android.keys.Feedback.NEVER_SHOW_FEEDBACK", true);

                break;
            case DialogInterface.BUTTON_NEGATIVE:
                logger.debug("onClick.BUTTON_NEGATIVE");
                // never show dialog again
                AppSharedPreferences.putBoolean(
                        "com.selbetec.android.keys.Feedback.NEVER_SHOW_FEEDBACK", true);

                dialog.dismiss();
                // Negative closes the dialog after the flag is set; no email is prepared.
                break;
            default:
                logger.debug("onClick.default");
                dialog.dismiss();
                break;
        }
    }

    /**
     * Looks up this app's own PackageInfo with no extra flags and returns its versionName.
     */
    private String getAppVersionName() {
        String versionName = "";

        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packinfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The missing-package case is reported with the stack trace flattened by
            // Arrays.deepToString, and the method goes on to return the empty default.
            ErrorReportIntentService.sendErrorReport(MediaFireApp.getContext(), ErrorReportIntentService.ErrorClass.UI, ErrorReportIntentService.ErrorNumber.PACKAGE_MANAGER_NAME_NOT_FOUND_EXCEPTION, e.getMessage(), Arrays.deepToString(e.getStackTrace()));
        }

        return versionName;
    }
}
