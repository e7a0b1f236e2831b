/*
 * Drives account creation: it hosts SignUpFragment, receives the fragment's form callbacks and
 * runs UserRegisterTask, whose listener methods also land here. Before the task starts, the email
 * and password are stored in the REST client's credential store. A successful registration ends
 * the activity with RESULT_OK and the response, email and password as extras. Back press ends it
 * with RESULT_CANCELED, while API, request and SDK failures show a toast and leave the form open
 * for another try.
 */
package com.selbetec.android.ui.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.user.UserRegisterResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.services.reporting.ErrorReportIntentService;
import com.selbetec.android.utils.ExecutorUtil;
import com.selbetec.android.utils.ToastUtils;
import com.selbetec.sdk.MediaFireCredentialsStore;
import com.selbetec.sdk.MediaFireException;

import java.util.Arrays;

public class SignUpActivity extends AppCompatActivity implements UserRegisterTask.Listener,
    SignUpFragment.Listener {

  private static final String TAG = SignUpActivity.class.getSimpleName();
  private final AppLogger logger = new AppLogger(TAG);

  /**
   * Extra keys under which onUserRegisterFinished returns its results to the calling activity.
   */
  public static final String EXTRA_PARCELABLE_REGISTER_RESPONSE =
      "com.selbetec.android.ui.signup.REGISTER_RESPONSE";

  public static final String EXTRA_STRING_EMAIL = "com.selbetec.android.ui.signup.EMAIL";

  public static final String EXTRA_STRING_PASSWORD = "com.selbetec.android.ui.signup.PASSWORD";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logger.verbose("onCreate()");

    setContentView(R.layout.activity_signup);
    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }

    // keep the keyboard hidden when the screen opens
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    // Only a fresh start adds the fragment; after recreation the fragment manager restores the
    // existing one, so adding it again would stack a second copy.
    if (savedInstanceState == null) {
      Fragment signUpFragment = SignUpFragment.newInstance();
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.replace(R.id.content, signUpFragment);
      fragmentTransaction.commit();
    }
  }

  @Override
  public void onBackPressed() {
    // The cancel result is set before the default handling finishes the activity, so the caller
    // can tell backing out from success.
    setResult(RESULT_CANCELED);
    super.onBackPressed();
  }

  @Override
  public void onTermsOfServiceClicked() {
    logger.verbose("onTermsOfServiceClicked()");

    SignUpTermsDialog fragment = SignUpTermsDialog.newInstance();
    fragment.show(getSupportFragmentManager(), null);
  }

  @Override
  public void onCreateAccountRequested(String email, String confirmedPassword, String firstName,
                                       String lastName) {
    logger.verbose("onCreateAccountRequested()");

    MediaFireCredentialsStore.EmailCredentials emailCredentials =
        new MediaFireCredentialsStore.EmailCredentials(email, confirmedPassword);

    MediaFireCredentialsStore credentialsStore = MediaFireApp.getRESTClient()
        .getCredentialStore();
    // The credentials go into the shared store before registration begins, so they are already in
    // place whether or not the request succeeds.
    credentialsStore.setEmail(emailCredentials);

    // register the account
    UserRegisterTask userRegisterTask =
        new UserRegisterTask(MediaFireApp.getRESTClient(), email, confirmedPassword,
            firstName, lastName, this);
    // Runs on the shared thread pool rather than AsyncTask's default serial executor, and reports
    // back through this activity's UserRegisterTask.Listener methods.
    userRegisterTask.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onUserRegisterStarted() {
    logger.verbose("onUserRegisterStarted()");
  }

  @Override
  public void onUserRegisterApiError(String message, int code) {
    logger.verbose("onUserRegisterApiError()");

    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.SIGNUP_FAILURE);

    // The server's message and numeric code are both formatted into the toast; the activity stays
    // open so the form can be corrected.
    String toastMessage = getString(R.string.account_creation_error, message, code);
    ToastUtils.showShortToast(this, toastMessage);
  }

  @Override
  public void onUserRegisterFailed() {
    logger.verbose("onUserRegisterFailed()");

    ToastUtils.showShortToast(this, R.string.api_request_failed);
    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.SIGNUP_FAILURE);
  }

  @Override
  public void onUserRegisterFinished(UserRegisterResponse response, String email,
                                     String password) {
    logger.verbose("onUserRegisterFinished()");

    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.SIGNUP_SUCCESS);

    Intent intent = new Intent();
    intent.putExtra(EXTRA_PARCELABLE_REGISTER_RESPONSE, response);
    intent.putExtra(EXTRA_STRING_EMAIL, email);
    intent.putExtra(EXTRA_STRING_PASSWORD, password);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onUserRegisterSDKError(MediaFireException e) {
    logger.verbose("onNoAuthRequestFinishedWithException()");
    ToastUtils.showShortToast(this, R.string.api_request_failed);
    // Reports the SDK error code and the full stack trace, flattened to one string by
    // Arrays.deepToString, as an SDK-class error report.
    ErrorReportIntentService.sendErrorReport(getApplicationContext(),
        ErrorReportIntentService.ErrorClass.SDK,
        e.getError(),
        "user registration failed with sdk error",
        Arrays.deepToString(e.getStackTrace()));

  }
}
