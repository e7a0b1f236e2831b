/*
 * Runs the login screen. On first creation it places a LoginFragment in the content container, and
 * the fragment reports email or Facebook credentials back through its Listener callbacks. Each
 * credential set is written into the REST client's shared credential store, and a
 * UserAuthenticationTask then reports started, failure, exception, API error or success back to
 * this activity. Those callbacks drive a progress dialog, analytics events chosen by the stored
 * credential type, and toasts. On success the stored credentials are replaced by ekey credentials
 * and onboarding starts. The create-account button opens sign-up, and the email and password it
 * returns go through the same email path.
 */
package com.selbetec.android.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.user.UserGetSessionTokenResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.ui.UserAuthenticationTask;
import com.selbetec.android.ui.onboarding.OnBoardingActivity;
import com.selbetec.android.ui.signup.SignUpActivity;
import com.selbetec.android.utils.ExecutorUtil;
import com.selbetec.android.utils.ToastUtils;
import com.selbetec.sdk.MediaFireCredentialsStore;
import com.selbetec.sdk.MediaFireException;

public class LoginActivity extends AppCompatActivity implements
        LoginFragment.Listener, UserAuthenticationTask.Listener, View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    // Request codes
    private static final int REQUEST_CODE_SIGN_UP = 100;

    /**
     * Stays null until getProgressDialog first builds it. After that, one dialog is reused for
     * every login attempt.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        MediaFireApp.getAnalyticsSender().sendScreen("Login");

        // hide the action bar
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        // Keeps the soft keyboard hidden when the window opens, until the user taps an input
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and replacing it here would discard that restored instance.
        if (savedInstanceState == null) {
            Fragment loginFragment = LoginFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content, loginFragment);
            fragmentTransaction.commit();
        }

        // The create-account button is in the activity layout, not in the fragment, so its clicks
        // arrive at this activity's onClick.
        TextView buttonCreateAccount = (TextView) findViewById(R.id.button_create_account);
        buttonCreateAccount.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.verbose("onActivityResult() request code: " + requestCode
                + ", result code: " + resultCode + ", intent: " + data);
        // No request code has handling for a cancelled result, so the switch only falls through to
        // default.
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Sign-up returns the new account's email and password as extras. They go straight
                // into the email authentication path, so the new account is signed in exactly like
                // a typed login.
                case REQUEST_CODE_SIGN_UP:
                    String email = data.getStringExtra("com.selbetec.android.ui.signup.EMAIL");
                    String password = data.getStringExtra("com.selbetec.android.ui.signup.PASSWORD");
                    onAuthenticateAccountWithEmail(email, password);
                    break;
                default:
                    break;
            }
        } else {
            // Any result code other than OK or CANCELED is only logged.
            logger.verbose("unknown request code: " + resultCode + " for result code: "
                    + resultCode + " with data: " + data);
        }
    }

    public void createAccountClicked() {
        logger.verbose("createAccountClicked()");
        Intent intent = new Intent(this, SignUpActivity.class);
        // Started for a result, so onActivityResult receives REQUEST_CODE_SIGN_UP when sign-up
        // finishes.
        startActivityForResult(intent, REQUEST_CODE_SIGN_UP);
    }

    @Override
    public void onLoginSuccess(UserGetSessionTokenResponse response) {
        logger.verbose("onLoginSuccess()");
        // Runs before onboarding starts, while the store still holds the original credential type
        // that the conversion reads.
        convertCredentialsToEkeyType(response);
        OnBoardingActivity.startOnboardingActivity(this);
    }

    @Override
    public void onAuthenticateAccountWithEmail(String email, String password) {
        logger.verbose("onAuthenticateAccountWithEmail()");
        // The task receives only the REST client and this listener. It picks up the credentials
        // written into the client's store here.
        MediaFireCredentialsStore.EmailCredentials credentials = new MediaFireCredentialsStore.EmailCredentials(email, password);
        MediaFireApp.getRESTClient().getCredentialStore().setEmail(credentials);
        // Each attempt builds a new task and runs it on ExecutorUtil's pool. The Facebook path
        // below does the same.
        UserAuthenticationTask task = new UserAuthenticationTask(MediaFireApp.getRESTClient(), this);
        task.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onAuthenticateAccountWithFacebook(String token) {
        logger.verbose("onAuthenticateAccountWithFacebook()");
        MediaFireCredentialsStore.FacebookCredentials credentials = new MediaFireCredentialsStore.FacebookCredentials(token);
        MediaFireApp.getRESTClient().getCredentialStore().setFacebook(credentials);
        UserAuthenticationTask task = new UserAuthenticationTask(MediaFireApp.getRESTClient(), this);
        task.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onUserAuthenticationStarted() {
        logger.verbose("onUserAuthenticationStarted()");
        showProgressDialog();
    }

    @Override
    public void onUserAuthenticationFailure() {
        // Reads the stored credential type to choose the analytics event. Types other than
        // Facebook or email record no event, but still get the generic failure toast.
        logger.verbose("onUserAuthenticationFailure()");
        hideProgressDialog();
        MediaFireCredentialsStore credentialsStore = MediaFireApp.getRESTClient().getCredentialStore();
        int storedCredentialsType = credentialsStore.getTypeStored();
        // 3: facebook credentials, 1: email credentials
        if (storedCredentialsType == MediaFireCredentialsStore.TYPE_FACEBOOK) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.FACEBOOK_LOGIN_FAILURE);
        } else if (storedCredentialsType == MediaFireCredentialsStore.TYPE_EMAIL) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.EMAIL_LOGIN_FAILURE);
        }
        ToastUtils.showShortToast(this, R.string.api_request_failed);
    }

    @Override
    public void onUserAuthenticationException(MediaFireException e) {
        // Unlike the failure and API-error paths, an exception records no analytics event and only
        // shows the generic toast.
        logger.warning("onUserAuthenticationException() - " + e);
        hideProgressDialog();
        ToastUtils.showShortToast(this, R.string.api_request_failed);
    }

    @Override
    public void onUserAuthenticationApiError(String message, int code) {
        logger.verbose("onUserAuthenticationApiError()");
        hideProgressDialog();
        MediaFireCredentialsStore credentialsStore = MediaFireApp.getRESTClient().getCredentialStore();
        int storedCredentialsType = credentialsStore.getTypeStored();
        if (storedCredentialsType == MediaFireCredentialsStore.TYPE_FACEBOOK) {
            // LoginManager is only touched once the Facebook SDK is initialized. Logging out
            // clears the Facebook session, so the next tap on the Facebook button starts a new
            // login.
            if (FacebookSdk.isInitialized()) {
                LoginManager.getInstance().logOut();
            }
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.FACEBOOK_LOGIN_FAILURE);
        } else if (storedCredentialsType == MediaFireCredentialsStore.TYPE_EMAIL) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.EMAIL_LOGIN_FAILURE);
        }

        // 129 and 107 are reported as invalid login
        if (code == 129 ||
                code == 107) {
            ToastUtils.showShortToast(this, getString(R.string.toast_message_login_invalid));
        } else {
            // Any other code is shown raw with the server message. For example, code 42 with
            // message "Bad request" shows "(42) Bad request".
            ToastUtils.showShortToast(this, "(" + code + ") "+ message);
        }
    }

    @Override
    public void onUserAuthenticationSuccessful(UserGetSessionTokenResponse response) {
        logger.verbose("onUserAuthenticationSuccessful()");
        hideProgressDialog();
        MediaFireCredentialsStore credentialsStore = MediaFireApp.getRESTClient().getCredentialStore();
        int storedCredentialsType = credentialsStore.getTypeStored();
        // After a successful Facebook login the Facebook SDK session is also logged out, so only
        // the server-side credentials remain.
        if (storedCredentialsType == MediaFireCredentialsStore.TYPE_FACEBOOK) {
            if (FacebookSdk.isInitialized()) {
                LoginManager.getInstance().logOut();
            }
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.FACEBOOK_LOGIN_SUCCESS);
        } else if (storedCredentialsType == MediaFireCredentialsStore.TYPE_EMAIL) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.EMAIL_LOGIN_SUCCESS);
        }

        onLoginSuccess(response);
    }

    /**
     * Replaces the stored credentials with ekey credentials. For Facebook the ekey is paired with
     * the response's permanent token, and for email with the password still held in the store. For
     * any other stored type, ekeyCredentials stays null and the store is left unchanged. Because
     * the email password is read from the store, this must run before anything else overwrites it.
     */
    private void convertCredentialsToEkeyType(UserGetSessionTokenResponse response) {
        logger.verbose("convertCredentialsToEkeyType()");
        String eKey = response.getEkey();
        String permanentToken = response.getPermanentToken();
        MediaFireCredentialsStore.EkeyCredentials ekeyCredentials = null;
        MediaFireCredentialsStore credentialsStore = MediaFireApp.getRESTClient().getCredentialStore();
        int storedCredentialsType = credentialsStore.getTypeStored();

        if (storedCredentialsType == MediaFireCredentialsStore.TYPE_FACEBOOK) {
            ekeyCredentials = new MediaFireCredentialsStore.EkeyCredentials(eKey, permanentToken);
        } else if (storedCredentialsType == MediaFireCredentialsStore.TYPE_EMAIL) {
            String password = credentialsStore.getEmailCredentials().getPassword();
            ekeyCredentials = new MediaFireCredentialsStore.EkeyCredentials(eKey, password);
        }

        if (ekeyCredentials != null) {
            credentialsStore.setEkey(ekeyCredentials);
        }
    }

    /* Progress Dialog */
    private void showProgressDialog() {
        getProgressDialog().show();
    }

    private void hideProgressDialog() {
        getProgressDialog().dismiss();
    }

    /**
     * Built on first use as an indeterminate spinner. If hideProgressDialog runs before any show,
     * the dialog is created only to be dismissed.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
        }
        return progressDialog;
    }

    @Override
    public void onClick(View view) {
        // A null view is ignored. Ids other than the create-account button fall to default and do
        // nothing.
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.button_create_account:
                createAccountClicked();
                break;
            default:
                break;
        }
    }
}
