/*
 * Robolectric tests drive the folder view's web-upload dialog from start to finish. setUp
 * registers a fresh account in StandInServer, signs in, creates a "Downloads" folder, opens
 * FolderViewActivity on it and starts UploadService through Uploads. tearDown stops that service
 * and any local HttpServer a test started. submitUrl opens the dialog, types a URL and presses the
 * positive button. One test serves bytes from a local HTTP endpoint and checks that they arrive as
 * a file in the folder; the other checks that a malformed URL raises a notification and queues
 * nothing.
 */
package com.selbetec.android.services.upload;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.ui.main.FolderViewActivity;
import com.selbetec.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web uploads as the folder view's "upload from a URL" dialog queues them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebUploadTest {
    @BeforeClass
    public static void startServer() {
        // The server is started once for the whole class and shared by every test.
        TestSupport.server();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer.Account account;
    private String folderKey;
    private FolderViewActivity activity;
    private ServiceController<UploadService> service;
    private HttpServer site;

    @Before
    public void setUp() {
        // The nanoTime suffix gives each test its own email, so accounts left by earlier tests
        // never collide.
        account = StandInServer.addAccount("web-" + System.nanoTime() + "@example.com", "secret1", "We", "B");
        TestSupport.signIn(account.getEmail(), "secret1");
        folderKey = StandInServer.addFolder(account, null, "Downloads");
        activity = Robolectric.buildActivity(FolderViewActivity.class,
                FolderViewActivity.getIntent(app, folderKey, "Downloads")).setup().get();
        // The controller is kept so that tearDown can stop this same service instance.
        service = Uploads.runService(Uploads.startedServiceIntent());
    }

    @After
    public void tearDown() {
        Uploads.stop(service);
        // Only the download test assigns site, so it is null in the other test.
        if (site != null) {
            site.stop(0);
        }
    }

    private void submitUrl(String url) {
        activity.onWebUploadPressed(folderKey);
        // Idling the main looper lets the dialog that onWebUploadPressed shows be created before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url_edit_text)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second idle runs the work the click posts before the test goes on to its waits and
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aQueuedUrlBecomesAFileInTheFolder() throws Exception {
        final byte[] report = Uploads.bytes(4000);
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/files/report.pdf", exchange -> {
            // The length is declared as report.length, so the 4000 bytes go out with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, report.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(report);
            }
        });
        site.start();

        submitUrl("http://127.0.0.1:" + site.getAddress().getPort() + "/files/report.pdf");

        // The test waits on the web-uploads table before looking for the file, so the lookup does
        // not race the upload.
        Uploads.waitForAll(UploadContract.WebUploads.CONTENT_URI, 1, 200);
        String quickKey = StandInServer.findQuickKey(account, folderKey, "report.pdf");
        assertNotNull(quickKey);
        // Comparing every byte proves that the served content reached the folder, not just a file
        // named report.pdf.
        assertArrayEquals(report, StandInServer.getFileBytes(quickKey));
    }

    @Test
    public void aMalformedUrlRaisesANotificationAndQueuesNothing() {
        submitUrl("not a url");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean raised = false;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // The |= keeps raised true once any notification matches both title and text.
            // String.valueOf turns a missing extra into "null", which matches neither string.
            raised |= "Could not access url".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && "not a url".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(raised);
        // An empty status list shows that the bad URL never produced a row in the web-uploads
        // table.
        assertTrue(Uploads.statuses(UploadContract.WebUploads.CONTENT_URI).isEmpty());
    }
}
