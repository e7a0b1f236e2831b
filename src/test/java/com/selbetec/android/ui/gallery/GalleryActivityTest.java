package com.selbetec.android.ui.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.services.upload.Uploads;
import com.selbetec.android.ui.main.FolderViewActivity;
import com.selbetec.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery as a tap on an image in the folder view opens it, loading each picture from the
 * stand-in's conversion endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * Set by each test before it calls assertShows, which reads pages through it.
     */
    private GalleryViewPager pager;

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
    public void opensOnTheTappedImageAndPagesThroughTheFolderImages() {
        StandInServer.Account account = StandInServer.addAccount("gallery-" + System.nanoTime() + "@example.com", "secret1", "Ga", "Llery");
        String picsKey = StandInServer.addFolder(account, null, "Pics");
        // Each image gets its own colour and size, so assertShows can tell which file a page
        // holds. The text file must be left out of the gallery, which is why the expected count is
        // 3.
        StandInServer.addFile(account, picsKey, "a.png", png(Color.RED, 8, 6));
        StandInServer.addFile(account, picsKey, "b.png", png(Color.GREEN, 6, 8));
        StandInServer.addFile(account, picsKey, "c.png", png(Color.BLUE, 5, 5));
        StandInServer.addFile(account, picsKey, "notes.txt", "not an image".getBytes());
        TestSupport.signIn(account.getEmail(), "secret1");

        Intent intent = FolderViewActivity.getIntent(MediaFireApp.getContext(), null, "MediaFire");
        FolderViewActivity folderView = Robolectric.buildActivity(FolderViewActivity.class, intent).setup().get();
        // row waits for the name to appear before clicking, so finding b.png works even though
        // opening Pics reloads the list.
        row(folderView, "Pics").performClick();
        row(folderView, "b.png").performClick();
        Intent started = shadowOf(folderView).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
        pager = (GalleryViewPager) gallery.findViewById(R.id.pager);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 3);
        // b.png is the second of the three images, so the gallery opens at index 1.
        assertEquals(1, pager.getCurrentItem());
        assertShows(1, Color.GREEN, 6, 8);

        pager.setCurrentItem(2);
        assertShows(2, Color.BLUE, 5, 5);
        pager.setCurrentItem(0);
        assertShows(0, Color.RED, 8, 6);
    }

    @Test
    public void keepsTheSwipedToImageWhenPausedAndResumed() {
        StandInServer.Account account = StandInServer.addAccount("gallery-" + System.nanoTime() + "@example.com", "secret1", "Ga", "Llery");
        StandInServer.addFile(account, null, "a.png", png(Color.RED, 8, 6));
        StandInServer.addFile(account, null, "b.png", png(Color.GREEN, 6, 8));
        TestSupport.signIn(account.getEmail(), "secret1");
        Intent intent = FolderViewActivity.getIntent(MediaFireApp.getContext(), null, "MediaFire");
        FolderViewActivity folderView = Robolectric.buildActivity(FolderViewActivity.class, intent).setup().get();
        row(folderView, "a.png").performClick();
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(folderView).getNextStartedActivity()).setup();
        pager = (GalleryViewPager) gallery.get().findViewById(R.id.pager);
        final CursorFragmentStatePagerAdapter adapter = (CursorFragmentStatePagerAdapter) pager.getAdapter();
        TestSupport.waitFor(() -> adapter.getCount() == 2);
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(1);
        // Keeps the cursor the adapter holds now. Pause and resume swap in a new one, and the test
        // checks that the swiped-to position survives that reload.
        final Cursor loaded = adapter.getCursor();
        gallery.pause().resume();
        TestSupport.waitFor(() -> adapter.getCursor() != loaded);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aLargeImageIsDecodedForTheWholeScreen() {
        StandInServer.Account account = StandInServer.addAccount("gallery-" + System.nanoTime() + "@example.com", "secret1", "Ga", "Llery");
        StandInServer.addFile(account, null, "big.png", png(Color.BLUE, 1280, 1300));
        TestSupport.signIn(account.getEmail(), "secret1");
        Intent intent = FolderViewActivity.getIntent(MediaFireApp.getContext(), null, "MediaFire");
        FolderViewActivity folderView = Robolectric.buildActivity(FolderViewActivity.class, intent).setup().get();
        row(folderView, "big.png").performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(folderView).getNextStartedActivity()).setup().get();
        pager = (GalleryViewPager) gallery.findViewById(R.id.pager);
        // The account's root holds only big.png, so the pager has a single page.
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 1);

        // halved, no more, so that it still covers the 320x470 screen both ways
        assertShows(0, Color.BLUE, 640, 650);
    }

    /**
     * instantiateItem returns the fragment for the position, creating it if needed. The method
     * waits until Glide has set a bitmap drawable. It compares size as one "WxH" string, so a
     * failure shows both numbers. It then checks the centre pixel and that the progress bar is
     * gone.
     */
    private void assertShows(int position, int color, int width, int height) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        final ImageView image = (ImageView) page.getView().findViewById(R.id.gallery_image_view);
        TestSupport.waitFor(() -> image.getDrawable() instanceof GlideBitmapDrawable);
        Bitmap bitmap = ((GlideBitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
        // Reads the centre pixel. For a 6x8 image that is (3,4), and for the halved 640x650 image
        // it is (320,325).
        assertEquals(color, bitmap.getPixel(width / 2, height / 2));
        assertEquals(View.GONE, page.getView().findViewById(R.id.gallery_progress_bar).getVisibility());
    }

    /** The row of that name once the list shown (the folder opened last) has it. */
    private static View row(final FolderViewActivity folderView, final String name) {
        // The one-slot array hands the found view out of the polling lambda.
        final View[] found = new View[1];
        TestSupport.waitFor(() -> {
            RecyclerView list = (RecyclerView) folderView.findViewById(R.id.folder_contents_list_recycler_view);
            // Only children currently laid out are searched. A later match overwrites an earlier
            // one, so if two rows share a name the last one is returned.
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (name.equals(((TextView) child.findViewById(R.id.content_name_text_view)).getText().toString())) {
                    found[0] = child;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A real PNG of one colour, written by the JDK. */
    public static byte[] png(int color, int width, int height) {
        // ARGB type, so the Color int, full alpha included, is stored unchanged in every pixel.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            // A write to a ByteArrayOutputStream is not expected to fail, so the checked exception
            // is rethrown as an AssertionError instead of being declared.
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }
}
