package com.selbetec.android.ui.login;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.ui.authentication.AuthenticationActivity;
import com.selbetec.android.ui.main.FolderViewActivity;
import com.selbetec.android.ui.onboarding.OnBoardingActivity;
import com.selbetec.sdk.MediaFireCredentialsStore;
import com.selbetec.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private StandInServer.Account account;
    private LoginActivity activity;

    @Before
    public void setUp() {
        account = StandInServer.addAccount("login-" + System.nanoTime() + "@example.com", "secret1", "Lo", "Gin");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Cleared after every test, so the stub token set by the Facebook test cannot affect later
        // logins.
        System.clearProperty("com.facebook.stub.access_token");
    }

    /** Waits until an activity of the class is started and returns its intent. */
    static Intent waitForStart(final Class<?> cls) {
        // Started activities are read from the application's shadow, which also catches activities
        // started from contexts other than the login activity.
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            Intent intent;
            // Each poll drains every queued intent and drops the ones that don't match. If several
            // match, the last one wins.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private MediaFireCredentialsStore store() {
        return MediaFireApp.getRESTClient().getCredentialStore();
    }

    @Test
    public void emailLoginReachesOnboardingAndNextStartReachesRootFolder() {
        type(R.id.edit_text_email, account.getEmail());
        type(R.id.edit_text_password, "secret1");
        activity.findViewById(R.id.button_login).performClick();

        Intent onboarding = waitForStart(OnBoardingActivity.class);
        // store() reads the app-wide credential store, so this sees what the login wrote.
        assertEquals(MediaFireCredentialsStore.TYPE_EKEY, store().getTypeStored());
        assertEquals(account.getEkey(), store().getEkeyCredentials().getEkey());
        Robolectric.buildActivity(OnBoardingActivity.class, onboarding).setup().get()
                .findViewById(R.id.button_onboarding_continue).performClick();
        waitForStart(FolderViewActivity.class);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // With the ekey now stored, a launcher start should reach the folder view without showing
        // the login screen.
        Robolectric.buildActivity(AuthenticationActivity.class, launcher).setup();
        waitForStart(FolderViewActivity.class);
    }

    @Test
    public void wrongPasswordShowsInvalidLoginAndNoDialog() {
        type(R.id.edit_text_email, account.getEmail());
        type(R.id.edit_text_password, "wrong-password");
        activity.findViewById(R.id.button_login).performClick();

        String invalid = activity.getString(R.string.toast_message_login_invalid);
        TestSupport.waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog was created for the request, and it must be dismissed once the login
        // fails.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        assertFalse(progress.isShowing());
    }

    @Test
    public void emptyFieldShowsToast() {
        // The password is left empty. The check runs before any request, so the toast can be read
        // at once without waiting, and the stored type stays 0.
        type(R.id.edit_text_email, account.getEmail());
        activity.findViewById(R.id.button_login).performClick();

        assertEquals(activity.getString(R.string.login_fields_empty_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store().getTypeStored());
    }

    @Test
    public void facebookLoginThroughStandIn() {
        StandInServer.linkFacebookToken("fb-token-" + account.getEmail(), account);
        System.setProperty("com.facebook.stub.access_token", "fb-token-" + account.getEmail());
        activity.findViewById(R.id.button_facebook_login).performClick();

        waitForStart(OnBoardingActivity.class);
        assertEquals(MediaFireCredentialsStore.TYPE_EKEY, store().getTypeStored());
        assertEquals(account.getEkey(), store().getEkeyCredentials().getEkey());
    }
}
