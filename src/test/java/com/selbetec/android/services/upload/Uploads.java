package com.selbetec.android.services.upload;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.selbetec.android.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers for the upload jobs: the upload service, the upload rows, files on the device.
 */
public final class Uploads {
    private Uploads() {
    }

    /** Grants storage reading, as the user does at the first upload. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Runs the upload service for the start request the app sent, or for a plain one when the
     * test's path does not start it.
     */
    public static ServiceController<UploadService> runService(Intent started) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = started != null ? started : new Intent(app, UploadService.class);
        return Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
    }

    /** Destroys the service, then waits until the work it and the app started has finished. */
    public static void stop(ServiceController<UploadService> service) {
        service.destroy();
        awaitIdle(service.get());
    }

    /**
     * Waits until nothing runs or waits in the app's pools and in the upload pools of the
     * service (none when null), so no work of a test (which may hand a session token back to the
     * store) runs on into the next one.
     */
    public static void awaitIdle(UploadService service) {
        List<ThreadPoolExecutor> pools = TestSupport.appPools();
        for (Field field : UploadService.class.getDeclaredFields()) {
            if (service != null && field.getType() == DeDupExecutor.class) {
                field.setAccessible(true);
                try {
                    pools.add((ThreadPoolExecutor) field.get(service));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        TestSupport.waitFor(() -> pools.stream().allMatch(pool -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()));
    }

    /** The first start request for the upload service the app sent, or null. */
    public static Intent startedServiceIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (UploadService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** upload_status by file name for the rows of one upload table. */
    public static Map<String, Integer> statuses(Uri table) {
        Map<String, Integer> statuses = new HashMap<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                statuses.put(cursor.getString(cursor.getColumnIndex("filename")),
                        cursor.getInt(cursor.getColumnIndex("upload_status")));
            }
            cursor.close();
        }
        return statuses;
    }

    /** Waits until the table holds count rows, all of them in the given status. */
    public static void waitForAll(final Uri table, final int count, final int status) {
        TestSupport.waitFor(() -> {
            Map<String, Integer> statuses = statuses(table);
            return statuses.size() == count && statuses.values().stream().allMatch(s -> s == status);
        });
    }

    /** A file of random bytes outside the app's own folders. */
    public static File deviceFile(String name, int size) throws IOException {
        File directory = new File(System.getProperty("java.io.tmpdir"), "device-" + System.nanoTime());
        if (!directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes(size));
        }
        return file;
    }

    public static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        new Random().nextBytes(bytes);
        return bytes;
    }
}
