package com.selbetec.android.services.upload;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.ui.main.FolderViewActivity;
import com.selbetec.android.utils.ExecutorUtil;
import com.selbetec.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private static final Uri FILE_UPLOADS = UploadContract.FileUploads.CONTENT_URI;

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer.Account account;
    private ServiceController<UploadService> service;

    @Before
    public void setUp() {
        account = StandInServer.addAccount("upload-" + System.nanoTime() + "@example.com", "secret1", "Up", "Load");
        TestSupport.signIn(account.getEmail(), "secret1");
        Uploads.grantStorage();
    }

    @After
    public void tearDown() {
        StandInServer.setUnitSize(1048576);
        if (service != null) {
            Uploads.stop(service);
        }
    }

    private byte[] storedBytes(String folderKey, String name) {
        String quickKey = StandInServer.findQuickKey(account, folderKey == null ? account.getRootFolderKey() : folderKey, name);
        assertNotNull(name + " not in the folder", quickKey);
        return StandInServer.getFileBytes(quickKey);
    }

    private void queue(File file, String folderKey) {
        new InsertUriUploadTask(new FileUploadHelper(app, 0), Uri.fromFile(file), folderKey, null)
                .executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    private static long observerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().endsWith("UploadContentObserver")).count();
    }

    private List<String> requestsSince(int start) {
        List<String> requests = new ArrayList<>(StandInServer.getRequests());
        return requests.subList(start, requests.size());
    }

    @Test
    public void filesPickedInTheFolderViewUploadIntoThatFolder() throws Exception {
        String folderKey = StandInServer.addFolder(account, null, "Trip");
        File a = Uploads.deviceFile("a.jpg", 2000);
        File b = Uploads.deviceFile("b.txt", 300);
        FolderViewActivity activity = Robolectric.buildActivity(FolderViewActivity.class,
                FolderViewActivity.getIntent(app, folderKey, "Trip")).setup().get();
        service = Uploads.runService(Uploads.startedServiceIntent());
        assertNotNull("the folder view starts the upload service", service);
        shadowOf(Looper.getMainLooper()).idle();

        activity.onUploadClicked(folderKey);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        ClipData picked = ClipData.newRawUri("picked", Uri.fromFile(a));
        picked.addItem(new ClipData.Item(Uri.fromFile(b)));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);

        Uploads.waitForAll(FILE_UPLOADS, 2, 200);
        assertArrayEquals(Files.readAllBytes(a.toPath()), storedBytes(folderKey, "a.jpg"));
        assertArrayEquals(Files.readAllBytes(b.toPath()), storedBytes(folderKey, "b.txt"));
        assertTrue(StandInServer.listNames(account, folderKey).containsAll(Arrays.asList("a.jpg", "b.txt")));
    }

    @Test
    public void aRootLoadEndingAfterASubfolderOpensLeavesUploadsInTheSubfolder() throws Exception {
        String folderKey = StandInServer.addFolder(account, null, "Trip Photos");
        File photo = Uploads.deviceFile("photo.jpg", 700);
        Field lock = StandInServer.class.getDeclaredField("LOCK");
        lock.setAccessible(true);
        Object server = lock.get(null);
        FolderViewActivity activity;
        // while the test holds the stand-in's lock, every folder load waits for its replies
        synchronized (server) {
            activity = Robolectric.buildActivity(FolderViewActivity.class,
                    FolderViewActivity.getIntent(app, null, "MediaFire")).setup().get();
            SwipeRefreshLayout root = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
            TestSupport.waitFor(root::isRefreshing);
            activity.onFolderClicked(new AccountFolder.Builder(folderKey, "Trip Photos").build());
        }
        // the root's load ends in the background; its end waits on the main looper behind the subfolder's opening
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) ExecutorUtil.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 15000; tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty(); Thread.sleep(20)) {
            assertTrue("the root's load did not end", System.currentTimeMillis() < end);
        }
        synchronized (server) {
            shadowOf(Looper.getMainLooper()).idle();
            activity.onUploadClicked(folderKey);
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        service = Uploads.runService(Uploads.startedServiceIntent());

        Uploads.waitForAll(FILE_UPLOADS, 1, 200);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), storedBytes(folderKey, "photo.jpg"));
    }

    @Test
    public void aFileLargerThanOneUnitGoesUpInUnits() throws Exception {
        StandInServer.setUnitSize(1024);
        File big = Uploads.deviceFile("big.bin", 3 * 1024 + 100);
        service = Uploads.runService(null);
        int start = StandInServer.getRequests().size();

        queue(big, null);

        Uploads.waitForAll(FILE_UPLOADS, 1, 200);
        assertEquals(4, Collections.frequency(requestsSince(start), "upload/resumable"));
        assertArrayEquals(Files.readAllBytes(big.toPath()), storedBytes(null, "big.bin"));
    }

    @Test
    public void aFileTheAccountHoldsIsAddedByInstantUpload() throws Exception {
        File held = Uploads.deviceFile("held.pdf", 5000);
        StandInServer.addFile(account, null, "held.pdf", Files.readAllBytes(held.toPath()));
        String folderKey = StandInServer.addFolder(account, null, "Docs");
        service = Uploads.runService(null);
        int start = StandInServer.getRequests().size();

        queue(held, folderKey);

        Uploads.waitForAll(FILE_UPLOADS, 1, 200);
        List<String> requests = requestsSince(start);
        assertTrue(requests.toString(), requests.contains("upload/check") && requests.contains("upload/instant"));
        assertFalse(requests.contains("upload/resumable"));
        assertArrayEquals(Files.readAllBytes(held.toPath()), storedBytes(folderKey, "held.pdf"));
    }

    @Test
    public void aStoppedServiceEndsItsThreadsAndPools() throws Exception {
        long before = observerThreads();
        service = Uploads.runService(null);
        assertEquals(before + 3, observerThreads());

        Uploads.stop(service);

        TestSupport.waitFor(() -> observerThreads() == before);
        for (Field field : UploadService.class.getDeclaredFields()) {
            if (field.getType() == DeDupExecutor.class) {
                field.setAccessible(true);
                assertTrue(field.getName(), ((DeDupExecutor) field.get(service.get())).isShutdown());
            }
        }
        service = null;
    }
}
