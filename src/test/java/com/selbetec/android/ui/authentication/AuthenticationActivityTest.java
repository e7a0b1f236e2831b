package com.selbetec.android.ui.authentication;

import android.app.Activity;
import android.content.Intent;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.TestSupport;
import com.selbetec.sdk.MediaFireCredentialsStore;
import com.selbetec.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private StandInServer.Account account;

    @Before
    public void setUp() {
        account = StandInServer.addAccount("auth-" + System.nanoTime() + "@example.com", "secret1", "Au", "Th");
    }

    private static Activity startResultOnly() {
        Intent intent = new Intent(AuthenticationActivity.ACTION_AUTH_RESULT_ONLY);
        final Activity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        TestSupport.waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void resultOnlyReturnsOkForStoredCredentials() {
        TestSupport.signIn(account.getEmail(), "secret1");

        Activity activity = startResultOnly();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void resultOnlyReturnsApiErrorWithExtras() {
        MediaFireApp.getRESTClient().getCredentialStore()
                .setEkey(new MediaFireCredentialsStore.EkeyCredentials(account.getEkey(), "wrong-password"));

        Activity activity = startResultOnly();

        assertEquals(AuthenticationActivity.RESULT_API_ERROR, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(107, data.getIntExtra(AuthenticationActivity.EXTRA_INT_API_ERROR, 0));
        assertNotNull(data.getStringExtra(AuthenticationActivity.EXTRA_STRING_API_ERROR_MESSAGE));
    }
}
