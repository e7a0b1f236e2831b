package com.selbetec.android.services.reporting;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.provider.account.ErrorReportContract;
import com.selbetec.android.shared_preferences.AppSharedPreferences;
import com.selbetec.android.ui.main.FolderViewActivity;
import com.selbetec.android.ui.settings.ManualBugReportDialog;
import com.selbetec.android.ui.settings.SettingsActivity;
import com.selbetec.android.ui.settings.StartedServices;
import com.selbetec.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.selbetec.android.ui.settings.SettingsActivityTest.click;
import static com.selbetec.android.ui.settings.SettingsActivityTest.count;
import static com.selbetec.android.ui.settings.SettingsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Error reports as the app sends them. The software token is hidden code that refuses, so every
 * report stops there: nothing is stored and nothing reaches the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ErrorReportIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StartedServices services = new StartedServices();
    private StandInServer.Account account;
    private int requestsBefore;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void signIn() {
        account = StandInServer.addAccount("bugs-" + System.nanoTime() + "@example.com", "secret1", "Bug", "Hunter");
        TestSupport.signIn(account.getEmail(), "secret1");
        requestsBefore = StandInServer.getRequests().size();
    }

    @After
    public void stopServices() {
        services.stopAll();
    }

    private AlertDialog openBugReport(SettingsActivity activity) {
        click(activity, R.id.settings_send_a_bug_report);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ManualBugReportDialog) {
                return (AlertDialog) ((ManualBugReportDialog) fragment).getDialog();
            }
        }
        throw new AssertionError("no bug report dialog");
    }

    /** Runs the error report service on what the app sent it and waits until it has finished. */
    private void runReportService() {
        services.deliver();
        ErrorReportIntentService service = services.get(ErrorReportIntentService.class);
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        List<String> requests = StandInServer.getRequests();
        for (String request : requests.subList(requestsBefore, requests.size())) {
            assertFalse(request, request.startsWith("software/"));
        }
        assertTrue(StandInServer.getTrackedErrors().isEmpty());
        assertEquals(0, count(ErrorReportContract.CONTENT_URI));
        assertFalse(AppSharedPreferences.getBoolean("com.selbetec.android.keys.Software.HAS_COMPLETED_FIRST_RUN", false));
    }

    @Test
    public void aBugReportReachesTheServiceAndStopsAtTheSoftwareToken() {
        SettingsActivity activity = open(account);
        AlertDialog dialog = openBugReport(activity);
        ((EditText) dialog.findViewById(R.id.manual_bug_report_message)).setText("The folder list froze");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = shadowOf(app).peekNextStartedService();
        assertEquals(ErrorReportIntentService.class.getName(), sent.getComponent().getClassName());
        assertEquals(ErrorReportIntentService.ErrorClass.USER_SUBMITTED,
                sent.getIntExtra("com.selbetec.android.services.reporting.extra.ERROR_CLASS", -1));
        assertEquals("The folder list froze", sent.getStringExtra("com.selbetec.android.services.reporting.extra.ERROR_DESCRIPTION"));
        runReportService();
    }

    @Test
    public void anEmptyBugReportIsNotSent() {
        SettingsActivity activity = open(account);
        openBugReport(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void theFolderScreenStartsTheFirstRunWhichStopsAtTheSoftwareToken() {
        Robolectric.buildActivity(FolderViewActivity.class,
                FolderViewActivity.getIntent(app, null, "MediaFire")).setup();

        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(intent ->
                "com.selbetec.android.services.reporting.action.FIRST_RUN".equals(intent.getAction())));
        runReportService();
    }
}
