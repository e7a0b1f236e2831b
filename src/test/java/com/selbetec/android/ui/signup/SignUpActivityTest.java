package com.selbetec.android.ui.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.services.upload.Uploads;
import com.selbetec.android.ui.login.LoginActivity;
import com.selbetec.android.ui.onboarding.OnBoardingActivity;
import com.selbetec.standin.StandInServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private LoginActivity login;
    /**
     * Kept so the sign-up result can be handed back to LoginActivity with the same request intent
     * it was started with.
     */
    private Intent signUpIntent;
    private SignUpActivity signUp;
    private final String email = "new-" + System.nanoTime() + "@example.com";

    @Before
    public void setUp() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_create_account).performClick();
        signUpIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        // Guards the rest of setUp: if the button opened another screen, every test would exercise
        // the wrong activity.
        assertEquals(SignUpActivity.class.getName(), signUpIntent.getComponent().getClassName());
        signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
    }

    private void fill(String first, String mail, String password, String confirm, boolean terms) {
        ((EditText) signUp.findViewById(R.id.edit_text_first_name)).setText(first);
        ((EditText) signUp.findViewById(R.id.edit_text_last_name)).setText("User");
        ((EditText) signUp.findViewById(R.id.edit_text_email)).setText(mail);
        ((EditText) signUp.findViewById(R.id.edit_text_password)).setText(password);
        EditText confirmField = (EditText) signUp.findViewById(R.id.edit_text_password_confirm);
        confirmField.setText(confirm);
        // Focus is left on the confirm field, as after typing;
        // signUpWithNoFieldFocusedRegistersAccount covers submitting with no field focused.
        confirmField.requestFocus();
        // Robolectric's activity does not follow the window's focus on its own
        shadowOf(signUp).setCurrentFocus(confirmField);
        ((CheckBox) signUp.findViewById(R.id.checkbox_terms_of_service)).setChecked(terms);
        // The click returns at once; any registration request finishes later, which is why the
        // tests poll with waitFor.
        signUp.findViewById(R.id.button_submit).performClick();
    }

    @Test
    public void signUpRegistersAccountAndLogsIn() {
        fill("New", email, "secret1", "secret1", true);

        TestSupport.waitFor(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // Confirms the server really created the account, not only that the activity reported
        // success.
        StandInServer.Account account = StandInServer.findAccount(email);
        assertNotNull(account);

        // Robolectric does not route results between activities, so the sign-up result goes to
        // LoginActivity by hand, keyed by the original request intent.
        shadowOf(login).receiveResult(signUpIntent, Activity.RESULT_OK, shadowOf(signUp).getResultIntent());
        // Each getNextStartedActivity call consumes one recorded start, so other activities
        // started meanwhile are skipped until OnBoardingActivity appears.
        TestSupport.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && OnBoardingActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The signed-in client must hold the same ekey the server gave the new account.
        assertEquals(account.getEkey(),
                MediaFireApp.getRESTClient().getCredentialStore().getEkeyCredentials().getEkey());
    }

    @Test
    public void signUpWithNoFieldFocusedRegistersAccount() {
        ((EditText) signUp.findViewById(R.id.edit_text_first_name)).setText("New");
        ((EditText) signUp.findViewById(R.id.edit_text_last_name)).setText("User");
        ((EditText) signUp.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.edit_text_password)).setText("secret1");
        ((EditText) signUp.findViewById(R.id.edit_text_password_confirm)).setText("secret1");
        ((CheckBox) signUp.findViewById(R.id.checkbox_terms_of_service)).setChecked(true);
        // The same form as fill(), but with no requestFocus or setCurrentFocus, so the activity
        // has no current focus when submit runs.
        signUp.findViewById(R.id.button_submit).performClick();

        TestSupport.waitFor(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertNotNull(StandInServer.findAccount(email));
    }

    @Test
    public void invalidFormRegistersNothing() {
        // Counted first because getRequests() may already hold register calls from other tests;
        // only the change over this test matters.
        int registers = Collections.frequency(StandInServer.getRequests(), "user/register");
        // A blank first name, a malformed email, mismatched passwords and unchecked terms. The
        // password secret1 is itself valid, so its own field must show no error.
        fill(" ", "not-an-email", "secret1", "secret2", false);

        assertEquals(signUp.getString(R.string.account_creation_field_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(((TextView) signUp.findViewById(R.id.edit_text_first_name)).getError());
        assertNotNull(((TextView) signUp.findViewById(R.id.edit_text_email)).getError());
        assertNull(((TextView) signUp.findViewById(R.id.edit_text_password)).getError());
        assertNotNull(((TextView) signUp.findViewById(R.id.edit_text_password_confirm)).getError());
        assertNotNull(((TextView) signUp.findViewById(R.id.text_view_terms_of_service)).getError());
        assertFalse(signUp.isFinishing());
        // No new user/register request may have reached the server.
        assertEquals(registers, Collections.frequency(StandInServer.getRequests(), "user/register"));
    }

    @Test
    public void termsDialogShowsServedTerms() {
        // Set before the click so the dialog's fetch returns exactly this markup.
        StandInServer.setTermsOfService("<p>Terms served for the test</p>");
        signUp.findViewById(R.id.text_view_terms_of_service).performClick();
        // Runs the posted fragment transaction so the dialog is added before the fragment manager
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        // Keeps the last SignUpTermsDialog found; with none added, dialog stays null when its
        // window is looked up below.
        for (Fragment fragment : signUp.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignUpTermsDialog) {
                dialog = (DialogFragment) fragment;
            }
        }
        final WebView webView = (WebView) dialog.getDialog().findViewById(R.id.terms_of_service_web_view);

        // The terms arrive asynchronously; getLastLoadData stays null until the WebView is given
        // content.
        TestSupport.waitFor(() -> shadowOf(webView).getLastLoadData() != null);
        assertEquals("<p>Terms served for the test</p>", shadowOf(webView).getLastLoadData().data);
    }

    @Test
    public void termsDialogClosedWithBackBeforeItsFetchFailsLeavesSignUpOpen() throws IOException {
        // Saved so the finally block can restore the normal server address for the tests that
        // follow.
        String baseUrl = System.getProperty("com.selbetec.android.api_base_url");
        DialogFragment dialog = null;
        // a service that takes the request and drops it when closed
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("com.selbetec.android.api_base_url", "http://127.0.0.1:" + silent.getLocalPort());
            // the app's client built again, now against that service
            RuntimeEnvironment.getApplication().onCreate();
            // The dialog's fetch now goes to the silent socket and stays pending.
            signUp.findViewById(R.id.text_view_terms_of_service).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : signUp.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SignUpTermsDialog) {
                    dialog = (DialogFragment) fragment;
                }
            }
            // Back closes the dialog while its request is still open; closing the socket
            // afterwards makes that request fail after the dismissal.
            dialog.getDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty("com.selbetec.android.api_base_url", baseUrl);
        }

        // Null because no upload service runs in this test. The call waits for background work
        // such as the failed fetch, and the looper is then drained so its callback runs.
        Uploads.awaitIdle(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The late failure must not bring back the dismissed dialog or finish the sign-up screen.
        assertFalse(dialog.isAdded());
        assertFalse(signUp.isFinishing());
    }
}
