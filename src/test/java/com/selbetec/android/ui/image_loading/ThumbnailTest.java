/*
 * Checks that listing a folder containing an image leads to a thumbnail being stored. A 100x50
 * orange PNG is added to a fresh account and the folder view is built, with no clicks. The test
 * then polls the account provider for the file's thumbnail blob until one appears. It decodes the
 * blob and checks its size and centre colour. Uploads.awaitIdle after the test lets background
 * work end.
 */
package com.selbetec.android.ui.image_loading;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.TestSupport;
import com.selbetec.android.provider.account.AccountProvider;
import com.selbetec.android.services.upload.Uploads;
import com.selbetec.android.ui.gallery.GalleryActivityTest;
import com.selbetec.android.ui.main.FolderViewActivity;
import com.selbetec.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An image listed in the folder view is loaded from the stand-in and a small copy of it is stored
 * as the file's thumbnail in the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {

    /** Lets the work a test started end before the next test begins. */
    @After
    public void awaitIdle() {
        Uploads.awaitIdle(null);
    }

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void listedImageGetsASmallThumbnailStored() {
        StandInServer.Account account = StandInServer.addAccount("thumb-" + System.nanoTime() + "@example.com", "secret1", "Th", "Umb");
        // Orange at a 2:1 aspect, so cutting the 100-pixel edge to 64 must give 64x32.
        byte[] png = GalleryActivityTest.png(Color.rgb(255, 128, 0), 100, 50);
        final String quickKey = StandInServer.addFile(account, null, "photo.png", png);
        TestSupport.signIn(account.getEmail(), "secret1");

        Intent intent = FolderViewActivity.getIntent(MediaFireApp.getContext(), null, "MediaFire");
        Robolectric.buildActivity(FolderViewActivity.class, intent).setup();
        final byte[][] stored = new byte[1][];
        TestSupport.waitFor(() -> (stored[0] = thumbnail(quickKey)) != null);

        // the longest edge is cut to 64 pixels, the aspect kept
        Bitmap thumbnail = BitmapFactory.decodeByteArray(stored[0], 0, stored[0].length);
        assertEquals("64x32", thumbnail.getWidth() + "x" + thumbnail.getHeight());
        // Centre of the 64x32 thumbnail. The tolerances allow for colour drift from scaling and
        // compression: red above 240, green within 12 of 128, blue below 15.
        int pixel = thumbnail.getPixel(32, 16);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 240 && Math.abs(Color.green(pixel) - 128) < 12 && Color.blue(pixel) < 15);
    }

    /**
     * Queries only the thumbnail column for the file's URI. It returns null when the cursor is
     * null or empty, which keeps waitFor polling, and the finally block closes the cursor on every
     * path.
     */
    private static byte[] thumbnail(String quickKey) {
        Cursor cursor = MediaFireApp.getContext().getContentResolver().query(AccountProvider.fileUri(quickKey),
                new String[]{"low_resolution_thumbnail_data"}, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
