package com.selbetec.android;

import android.os.Looper;

import com.selbetec.sdk.MediaFireCredentialsStore;
import com.selbetec.standin.StandInServer;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one API stand-in server for the whole run, with the app's settings pointed at
 * it before any Application is created, and waiting on work that ends on the main looper.
 */
public final class TestSupport {
    public static final String APP_ID = "test-app";
    public static final String API_KEY = "test-api-key";

    private static StandInServer server;

    private TestSupport() {
    }

    /** The running stand-in; call it from @BeforeClass so the app is built against it. */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(APP_ID, API_KEY);
        }
        // set again each time: a test in another Robolectric sandbox (its own copy of these
        // classes) may have pointed them at its own stand-in
        System.setProperty("com.selbetec.android.api_base_url", StandInServer.getBaseUrl());
        System.setProperty("com.selbetec.android.api_app_id", APP_ID);
        System.setProperty("com.selbetec.android.api_key", API_KEY);
        return server;
    }

    /** Runs the main looper and waits until the condition holds, failing after 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores ekey credentials of an account on the stand-in, as LoginActivity does after a login. */
    public static void signIn(String email, String password) {
        StandInServer.Account account = StandInServer.findAccount(email);
        MediaFireApp.getRESTClient().getCredentialStore()
                .setEkey(new MediaFireCredentialsStore.EkeyCredentials(account.getEkey(), password));
    }
}
