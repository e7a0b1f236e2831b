/*
 * Shared base for the folder view tests. StandInServer is started once per class, and before each
 * test a new account with a unique email is created, filled with a fixed tree and signed in.
 * startAtRoot then launches FolderViewActivity and waits for the six root rows, so it must run
 * before any row, selection or menu helper. The helpers act on rows and menu items, handle the
 * dialog that follows, and poll the main looper until the expected rows or toast show up. The
 * fields account, alphaKey and activity are filled in by seedAndSignIn and startAtRoot and read by
 * the subclasses.
 */
package com.selbetec.android.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.services.upload.Uploads;
import com.selbetec.android.api_responses.ApiResponse;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.standin.StandInServer;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signs in to a fresh account on the stand-in that holds, at the root, the folders Alpha (with
 * inner.pdf), beta and Empty and the files clip.mp4, notes.txt and song.mp3; starts
 * FolderViewActivity at the root as the app does, and drives it through its views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public abstract class FolderViewTestBase {
    /**
     * The names in the order the list shows them: folders first, then files, each group in
     * case-insensitive name order, regardless of the order they were added in.
     */
    static final List<String> ROOT = Arrays.asList("Alpha", "beta", "Empty", "clip.mp4", "notes.txt", "song.mp3");

    StandInServer.Account account;
    String alphaKey;
    FolderViewActivity activity;

    /** Lets the work a test started end before the next test begins. */
    @After
    public void awaitIdle() {
        Uploads.awaitIdle(null);
    }

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void seedAndSignIn() {
        // System.nanoTime makes the email unique, so each test gets a fresh account on a server
        // that lives for the whole class.
        account = StandInServer.addAccount("main-" + System.nanoTime() + "@example.com", "secret1", "Ma", "In");
        alphaKey = StandInServer.addFolder(account, null, "Alpha");
        StandInServer.addFile(account, alphaKey, "inner.pdf", "pdf".getBytes());
        StandInServer.addFolder(account, null, "beta");
        StandInServer.addFolder(account, null, "Empty");
        for (String name : new String[]{"song.mp3", "notes.txt", "clip.mp4"}) {
            StandInServer.addFile(account, null, name, name.getBytes());
        }
        TestSupport.signIn(account.getEmail(), "secret1");
    }

    /** A change made on the server behind the app's back, through the API. */
    static void api(String path, String... namesAndValues) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // Names and values alternate. An odd count throws ArrayIndexOutOfBoundsException on the
        // last name, and a repeated name keeps its last value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        // The response is not inspected; the call is only there to make the server apply the
        // change.
        MediaFireApp.getRESTClient().sessionRequest(new MFApiRequest(path, params, null, null), ApiResponse.class);
    }

    void startAtRoot() {
        Intent intent = FolderViewActivity.getIntent(MediaFireApp.getContext(), null, "MediaFire");
        activity = Robolectric.buildActivity(FolderViewActivity.class, intent).setup().get();
        awaitNames(ROOT);
    }

    static void await(BooleanSupplier condition) {
        await(condition, () -> "condition not met in 15 s");
    }

    static void await(BooleanSupplier condition, Supplier<String> failure) {
        // The condition is checked first, so one that already holds returns with no wait.
        // Otherwise it is polled about every 40 ms until 15000 ms of wall time have passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(failure.get());
            }
            // idleFor advances the main looper's clock and runs what falls due, while the real
            // sleep gives background threads time. Both are needed, since results arrive on other
            // threads and are posted back to the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is due on the main looper, frames included. */
    static void settle() {
        // Five 20 ms steps move the looper clock 100 ms with no real sleep, so work on background
        // threads is not waited for.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.folder_contents_list_recycler_view);
    }

    /** The names on the rows shown, top to bottom. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        // The null check lets this return an empty list before the activity has inflated its list.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.content_name_text_view)).getText().toString());
        }
        return names;
    }

    void awaitNames(final List<String> expected) {
        await(() -> names().equals(expected), () -> "expected " + expected + ", shown " + names());
    }

    View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.content_name_text_view)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    /** Long-presses the first name, taps the others: a selection of all of them. */
    void select(String... names) {
        // An empty argument list throws here. Every name must already be a laid-out row, or row
        // throws; the fixed screen size in @Config decides how many rows fit.
        row(names[0]).performLongClick();
        for (int i = 1; i < names.length; i++) {
            row(names[i]).performClick();
        }
        settle();
    }

    void clickMenu(int id) {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    Toolbar toolbar() {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    AlertDialog dialog() {
        // Requiring isShowing keeps a dismissed dialog that is still the latest from being
        // returned.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        settle();
    }

    static void confirm(Dialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static void awaitToast(final String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    Intent awaitStarted() {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the one the
        // lambda found instead of asking a second time.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
