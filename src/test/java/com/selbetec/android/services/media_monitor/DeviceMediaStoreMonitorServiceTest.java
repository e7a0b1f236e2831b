/*
 * Each test signs a fresh account in and registers a test media provider. It turns camera backup
 * on or off through the settings screen and lets StartedServices start or stop the monitor
 * service. Results are checked on the server's stored bytes and in the auto-upload rows.
 */
package com.selbetec.android.services.media_monitor;

import android.net.ConnectivityManager;

import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.shared_preferences.AppSharedPreferences;
import com.selbetec.android.ui.settings.SettingsActivity;
import com.selbetec.android.ui.settings.StartedServices;
import com.selbetec.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.selbetec.android.ui.settings.SettingsActivityTest.awaitCameraUpload;
import static com.selbetec.android.ui.settings.SettingsActivityTest.click;
import static com.selbetec.android.ui.settings.SettingsActivityTest.count;
import static com.selbetec.android.ui.settings.SettingsActivityTest.open;
import static com.selbetec.android.ui.settings.SettingsActivityTest.photo;
import static com.selbetec.android.ui.settings.SettingsActivityTest.setNetwork;
import static com.selbetec.android.ui.settings.SettingsActivityTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Camera backup as the user turns it on in settings: the media monitor finds the device's photos
 * (a test media provider) and the upload service sends them to the Camera folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMediaStoreMonitorServiceTest {
    /**
     * Records the services the app asks to start. deliver starts them, and stopAll in the After
     * method stops them between tests.
     */
    private final StartedServices services = new StartedServices();
    private StandInServer.Account account;
    private TestMediaProvider mediaStore;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void signIn() {
        // A unique email per test, so accounts from other tests on the same server never clash.
        account = StandInServer.addAccount("camera-" + System.nanoTime() + "@example.com", "secret1", "Cam", "Era");
        TestSupport.signIn(account.getEmail(), "secret1");
        mediaStore = TestMediaProvider.register();
    }

    @After
    public void stopServices() {
        services.stopAll();
    }

    @Test
    public void cameraBackupUploadsAPhotoToTheCameraFolder() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        File photo = photo("IMG_0001.jpg");
        mediaStore.addImage(photo);
        SettingsActivity activity = open(account);

        click(activity, R.id.settings_backup_from_camera);
        // The settings click alone writes the auto-upload preference. The monitor starts only
        // after deliver.
        assertTrue(AppSharedPreferences.getBoolean("com.selbetec.android.keys.Preferences.AUTO_UPLOAD", false));
        services.deliver();
        assertNotNull(services.get(DeviceMediaStoreMonitorService.class));

        String quickKey = awaitCameraUpload(account, "IMG_0001.jpg");
        // The uploaded file must match the photo on disk byte for byte, looked up by the quick key
        // that awaitCameraUpload returns.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), StandInServer.getFileBytes(quickKey));
    }

    @Test
    public void newPhotosAreQueuedOnlyWhileCameraBackupIsOn() throws Exception {
        File taken = photo("IMG_0004.jpg");
        SettingsActivity activity = open(account);
        click(activity, R.id.settings_backup_from_camera);
        services.deliver();
        // Waits for the first full sync of images to finish, so the photo added next is seen as
        // new and not as part of that sync.
        TestSupport.waitFor(() -> AppSharedPreferences.getLong(MediaStoreType.IMAGES.getLastFullSyncMillisPrefKey(), 0) != 0);

        mediaStore.addImage(taken);
        TestSupport.waitFor(() -> count(UploadContract.AutoUploads.CONTENT_URI) == 1);

        // A second click turns backup off. After deliver the monitor service is gone, and a photo
        // added now must not add an auto-upload row.
        click(activity, R.id.settings_backup_from_camera);
        services.deliver();
        assertNull(services.get(DeviceMediaStoreMonitorService.class));
        mediaStore.addImage(photo("IMG_0005.jpg"));
        // Gives pending work time to finish before asserting that the count is still 1.
        settle();
        assertEquals(1, count(UploadContract.AutoUploads.CONTENT_URI));
    }
}
