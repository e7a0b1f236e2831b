/*
 * Tests the settings screen under Robolectric against StandInServer. Before each test, a fresh
 * account gets a 20 GiB limit and one 3 MiB file and is signed in. Each test then opens
 * SettingsActivity and waits for the account info to load. The public static helpers are reused by
 * other tests: they count content provider rows, read the server's request log and run the main
 * looper. The tests cover how storage is shown, how the Wi-Fi-only preference holds back a camera
 * auto upload on a mobile network until it is turned off, and how logout empties local data and
 * leads back to login. services is stopped after each test.
 */
package com.selbetec.android.ui.settings;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.provider.account.AccountContentContract;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.provider.account.AuthContract;
import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.services.media_monitor.TestMediaProvider;
import com.selbetec.android.shared_preferences.AppSharedPreferences;
import com.selbetec.android.ui.authentication.AuthenticationActivity;
import com.selbetec.android.ui.login.LoginActivity;
import com.selbetec.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the user opens it, signed in to an account on the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The preference key read back after each click on the Wi-Fi-only setting.
     */
    static final String WIFI_ONLY = "com.selbetec.android.keys.Preferences.UPLOAD_VIA_WIFI_ONLY";

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartedServices services = new StartedServices();
    private StandInServer.Account account;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void signIn() {
        account = StandInServer.addAccount("settings-" + System.nanoTime() + "@example.com", "secret1", "Ada", "Lovelace");
        // 20L << 30 is 21474836480 bytes, or 20 GiB; the long literal keeps the shift from
        // overflowing an int.
        account.setStorageLimit(20L << 30);
        // 3 << 20 is 3145728 bytes, a 3 MiB file of zeros that gives the account its used storage.
        StandInServer.addFile(account, null, "notes.txt", new byte[3 << 20]);
        TestSupport.signIn(account.getEmail(), "secret1");
    }

    @After
    public void stopServices() {
        services.stopAll();
    }

    /** Opens settings and waits for the account's info from the service. */
    public static SettingsActivity open(StandInServer.Account account) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The email text is awaited because the account info fills in after setup, once the
        // service answers.
        TestSupport.waitFor(() -> account.getEmail().equals(text(activity, R.id.settings_email_address)));
        return activity;
    }

    public static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(SettingsActivity activity, int id) {
        activity.findViewById(id).performClick();
        // idle runs what the click posted to the main looper without moving its clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static int count(Uri uri) {
        return count(uri, null);
    }

    static int count(Uri uri, String selection) {
        // The query passes null for the projection and selection arguments. The cursor is closed
        // before returning, and a null cursor would throw NullPointerException.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected network of the given type, such as TYPE_MOBILE, the active network the
        // app sees.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A photo file on the device, readable by the app (not yet in the media store). */
    public static File photo(String name) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The bytes are a short text built from the name, not image data.
        File file = new File(Files.createTempDirectory("dcim").toFile(), name);
        Files.write(file.toPath(), ("jpeg " + name).getBytes());
        return file;
    }

    /** Lets the app's threads run for half a second. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Unlike the looper-only settle of the folder view tests, this sleeps for real: 25
            // rounds of 20 ms, 500 ms in all, so background work gets time to act or to show it
            // did not.
            Thread.sleep(20);
        }
    }

    /** Waits until the photo is in the account's Camera folder and its auto upload has finished. */
    public static String awaitCameraUpload(StandInServer.Account account, String name) {
        TestSupport.waitFor(() -> {
            String camera = StandInServer.findFolderKey(account, account.getRootFolderKey(), "Camera");
            // Waits until the Camera folder exists under the root with the file in it, and there
            // is exactly one auto-upload row whose upload_status is 200. A second queued row would
            // keep it waiting.
            return camera != null && StandInServer.findQuickKey(account, camera, name) != null
                    && count(UploadContract.AutoUploads.CONTENT_URI) == 1
                    && count(UploadContract.AutoUploads.CONTENT_URI, "upload_status = 200") == 1;
        });
        // The key is looked up again because the polling lambda can only return a boolean.
        return StandInServer.findQuickKey(account, StandInServer.findFolderKey(account, account.getRootFolderKey(), "Camera"), name);
    }

    public static List<String> uploadRequestsSince(int start) {
        List<String> uploads = new ArrayList<>();
        List<String> requests = StandInServer.getRequests();
        // start is a size taken earlier from getRequests(), so only requests made since then are
        // looked at; a start beyond the current size throws.
        for (String request : requests.subList(start, requests.size())) {
            if (request.startsWith("upload/")) {
                uploads.add(request);
            }
        }
        return uploads;
    }

    @Test
    public void showsTheAccountNameEmailAndStorage() {
        SettingsActivity activity = open(account);

        assertEquals("Ada Lovelace", text(activity, R.id.settings_username));
        // If used storage is just the 3 MiB file, 3145728 / 1073741824.0 is about 0.003, and the
        // text reads "0.00 GB / 20.00 GB".
        assertEquals(String.format("%.2f GB / %.2f GB", account.getUsedStorage() / 1073741824.0, 20.0),
                text(activity, R.id.settings_storage_used_amount));
        ProgressBar used = (ProgressBar) activity.findViewById(R.id.settings_used_progress);
        assertFalse(used.isIndeterminate());
        // The bar counts in MiB: the 20 GiB limit gives 20 × 1024 = 20480, and the 3 MiB file
        // gives progress 3.
        assertEquals(20480, used.getMax());
        assertEquals(3, used.getProgress());
    }

    @Test
    public void wifiOnlyIsStoredAndAnAutoUploadWaitsOnAMobileNetwork() throws Exception {
        // The mobile network and the photo are in place before settings opens.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        TestMediaProvider.register().addImage(photo("IMG_0002.jpg"));
        SettingsActivity activity = open(account);
        // Taking the log size here leaves out the requests made while settings opened.
        int start = StandInServer.getRequests().size();

        click(activity, R.id.settings_backup_over_wifi_only);
        assertTrue(AppSharedPreferences.getBoolean(WIFI_ONLY, false));
        click(activity, R.id.settings_backup_from_camera);
        services.deliver();
        // The photo is queued as an auto-upload row even though no upload may start. settle then
        // gives an upload time to begin, and the empty list shows that none was sent.
        TestSupport.waitFor(() -> count(UploadContract.AutoUploads.CONTENT_URI) == 1);
        settle();
        assertEquals(new ArrayList<String>(), uploadRequestsSince(start));

        click(activity, R.id.settings_backup_over_wifi_only);
        assertFalse(AppSharedPreferences.getBoolean(WIFI_ONLY, true));
        services.deliver();
        // Turning Wi-Fi-only off lets the same queued photo upload while the network is still
        // mobile.
        awaitCameraUpload(account, "IMG_0002.jpg");
    }

    @Test
    public void logoutClearsEverythingLocalAndReturnsToTheStart() {
        SettingsActivity activity = open(account);
        ContentResolver resolver = app.getContentResolver();
        // These rows exist before logout, so the zero counts below show that logout removed rows
        // rather than finding the tables already empty.
        resolver.insert(AccountContentContract.Folders.CONTENT_URI,
                new AccountFolder(new AccountFolder.Builder("abcdefghijklm", "Kept")).getContentValues());
        AutoUpload.Builder upload = new AutoUpload.Builder(0);
        upload.setFileName("IMG_0003.jpg");
        resolver.insert(UploadContract.AutoUploads.CONTENT_URI, new AutoUpload(upload).getContentValues());
        assertTrue(count(AuthContract.SessionToken.CONTENT_URI) > 0);

        click(activity, R.id.settings_logout);

        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.RESULT_CODE_LOGOUT, shadowOf(activity).getResultCode());
        assertEquals(0, MediaFireApp.getRESTClient().getCredentialStore().getTypeStored());
        assertEquals(0, count(AuthContract.SessionToken.CONTENT_URI));
        assertEquals(0, count(AccountContentContract.Folders.CONTENT_URI));
        assertEquals(0, count(UploadContract.AutoUploads.CONTENT_URI));
        services.deliver();
        assertNull(services.get(com.selbetec.android.services.upload.UploadService.class));

        // With the session gone, starting AuthenticationActivity must forward to LoginActivity.
        Robolectric.buildActivity(AuthenticationActivity.class).setup();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
