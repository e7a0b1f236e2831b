package com.selbetec.android;

import android.os.AsyncTask;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.selbetec.android.utils.ExecutorUtil;
import com.selbetec.sdk.MediaFireCredentialsStore;
import com.selbetec.standin.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one API stand-in server per Robolectric sandbox, with the app's settings pointed at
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
        awaitEarlierWork();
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
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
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
        // work an earlier test left running may have handed its session token to this test's store
        awaitEarlierWork();
        MediaFireApp.getRESTClient().getSessionStore().clear();
        StandInServer.Account account = StandInServer.findAccount(email);
        MediaFireApp.getRESTClient().getCredentialStore()
                .setEkey(new MediaFireCredentialsStore.EkeyCredentials(account.getEkey(), password));
    }

    /** The app's task and thumbnail pools, the loaders' and Glide's, where the work a test starts runs. */
    public static List<ThreadPoolExecutor> appPools() {
        List<ThreadPoolExecutor> pools = new ArrayList<>();
        pools.add((ThreadPoolExecutor) ExecutorUtil.THREAD_POOL_EXECUTOR);
        pools.add((ThreadPoolExecutor) ExecutorUtil.THUMB_POOL_EXECUTOR);
        pools.add((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
        try {
            // the support library's loaders
            pools.add((ThreadPoolExecutor) field(Class.forName("android.support.v4.content.ModernAsyncTask"),
                    "THREAD_POOL_EXECUTOR").get(null));
            Object glide = field(Glide.class, "glide").get(null);
            if (glide != null) {
                Object engine = field(Glide.class, "engine").get(glide);
                Object jobs = field(engine.getClass(), "engineJobFactory").get(engine);
                pools.add((ThreadPoolExecutor) field(jobs.getClass(), "diskCacheService").get(jobs));
                pools.add((ThreadPoolExecutor) field(jobs.getClass(), "sourceService").get(jobs));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return pools;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Waits until the work an earlier test left running has ended: it would hand the session token
     * of that test's account back to the store of this one.
     */
    private static void awaitEarlierWork() {
        await(() -> appPools().stream().allMatch(pool -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()));
    }
}
