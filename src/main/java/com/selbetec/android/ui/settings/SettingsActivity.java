/*
 * Hosts the settings fragment and carries out the actions it reports through the Listener
 * callbacks. Toggle callbacks write preferences, track analytics events, start or stop the upload
 * and media-monitor services, and set settingsChanged. That flag survives recreation through the
 * saved state bundle and decides whether going back returns RESULT_OK or RESULT_CANCELED. Enabling
 * auto-upload first goes through a runtime storage-permission request whose result re-enters the
 * same toggle handler. Logout clears the credential and session stores and the account and upload
 * provider tables, then returns RESULT_CODE_LOGOUT.
 */
package com.selbetec.android.ui.settings;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountContentContract;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.provider.account.AuthContract;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.services.media_monitor.DeviceMediaStoreMonitorService;
import com.selbetec.android.services.reporting.ErrorReportIntentService;
import com.selbetec.android.services.upload.UploadService;
import com.selbetec.android.shared_preferences.AppSharedPreferences;
import com.selbetec.android.ui.authentication.AuthenticationActivity;
import com.selbetec.android.utils.PermissionsUtil;
import com.selbetec.android.utils.ToastUtils;

import java.util.Arrays;

/**
 * Activity hosting the app settings.
 */
public class SettingsActivity extends AppCompatActivity implements SettingsFragment.Listener {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Used both to request the storage permission and to recognise its answer in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_AUTO_UPLOAD_CODE = 120;
    private static final String AUTO_UPLOAD_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * A custom code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
     * logout apart from an ordinary close.
     */
    public static final int RESULT_CODE_LOGOUT = 100;

    private static final String EXTRA_BOOLEAN_SETTINGS_CHANGED = "com.selbetec.android.ui.settings.extras.SETTINGS_CHANGED";

    /**
     * Set by the toggle handlers, written out in onSaveInstanceState and read back in onCreate.
     * onBackPressed turns it into the result code.
     */
    private boolean settingsChanged = false;


    /**
     * Starts settings and returns its result.
     * @param context FragmentActivity used to start activity
     * @param requestCode request code delivered back with the result
     */
    public static void startSettingsActivity(FragmentActivity context, int requestCode) {
        // Started for a result, so the caller gets RESULT_OK, RESULT_CANCELED or
        // RESULT_CODE_LOGOUT along with this request code.
        context.startActivityForResult(getIntent(context),
                requestCode);
    }


    /**
     * Used to compose settings activity intent.
     * @return intent used to start SettingsActivity
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.verbose("onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is only added on a fresh start, because the FragmentManager restores it on
        // recreation and adding it again would stack a second copy. The screen analytics event is
        // likewise sent once per fresh start.
        if (savedInstanceState == null) {

            MediaFireApp.getAnalyticsSender().sendScreen("Settings");
            final Fragment settingsFragment = SettingsFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content, settingsFragment);
            fragmentTransaction.commit();
        } else {
            // Defaults to false if the key is missing, which matches the field's initial value.
            settingsChanged = savedInstanceState.getBoolean(EXTRA_BOOLEAN_SETTINGS_CHANGED, false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed so it sets the same result code as the
                // back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logger.verbose("onSaveInstanceState()");
        // The flag is written before super so it is in the bundle the framework stores.
        outState.putBoolean(EXTRA_BOOLEAN_SETTINGS_CHANGED, settingsChanged);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_AUTO_UPLOAD_CODE) {
            // If the permission was granted, the toggle handler runs again with true and now goes
            // on to enable auto-upload.
            if (PermissionsUtil.checkPermission(AUTO_UPLOAD_PERMISSION, permissions, grantResults)) {
                // Permission granted, start auto upload.
                onBackupFromCameraRollOptionClicked(true);
            } else {
                // Permission denied, offer the settings dialog or turn auto upload off.
                if (!PermissionsUtil.showSettingsDialogIfShould(this, AUTO_UPLOAD_PERMISSION, R.string.permission_upload_go_to_settings_to_enable, REQUEST_PERMISSION_AUTO_UPLOAD_CODE)) {
                    // showSettingsDialogIfShould returns false when it showed no dialog. In that
                    // case the user is told and the toggle is turned off through the handler,
                    // which stores false and stops the media monitor.
                    ToastUtils.showShortToast(SettingsActivity.this, R.string.permission_upload_denied);
                    onBackupFromCameraRollOptionClicked(false);
                }
            }
        }
    }

    private void trackEvent(AnalyticsEvent event) {
        MediaFireApp.getAnalyticsSender().trackEvent(event);
    }


    /**
     * Retrieves the current app version string.
     * @return app version name string.
     */
    private String getAppVersionName() {
        String version_name;

        try {
            // Looks up this app's own package with flags 0, only to read versionName.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_name = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, an error report is sent and a placeholder string is
            // used instead, so the feedback email still gets a version line.
            ErrorReportIntentService.sendErrorReport(
                    MediaFireApp.getContext(),
                    ErrorReportIntentService.ErrorClass.UI,
                    ErrorReportIntentService.ErrorNumber.PACKAGE_MANAGER_NAME_NOT_FOUND_EXCEPTION,
                    e.getMessage(),
                    Arrays.deepToString(e.getStackTrace()));
            version_name = getResources().getString(R.string.settings_application_version_placeholder);
        }

        return version_name;
    }

    @Override
    public void onBackupOverWifiOptionClicked(CheckBox buttonView) {
        logger.verbose("onBackupOverWifiOptionClicked()");
        // The new state is read from the checkbox itself, after the click has toggled it.
        boolean isChecked = buttonView.isChecked();

        if (isChecked) {
            trackEvent(AnalyticsEvent.TOGGLE_WIFI_ONLY_ENABLE);
        } else {
            trackEvent(AnalyticsEvent.TOGGLE_WIFI_ONLY_DISABLE);
        }

        AppSharedPreferences.putBoolean("com.selbetec.android.keys.Preferences.UPLOAD_VIA_WIFI_ONLY", isChecked);

        // Runs only after the new Wi-Fi-only value has been stored.
        UploadService.checkNetworkInfo(this);
        settingsChanged = true;
    }

    @Override
    public void onBackupFromCameraRollOptionClicked(boolean isChecked) {
        logger.verbose("onBackupFromCameraRollOptionClicked()");
        final Context context = this;

        // Verify permissions
        if (isChecked) {
            // When enabling and the permission is still needed, handlePermissionNeeded returns
            // true and the method stops with nothing stored or tracked. The outcome then arrives
            // in onRequestPermissionsResult, which calls back into this method.
            if (PermissionsUtil.handlePermissionNeeded(this, AUTO_UPLOAD_PERMISSION, REQUEST_PERMISSION_AUTO_UPLOAD_CODE)) {
                return;
            }
        }

        if (isChecked) {
            trackEvent(AnalyticsEvent.TOGGLE_AUTO_UPLOAD_ENABLE);
        } else {
            trackEvent(AnalyticsEvent.TOGGLE_AUTO_UPLOAD_DISABLE);
        }

        // Written before the upload service is updated and the media monitor is started or
        // stopped.
        AppSharedPreferences.putBoolean("com.selbetec.android.keys.Preferences.AUTO_UPLOAD", isChecked);


        UploadService.updateAutoUpload(context, isChecked);

        if (isChecked) {
            // The media monitor runs only while auto-upload is on; turning it off stops the
            // monitor.
            DeviceMediaStoreMonitorService.startService(context);
        } else {
            DeviceMediaStoreMonitorService.stopMediaMonitorService(context);
        }
        settingsChanged = true;
    }


    @Override
    public void onSendBugReportClicked() {
        logger.verbose("onSendBugReportClicked()");
        ManualBugReportDialog dialog = ManualBugReportDialog.newInstance();
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onSendGeneralFeedbackClicked() {
        logger.verbose("onSendGeneralFeedbackClicked()");
        final String chooser_title = getString(R.string.feedback_email_chooser);
        final String emailTo = getString(R.string.feedback_email_to);
        final String subject = getString(R.string.feedback_email_subject);

        String bodySpace = getString(R.string.feedback_email_body_space);

        final String mfVersionTitle = getString(R.string.feedback_email_mf_version_title);
        String mfVersion = getAppVersionName();


        final String androidVersionTitle = getString(R.string.feedback_email_android_version_title);
        // The Android release string followed by the API level in parentheses.
        String androidVersion = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";

        String phoneModel = Build.MANUFACTURER + " " + Build.MODEL;

        // Space to insert feedback
        String body = bodySpace +
                mfVersionTitle + " " + mfVersion + "\n" +
                androidVersionTitle + " " + androidVersion + "\n" +
                phoneModel;
        // Subject and body are added to the mailto URI as they are, without URL encoding.
        String url = "mailto:" + emailTo + "?subject=" + subject + "&body=" + body;
        Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        // A chooser lets the user pick the mail app instead of using a default handler.
        startActivity(Intent.createChooser(sendEmailIntent, chooser_title));
    }

    @Override
    public void onBackPressed() {
        // Only RESULT_OK tells the caller that a setting changed; otherwise the result is
        // RESULT_CANCELED.
        if (settingsChanged) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    public void onRateAppClicked() {
        logger.verbose("onRateAppClicked()");
        // Opens the store listing for this app's package through the market scheme.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selbetec.android")));
        } catch (ActivityNotFoundException e) {
            // no app store on the device: the settings screen stays open
            return;
        }
        // Leaving to rate the app returns RESULT_CANCELED even if settingsChanged is true.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onLogoutClicked() {
        logger.verbose("onLogoutClicked()");
        // The unlink event is tracked before any state is cleared.
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.UNLINK);

        // Session and credential store clearing
        MediaFireApp.getRESTClient().getCredentialStore().clear();
        // Both the credential store and the session store are cleared, before the services are
        // stopped and the provider data is deleted.
        MediaFireApp.getRESTClient().getSessionStore().clear();

        // Stop the upload service
        UploadService.stopUploadService(getApplicationContext());

        // Stop the media monitor service
        DeviceMediaStoreMonitorService.stopMediaMonitorService(getApplicationContext());

        // Account contents clearing
        this.getContentResolver()
                .delete(AccountContentContract.Folders.CONTENT_URI, "1", null);
        this.getContentResolver()
                .delete(AccountContentContract.Files.CONTENT_URI, "1", null);
        // Each delete passes "1" as the selection and no arguments. With an SQL-backed provider
        // this is true for every row, so each account table is emptied, not filtered.
        this.getContentResolver()
                .delete(AccountContentContract.CONTENT_URI, "1", null);

        // Upload clearing
        this.getContentResolver()
                .delete(UploadContract.CONTENT_URI, "1", null);
        // The upload tables are emptied the same way, covering the general, file, auto and web
        // upload URIs.
        this.getContentResolver()
                .delete(UploadContract.FileUploads.CONTENT_URI, "1", null);
        this.getContentResolver()
                .delete(UploadContract.AutoUploads.CONTENT_URI, "1", null);
        this.getContentResolver()
                .delete(UploadContract.WebUploads.CONTENT_URI, "1", null);


        // RESULT_CODE_LOGOUT is set before finish so the caller receives it in onActivityResult.
        setResult(RESULT_CODE_LOGOUT);
        finish();
    }

    @Override
    public void onClearCache() {
        // Removes the rows under the auth content URI, using the same "1" selection as logout.
        getContentResolver()
                .delete(AuthContract.CONTENT_URI, "1", null);

        // Redirect to log in
        Intent logIn = new Intent(SettingsActivity.this, AuthenticationActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the authentication screen as the root of a
        // fresh task and removes the activities already in that task.
        logIn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(logIn);
        finish();
    }
}
