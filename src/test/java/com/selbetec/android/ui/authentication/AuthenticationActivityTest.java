package com.selbetec.android.ui.authentication;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.ui.main.FolderViewActivity;
import com.selbetec.sdk.MediaFireCredentialsStore;
import com.selbetec.sdk.MediaFireSessionToken;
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
        // System.nanoTime in the address keeps each account unique on the shared server, so
        // folders added in one test never show up in another.
        account = StandInServer.addAccount("auth-" + System.nanoTime() + "@example.com", "secret1", "Au", "Th");
    }

    /**
     * Waits until the activity is finishing, so the result code and intent read afterwards are
     * final. Callers must put credentials in the store before calling.
     */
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
    public void startWithAnExpiredTokenInThePoolListsTheRoot() {
        StandInServer.addFolder(account, null, "Kept");
        TestSupport.signIn(account.getEmail(), "secret1");
        // The session store now holds a token the server never issued. The test expects startup to
        // get past it and still reach the root listing.
        MediaFireApp.getRESTClient().getSessionStore().store(new MediaFireSessionToken("expired-token", 77, "1"));

        Activity start = Robolectric.buildActivity(AuthenticationActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        final Intent[] next = new Intent[1];
        // The one-slot array lets the polling lambda keep the intent it found, because the lambda
        // cannot assign a local variable.
        TestSupport.waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        assertEquals(FolderViewActivity.class.getName(), next[0].getComponent().getClassName());

        Activity folderView = Robolectric.buildActivity(FolderViewActivity.class, next[0]).setup().get();
        final RecyclerView list = (RecyclerView) folderView.findViewById(R.id.folder_contents_list_recycler_view);
        // One child, because "Kept" is the only item added to this account's root.
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Kept", ((TextView) list.getChildAt(0).findViewById(R.id.content_name_text_view)).getText().toString());
    }

    @Test
    public void resultOnlyReturnsApiErrorWithExtras() {
        // Stores the account's real ekey with a wrong password and skips sign-in, so
        // authentication fails at the API. The result extras must then carry error code 107 and a
        // message.
        MediaFireApp.getRESTClient().getCredentialStore()
                .setEkey(new MediaFireCredentialsStore.EkeyCredentials(account.getEkey(), "wrong-password"));

        Activity activity = startResultOnly();

        assertEquals(AuthenticationActivity.RESULT_API_ERROR, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(107, data.getIntExtra(AuthenticationActivity.EXTRA_INT_API_ERROR, 0));
        assertNotNull(data.getStringExtra(AuthenticationActivity.EXTRA_STRING_API_ERROR_MESSAGE));
    }
}
