/*
 * Robolectric tests walk the rating prompt through its preference keys. One test launches
 * AuthenticationActivity repeatedly so the app itself counts and dates launches; the others write
 * the three keys directly through promptAfterTenLaunchesAndAWeek. openFolders then opens
 * FolderViewActivity for a freshly signed-in account, and prompt finds the showing
 * EnjoyingAppDialogFragment dialog. answer clicks a button and returns the latest dialog, so
 * chained answers walk through the follow-up dialogs before the tests check the started intents
 * and flags. After each test, Uploads.awaitIdle runs before the next one starts.
 */
package com.selbetec.android.ui.app_rating;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;

import com.selbetec.android.TestSupport;
import com.selbetec.android.services.upload.Uploads;
import com.selbetec.android.shared_preferences.AppSharedPreferences;
import com.selbetec.android.ui.authentication.AuthenticationActivity;
import com.selbetec.android.ui.main.FolderViewActivity;
import com.selbetec.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rating prompt as the app raises it: launches are counted and the first launch dated by the
 * start screen, and the folder screen shows the prompt after ten launches and a week; each answer
 * sets the prompt's flags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class EnjoyingAppDialogFragmentTest {
    /**
     * These key strings must match the ones the app writes, because the tests read and write them
     * directly.
     */
    private static final String NEVER_SHOW = "com.selbetec.android.keys.Feedback.NEVER_SHOW_FEEDBACK";
    private static final String LAUNCHES = "com.selbetec.android.keys.Feedback.TIMES_LAUNCHED_FEEDBACK";
    private static final String FIRST_LAUNCH = "com.selbetec.android.keys.Feedback.DATE_LAUNCHED_FEEDBACK";
    /**
     * Tests backdate the first launch by 8 * DAY, one day past the week threshold.
     */
    private static final long DAY = DateUtils.DAY_IN_MILLIS;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @After
    public void finishTasks() {
        Uploads.awaitIdle(null);
    }

    private ActivityController<FolderViewActivity> openFolders() {
        // The nanoTime suffix gives every call a distinct account.
        StandInServer.Account account = StandInServer.addAccount("rate-" + System.nanoTime() + "@example.com", "secret1", "Ra", "Te");
        TestSupport.signIn(account.getEmail(), "secret1");
        ActivityController<FolderViewActivity> folders = Robolectric.buildActivity(FolderViewActivity.class,
                FolderViewActivity.getIntent(app, null, "MediaFire")).setup();
        // setup() has already taken the activity through create, start and resume; idling runs
        // posted work such as showing the prompt.
        shadowOf(Looper.getMainLooper()).idle();
        return folders;
    }

    /** The showing prompt, or null. */
    private static AlertDialog prompt(ActivityController<FolderViewActivity> folders) {
        // The fragment list is scanned because no reference to the prompt is kept. A fragment that
        // is attached but whose dialog is absent or dismissed does not count.
        for (Fragment fragment : folders.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EnjoyingAppDialogFragment && ((EnjoyingAppDialogFragment) fragment).getDialog() != null
                    && ((EnjoyingAppDialogFragment) fragment).getDialog().isShowing()) {
                return (AlertDialog) ((EnjoyingAppDialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    /** Answers a dialog and returns the one it leads to. */
    private static AlertDialog answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // When a click opens no new dialog, this may return the dialog that was just answered.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private AlertDialog promptAfterTenLaunchesAndAWeek() {
        // Setting never-show to false, 10 launches and a first launch 8 days ago meets every
        // condition at once, so the prompt appears on the first open.
        AppSharedPreferences.putBoolean(NEVER_SHOW, false);
        AppSharedPreferences.putInt(LAUNCHES, 10);
        AppSharedPreferences.putLong(FIRST_LAUNCH, System.currentTimeMillis() - 8 * DAY);
        AlertDialog prompt = prompt(openFolders());
        assertNotNull(prompt);
        return prompt;
    }

    @Test
    public void promptShowsAfterTenLaunchesAndAWeekAndLaterStartsOver() {
        // Each setup of the start screen counts one launch, giving ten in all.
        for (int i = 0; i < 10; i++) {
            Robolectric.buildActivity(AuthenticationActivity.class).setup();
        }
        // The read defaults are the opposite of the expected values (true, 0), so a pass proves
        // the keys were actually written.
        assertFalse(AppSharedPreferences.getBoolean(NEVER_SHOW, true));
        assertEquals(10, AppSharedPreferences.getInt(LAUNCHES, 0));
        long firstLaunch = AppSharedPreferences.getLong(FIRST_LAUNCH, 0);
        // The first launch must be dated within the last minute, that is, during this test's own
        // launches.
        assertTrue(System.currentTimeMillis() - firstLaunch < DateUtils.MINUTE_IN_MILLIS);

        ActivityController<FolderViewActivity> folders = openFolders();
        // Ten launches but only seconds elapsed, so the week condition fails and no prompt shows.
        assertNull(prompt(folders));

        // The date is pushed 8 days back and the screen resumed, so the prompt's check runs again
        // with the week met.
        AppSharedPreferences.putLong(FIRST_LAUNCH, firstLaunch - 8 * DAY);
        folders.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Positive on the prompt leads to a second dialog; neutral there restarts the count
        // instead of setting never-show.
        AlertDialog rate = answer(prompt(folders), DialogInterface.BUTTON_POSITIVE);
        answer(rate, DialogInterface.BUTTON_NEUTRAL);

        // The default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0, AppSharedPreferences.getInt(LAUNCHES, -1));
        assertTrue(AppSharedPreferences.getLong(FIRST_LAUNCH, 0) > firstLaunch);
        assertFalse(AppSharedPreferences.getBoolean(NEVER_SHOW, true));
        folders.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After the restart there are 0 launches, so resuming shows nothing.
        assertNull(prompt(folders));
    }

    @Test
    public void enjoyingLeadsToTheStorePageAndNeverAgain() {
        AlertDialog rate = answer(promptAfterTenLaunchesAndAWeek(), DialogInterface.BUTTON_POSITIVE);
        answer(rate, DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent points at the app's own package.
        assertEquals("market://details?id=com.selbetec.android", store.getDataString());
        assertTrue(AppSharedPreferences.getBoolean(NEVER_SHOW, false));
    }

    @Test
    public void notEnjoyingLeadsToTheFeedbackMailAndNeverAgain() {
        AlertDialog feedback = answer(promptAfterTenLaunchesAndAWeek(), DialogInterface.BUTTON_NEGATIVE);
        // Negative on the prompt opens a feedback dialog; its positive button starts a chooser
        // wrapping a SENDTO mailto intent.
        answer(feedback, DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        assertTrue(AppSharedPreferences.getBoolean(NEVER_SHOW, false));
    }
}
