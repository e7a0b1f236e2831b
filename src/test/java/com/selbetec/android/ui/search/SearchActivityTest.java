/*
 * Tests search as the folder view starts it, under Robolectric. Each test seeds a new account with
 * a Trip 2023 folder and images at the root, signs in, opens the folder view at the root and
 * starts SearchActivity from its menu. search types a query and reads the result names from the
 * list adapter. pick taps a result and passes SearchActivity's result back into the folder view by
 * hand, after which the tests check whether the folder view opens the folder or starts the
 * gallery. searchIntent is kept so each result is handed back against the request it answers.
 */
package com.selbetec.android.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.services.upload.Uploads;
import com.selbetec.android.ui.gallery.GalleryActivity;
import com.selbetec.android.ui.gallery.GalleryActivityTest;
import com.selbetec.android.ui.main.FolderViewActivity;
import com.selbetec.standin.StandInServer;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search as the folder view starts it, against the stand-in: the query, the results, and the
 * picked result coming back to the folder view.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private FolderViewActivity folderView;
    private SearchActivity search;
    private Intent searchIntent;

    /** Lets the work a test started end before the next test begins. */
    @After
    public void awaitIdle() {
        Uploads.awaitIdle(null);
    }

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void seedSignInAndOpenSearch() {
        StandInServer.Account account = StandInServer.addAccount("search-" + System.nanoTime() + "@example.com", "secret1", "Se", "Arch");
        String tripKey = StandInServer.addFolder(account, null, "Trip 2023");
        // Trip 2023 holds one text file and two images, and the root holds two images and two
        // folders. The gallery checks rely on each place having exactly two images.
        StandInServer.addFile(account, tripKey, "beach.txt", "sand".getBytes());
        StandInServer.addFile(account, tripKey, "sea.png", GalleryActivityTest.png(Color.BLUE, 4, 4));
        StandInServer.addFile(account, tripKey, "sun.png", GalleryActivityTest.png(Color.YELLOW, 4, 4));
        StandInServer.addFile(account, null, "coast.png", GalleryActivityTest.png(Color.GREEN, 4, 4));
        StandInServer.addFile(account, null, "trip-map.png", GalleryActivityTest.png(Color.RED, 4, 4));
        StandInServer.addFolder(account, null, "Other");
        TestSupport.signIn(account.getEmail(), "secret1");

        Intent intent = FolderViewActivity.getIntent(MediaFireApp.getContext(), null, "MediaFire");
        folderView = Robolectric.buildActivity(FolderViewActivity.class, intent).setup().get();
        // The four root rows are Trip 2023, Other, coast.png and trip-map.png.
        TestSupport.waitFor(() -> folderNames().size() == 4);
        openSearch();
    }

    private void openSearch() {
        shadowOf(folderView).clickMenuItem(R.id.action_search);
        // The request is taken from the for-result queue. The same intent also sits in the plain
        // started queue, and taking it from there as well leaves that queue free for the gallery
        // intent that assertGalleryOnSecondOfTwo reads later.
        searchIntent = shadowOf(folderView).getNextStartedActivityForResult().intent;
        assertEquals(searchIntent, shadowOf(folderView).getNextStartedActivity());
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
    }

    @Test
    public void pickedFolderOpensInTheFolderView() {
        // "trip" matches the folder Trip 2023 despite the capital letter, and trip-map.png, but
        // nothing inside the folder.
        assertEquals(Arrays.asList("Trip 2023", "trip-map.png"), search("trip"));
        pick("Trip 2023");
        // The folder view now lists the picked folder's contents instead of the root's.
        TestSupport.waitFor(() -> folderNames().equals(Arrays.asList("beach.txt", "sea.png", "sun.png")));
    }

    @Test
    public void pickedImageOpensTheGalleryOnItAmongItsFolderImages() {
        assertEquals(Arrays.asList("trip-map.png"), search("map"));
        pick("trip-map.png");
        // The root's images are coast.png and trip-map.png, so the picked one is expected at index
        // 1 of two, which is its place in name order.
        assertGalleryOnSecondOfTwo();

        // in a folder not opened yet
        openSearch();
        // sun.png sits in Trip 2023 beside sea.png and beach.txt. Only the two images count, and
        // sun.png again comes second.
        assertEquals(Arrays.asList("sun.png"), search("sun"));
        pick("sun.png");
        assertGalleryOnSecondOfTwo();
    }

    private void assertGalleryOnSecondOfTwo() {
        final Intent[] started = new Intent[1];
        // The array carries the intent out of the lambda; getNextStartedActivity removes what it
        // returns, so the intent is read only once.
        TestSupport.waitFor(() -> (started[0] = shadowOf(folderView).getNextStartedActivity()) != null);
        assertEquals(GalleryActivity.class.getName(), started[0].getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started[0]).setup().get();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // The count is awaited because the folder's images load after the gallery starts. Only
        // then is the current item checked to be index 1.
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void searchWithoutMatchShowsNone() {
        assertEquals(new ArrayList<String>(), search("zebra"));
        TextView message = (TextView) search.findViewById(R.id.search_message_text_view);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No files or folders match \"zebra\"", message.getText().toString());
    }

    /** Types the query, presses the keyboard's search key and returns the names listed. */
    private List<String> search(String query) {
        EditText box = (EditText) search.findViewById(R.id.search_query_edit_text);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the adapter being set is awaited; the names are read once, right after.
        TestSupport.waitFor(() -> results().getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results().getAdapter().getCount(); i++) {
            names.add(name(i));
        }
        return names;
    }

    private String name(int position) {
        // getView with no recycled view builds a row for any position, so names are read even for
        // rows that are not on screen.
        View row = results().getAdapter().getView(position, null, results());
        return ((TextView) row.findViewById(R.id.file_upload_filename_text_view)).getText().toString();
    }

    /** Taps a result and hands SearchActivity's result to the folder view, as the system does. */
    private void pick(String name) {
        ListAdapter adapter = results().getAdapter();
        // Every matching row is clicked. With no match nothing is clicked, and the isFinishing
        // assertion fails.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(name(i))) {
                results().performItemClick(adapter.getView(i, null, results()), i, adapter.getItemId(i));
            }
        }
        assertTrue(search.isFinishing());
        ShadowActivity shadow = shadowOf(search);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result reaches the folder view as onActivityResult would deliver it, matched by the
        // original request intent.
        shadowOf(folderView).receiveResult(searchIntent, shadow.getResultCode(), shadow.getResultIntent());
    }

    private ListView results() {
        return (ListView) search.findViewById(R.id.search_results_list_view);
    }

    private List<String> folderNames() {
        List<String> names = new ArrayList<>();
        RecyclerView list = (RecyclerView) folderView.findViewById(R.id.folder_contents_list_recycler_view);
        // The null check covers the time before the folder view has inflated its list.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.content_name_text_view)).getText().toString());
        }
        return names;
    }
}
