/*
 * Startup screen that records launch and version data, then either sends the user to login or
 * verifies stored credentials with a UserAuthenticationTask on a thread pool. In normal mode it
 * shows a startup layout with retry and exit, and it navigates onward when the check ends. When
 * started with ACTION_AUTH_RESULT_ONLY it shows no layout; it returns the outcome to its caller as
 * a result code with extras and finishes. onCreate sets authResultOnly and viewHelper before
 * verifyAccount runs, and each callback branches on that flag.
 */
package com.selbetec.android.ui.authentication;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.user.UserGetSessionTokenResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.shared_preferences.AppSharedPreferences;
import com.selbetec.android.ui.UserAuthenticationTask;
import com.selbetec.android.ui.login.LoginActivity;
import com.selbetec.android.ui.main.FolderViewActivity;
import com.selbetec.android.utils.ExecutorUtil;
import com.selbetec.android.utils.ToastUtils;
import com.selbetec.sdk.MediaFireException;

public class AuthenticationActivity extends AppCompatActivity implements UserAuthenticationTask.Listener,
        AuthenticationViewHelper.ViewListener{
    public static final String ACTION_AUTH_RESULT_ONLY = "com.selbetec.android.ui.authentication.action.AUTH_RESULT_ONLY";
    
    /**
     * Result codes set only in result-only mode. Success reuses RESULT_OK.
     */
    public static final int RESULT_API_ERROR = 100;
    public static final int RESULT_AUTH_FAILURE = 200;
    public static final int RESULT_MEDIAFIRE_EXCEPTION= 300;
    public static final int RESULT_AUTH_SUCCESS = RESULT_OK;

    
    /**
     * Extra keys attached to the RESULT_API_ERROR and RESULT_MEDIAFIRE_EXCEPTION result intents.
     */
    public static final String EXTRA_INT_API_ERROR = "com.selbetec.android.ui.authentication.extras.API_ERROR";
    public static final String EXTRA_STRING_API_ERROR_MESSAGE = "com.selbetec.android.ui.authentication.extras.API_ERROR_MESSAGE";
    public static final String EXTRA_INT_MEDIAFIRE_EXCEPTION_ERROR = "com.selbetec.android.ui.authentication.extras.MEDIAFIRE_EXCEPTION_ERROR";


    private static final String TAG = AuthenticationActivity.class.getSimpleName();

    private final AppLogger logger = new AppLogger(TAG);
    private AuthenticationViewHelper viewHelper;

    /**
     * Set only when the launching intent carries ACTION_AUTH_RESULT_ONLY. Callbacks then finish
     * with a result instead of navigating.
     */
    private boolean authResultOnly;

    public AuthenticationActivity(){
        authResultOnly = false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.verbose("onCreate()");

        MediaFireApp.getAnalyticsSender().sendScreen("Authentication");

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        // On first run this stores the first-launch time and clears the never-show flag, which
        // EnjoyingAppDialogFragment later reads.
        reportAnalytics();
        // Adds one to the launch counter each time onCreate runs, so activity recreations are
        // counted as well.
        AppSharedPreferences.putInt("com.selbetec.android.keys.Feedback.TIMES_LAUNCHED_FEEDBACK", AppSharedPreferences.getInt("com.selbetec.android.keys.Feedback.TIMES_LAUNCHED_FEEDBACK", 0) + 1);
        MediaFireApp.getAnalyticsSender().sendEvents();
        MediaFireApp.getAnalyticsSender().sendTimings();

        String action = getIntent().getAction();
        // In result-only mode no layout is set and viewHelper stays null, which verifyAccount uses
        // to pick the task listener.
        if(ACTION_AUTH_RESULT_ONLY.equals(action)) {
            authResultOnly = true;
        }
        else {
            setContentView(R.layout.activity_startup);
            viewHelper = new AuthenticationViewHelper(findViewById(R.id.content), this, this);
        }

        // 0 means no credentials are stored
        int credentialStoreType = MediaFireApp.getRESTClient().getCredentialStore().getTypeStored();
        if(credentialStoreType == 0) {
            logger.verbose("no accounts, need to log in");
            Intent intent = new Intent(this, LoginActivity.class);
            // Clearing the task means pressing back from login does not return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        }
        else{
            verifyAccount();
        }
    }

    /**
     * Compares the installed versionCode with the stored one. A stored value of 0 means first run:
     * it stores the version, seeds the rating-prompt preferences and tracks an install. Any other
     * differing value tracks an update.
     */
    private void reportAnalytics() {
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;

            int previousVersion = AppSharedPreferences.getInt("com.selbetec.android.keys.Analytics.STORED_VERSION", 0);
            if(previousVersion == 0) {
                // if stored version is 0 then this is the first time opening the app
                AppSharedPreferences.putInt("com.selbetec.android.keys.Analytics.STORED_VERSION", versionCode);
                AppSharedPreferences.putLong("com.selbetec.android.keys.Feedback.DATE_LAUNCHED_FEEDBACK", System.currentTimeMillis());
                AppSharedPreferences.putBoolean("com.selbetec.android.keys.Feedback.NEVER_SHOW_FEEDBACK", false);
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.APP_INSTALL);
            }
            else if(versionCode != previousVersion) {
                AppSharedPreferences.putInt("com.selbetec.android.keys.Analytics.STORED_VERSION", versionCode);
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.APP_UPDATE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // won't happen because we are looking up our own package name
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        logger.verbose("onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.verbose("onStop()");
    }

    private void verifyAccount() {
        logger.verbose("verifyAccount()");
        UserAuthenticationTask task;
        // With no view helper (result-only mode), this activity receives the task callbacks
        // directly. Otherwise the callbacks go to viewHelper.
        if(viewHelper == null){
            task = new UserAuthenticationTask(MediaFireApp.getRESTClient(), this);
        }
        else{
            task = new UserAuthenticationTask(MediaFireApp.getRESTClient(), viewHelper);
        }
        // Each call starts a new task, so every retry repeats the whole check.
        task.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onUserAuthenticationStarted() {
        logger.verbose("onUserAuthenticationStarted()");
    }

    @Override
    public void onUserAuthenticationFailure() {
        logger.verbose("onUserAuthenticationFailure()");
        // In normal mode a plain failure only logs and leaves the screen in place.
        if(authResultOnly){
            setResult(RESULT_AUTH_FAILURE);
            finish();
        }
    }

    @Override
    public void onUserAuthenticationException(MediaFireException mediaFireException) {
        logger.verbose("onUserAuthenticationException() authResultOnly: " + authResultOnly);
        if(authResultOnly) {
            Intent resultIntent = new Intent();
            // Passes the exception's error code to the caller under
            // EXTRA_INT_MEDIAFIRE_EXCEPTION_ERROR.
            resultIntent.putExtra(EXTRA_INT_MEDIAFIRE_EXCEPTION_ERROR, mediaFireException.getError());
            setResult(RESULT_MEDIAFIRE_EXCEPTION, resultIntent);
            finish();
        }
        else{
            // An exception whose message mentions "credentials" sends the user to login. Any other
            // exception only shows a toast and stays on this screen.
            if (mediaFireException != null && mediaFireException.getMessage().contains("credentials")) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.startActivity(intent);
            }
            else{
                ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_share_auth_failure);
            }
        }
    }

    @Override
    public void onUserAuthenticationApiError(String authFailureMessage, int authFailureErrorCode) {
        logger.verbose("onUserAuthenticationApiError()");
        if(authResultOnly) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_STRING_API_ERROR_MESSAGE, authFailureMessage);
            resultIntent.putExtra(EXTRA_INT_API_ERROR, authFailureErrorCode);
            setResult(RESULT_API_ERROR, resultIntent);
            finish();
        }
        else{
            // In normal mode every API error leads to login, with the task cleared.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        }
    }

    @Override
    public void onUserAuthenticationSuccessful(UserGetSessionTokenResponse credentials) {
        logger.verbose("onUserAuthenticationSuccessful()");
        if(authResultOnly) {
            setResult(RESULT_AUTH_SUCCESS);
            finish();
        }
        else{
            // In normal mode success opens the root folder view, and this activity is not finished
            // here.
            FolderViewActivity.startActivityFromRootFolder(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.verbose("onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

    }
    
    @Override
    public void onRetryClicked() {
        // Runs the credential check again.
        verifyAccount();
    }

    @Override
    public void onExitClicked() {
        // Closes only this screen.
        finish();
    }
}
