/*
 * Tests the transfers screen with two uploads that fail because the account's storage limit is set
 * below their size. Clicking a failed row opens a dialog. Its positive button retries the upload
 * once the limit is restored, and its neutral button removes the entry; both are checked against
 * the upload table and the visible list. row() lays the RecyclerView out by hand so its children
 * exist to search. The running upload service is kept in a field so tearDown stops it.
 */
package com.selbetec.android.ui.upload_visualization;

import android.app.Application;
import android.content.ClipData;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.services.upload.FileUploadHelper;
import com.selbetec.android.services.upload.InsertUriUploadTask;
import com.selbetec.android.services.upload.UploadService;
import com.selbetec.android.services.upload.Uploads;
import com.selbetec.android.utils.ExecutorUtil;
import com.selbetec.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileTransfersActivityTest {
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private static final Uri FILE_UPLOADS = UploadContract.FileUploads.CONTENT_URI;
    private ServiceController<UploadService> service;

    @After
    public void tearDown() {
        if (service != null) {
            Uploads.stop(service);
        }
    }

    /** The list row showing the file name, or null. */
    private static View row(RecyclerView list, String name) {
        // Measured and laid out at a fixed 1080 by 1920 on every call, so the list binds its
        // current adapter rows into child views before they are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only attached children are searched, so a row below the laid-out height would count as
        // absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.file_transfer_name_text_view)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private static void clickInFailedDialog(View row, int button) {
        // Idling the main looper lets the dialog show before ShadowDialog is asked for the latest
        // one.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void aFailedUploadIsListedAndCanBeRetriedOrRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.Account account = StandInServer.addAccount("transfers-" + System.nanoTime() + "@example.com", "secret1", "Tr", "Ans");
        TestSupport.signIn(account.getEmail(), "secret1");
        Uploads.grantStorage();
        // Saved so the real limit can be put back before the retry.
        long limit = account.getStorageLimit();
        // Lowered to 1000 so both files made with 3000 below exceed it and their uploads fail.
        account.setStorageLimit(1000);
        // Started with no intent so the service is already running when the uploads are inserted.
        service = Uploads.runService(null);
        File kept = Uploads.deviceFile("kept.txt", 3000);
        ClipData files = ClipData.newRawUri("files", Uri.fromFile(kept));
        // A second item makes this one task carrying two files.
        files.addItem(new ClipData.Item(Uri.fromFile(Uploads.deviceFile("dropped.txt", 3000))));
        new InsertUriUploadTask(new FileUploadHelper(app, 0), files, null, null)
                .executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
        // Waits until both files have rows in the upload table.
        Uploads.waitForAll(FILE_UPLOADS, 2, 10);

        FileTransfersActivity activity = Robolectric.buildActivity(FileTransfersActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.upload_visualization_fragment_recycler_view);
        // Rows fill in from the upload table asynchronously, so the lookup repeats until both
        // names appear.
        TestSupport.waitFor(() -> row(list, "kept.txt") != null && row(list, "dropped.txt") != null);
        TextView status = (TextView) row(list, "kept.txt").findViewById(R.id.file_transfer_status_text_view);
        // The status text is the assertion message, so a failure shows what the row really said.
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("Failed"));

        // Restored before the retry, or the retried upload would fail the same way.
        account.setStorageLimit(limit);
        clickInFailedDialog(row(list, "kept.txt"), DialogInterface.BUTTON_POSITIVE);
        // The retry runs in the upload service, so the test waits on the table rather than on the
        // list.
        TestSupport.waitFor(() -> Integer.valueOf(200).equals(Uploads.statuses(FILE_UPLOADS).get("kept.txt")));
        String quickKey = StandInServer.findQuickKey(account, account.getRootFolderKey(), "kept.txt");
        // The server must hold exactly the local file's bytes under the root folder.
        assertArrayEquals(Files.readAllBytes(kept.toPath()), StandInServer.getFileBytes(quickKey));

        // The neutral button removes the entry instead of retrying it.
        clickInFailedDialog(row(list, "dropped.txt"), DialogInterface.BUTTON_NEUTRAL);
        // kept.txt must also leave the list, so the screen stops showing an upload once it has
        // succeeded.
        TestSupport.waitFor(() -> !Uploads.statuses(FILE_UPLOADS).containsKey("dropped.txt")
                && row(list, "dropped.txt") == null && row(list, "kept.txt") == null);
    }
}
