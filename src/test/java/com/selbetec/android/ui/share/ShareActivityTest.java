package com.selbetec.android.ui.share;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.selbetec.android.TestSupport;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.services.upload.UploadService;
import com.selbetec.android.services.upload.Uploads;
import com.selbetec.android.ui.authentication.AuthenticationActivity;
import com.selbetec.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Null until a test runs the upload service; only then does tearDown have something to stop.
     */
    private ServiceController<UploadService> service;

    @After
    public void tearDown() {
        if (service != null) {
            Uploads.stop(service);
        }
    }

    @Test
    public void aSharedFileIsUploaded() {
        Application app = RuntimeEnvironment.getApplication();
        // System.nanoTime makes the address unique, so each run creates a fresh account rather
        // than clashing with one already on the server.
        StandInServer.Account account = StandInServer.addAccount("share-" + System.nanoTime() + "@example.com", "secret1", "Sh", "Are");
        TestSupport.signIn(account.getEmail(), "secret1");
        Uploads.grantStorage();
        byte[] photo = Uploads.bytes(2500);
        Uri shared = Uri.parse("content://com.example.gallery/shared/photo.jpg");
        // The shadow content resolver serves these bytes for the content URI, so reading the
        // shared stream needs no real gallery provider.
        shadowOf(app.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(photo));

        // As the system delivers a SEND: the stream also travels as ClipData.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared);
        send.setClipData(ClipData.newRawUri(null, shared));
        Activity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();

        // The activity started for a result is the sign-in request; its intent both builds
        // AuthenticationActivity and later identifies the result.
        ShadowActivity.IntentForResult authRequest = shadowOf(share).getNextStartedActivityForResult();
        Activity auth = Robolectric.buildActivity(AuthenticationActivity.class, authRequest.intent).setup().get();
        // Sign-in finishes asynchronously, so the test polls until the activity finishes instead
        // of asserting at once.
        TestSupport.waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // Robolectric does not pass results between activities, so the sign-in result is handed to
        // ShareActivity by hand with the original request intent.
        shadowOf(share).receiveResult(authRequest.intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        TestSupport.waitFor(share::isFinishing);
        // Robolectric only records the startService call; the recorded intent is turned into a
        // running service here.
        Intent started = Uploads.startedServiceIntent();
        assertNotNull(started);
        service = Uploads.runService(started);

        // The upload runs in the service's own work, so the test waits on the upload table rather
        // than on any activity.
        Uploads.waitForAll(UploadContract.FileUploads.CONTENT_URI, 1, 200);
        // The server must hold exactly the registered bytes under the account's root folder, by
        // the shared file's name.
        assertArrayEquals(photo, StandInServer.getFileBytes(StandInServer.findQuickKey(account, account.getRootFolderKey(), "photo.jpg")));
    }

    @Test
    public void aCancelledSignInClosesTheShareScreen() {
        // Here the URI travels only as data, with no EXTRA_STREAM or ClipData, and no sign-in
        // happened first; the test never gets past the sign-in request.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .setData(Uri.parse("content://com.example.gallery/shared/photo.jpg"));
        Activity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        ShadowActivity.IntentForResult authRequest = shadowOf(share).getNextStartedActivityForResult();

        // A cancelled activity usually returns no result intent, hence the null.
        shadowOf(share).receiveResult(authRequest.intent, Activity.RESULT_CANCELED, null);
        assertTrue(share.isFinishing());
    }
}
