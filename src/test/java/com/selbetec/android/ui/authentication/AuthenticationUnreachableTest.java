package com.selbetec.android.ui.authentication;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.sdk.MediaFireCredentialsStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stored credentials but no service to reach: the startup screen offers Retry and Exit. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationUnreachableTest {
    private static final String PROPERTY_API_BASE_URL = "com.selbetec.android.api_base_url";
    private static String baseUrl;

    @BeforeClass
    public static void pointAtNothing() {
        TestSupport.server();
        // This runs after TestSupport.server(), so the value saved is the one in place once the
        // server has started.
        baseUrl = System.getProperty(PROPERTY_API_BASE_URL);
        System.setProperty(PROPERTY_API_BASE_URL, "http://127.0.0.1:9");
    }

    @AfterClass
    public static void restore() {
        System.setProperty(PROPERTY_API_BASE_URL, baseUrl);
    }

    @Test
    public void failedStartShowsRetryAndExit() {
        MediaFireApp.getRESTClient().getCredentialStore()
                .setEkey(new MediaFireCredentialsStore.EkeyCredentials("someekey", "secret1"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(AuthenticationActivity.class, launcher).setup().get();
        View error = activity.findViewById(R.id.layout_startup_error);
        View progress = activity.findViewById(R.id.progress_bar_startup);

        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());

        activity.findViewById(R.id.button_retry).performClick();
        // The click shows the progress bar at once, before the new attempt fails and the error
        // layout returns.
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.button_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
