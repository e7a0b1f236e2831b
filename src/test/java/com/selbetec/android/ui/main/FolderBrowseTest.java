/*
 * Tests browsing in FolderViewActivity on top of FolderViewTestBase, whose root listing is ROOT.
 * Each test acts through row and menu clicks. It then either polls with awaitNames or await, or
 * calls settle before reading views, because listing happens in the background. The cases cover
 * opening a subfolder and coming back, a relaunch, a refresh after a server change, the
 * empty-folder text, multi-selection and a loading dialog.
 */
package com.selbetec.android.ui.main;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FolderBrowseTest extends FolderViewTestBase {

    @Test
    public void rootListsFoldersFirstAndSubfolderListsItsOwn() {
        startAtRoot();

        row("Alpha").performClick();

        awaitNames(Collections.singletonList("inner.pdf"));
        assertEquals("Alpha", toolbar().getTitle().toString());
        activity.onBackPressed();
        // Back returns to the root, which must list exactly ROOT again.
        awaitNames(ROOT);
    }

    @Test
    public void relaunchAfterOpeningARootFolderListsItOnce() {
        startAtRoot();
        row("Alpha").performClick();
        awaitNames(Collections.singletonList("inner.pdf"));
        // Added on the server only, so the relaunched activity has to fetch it.
        StandInServer.addFile(account, null, "late.txt", new byte[]{1});

        // started again, the root shows its stored rows and syncs them with the server
        activity = Robolectric.buildActivity(FolderViewActivity.class,
                FolderViewActivity.getIntent(MediaFireApp.getContext(), null, "MediaFire")).setup().get();

        // Folders come first, then files, each in name order. The exact list shows late.txt merged
        // in once, with no stored row duplicated.
        awaitNames(Arrays.asList("Alpha", "beta", "Empty", "clip.mp4", "late.txt", "notes.txt", "song.mp3"));
    }

    @Test
    public void refreshShowsChangeMadeOnServer() {
        startAtRoot();
        StandInServer.addFile(account, null, "late.txt", new byte[]{1});

        // Refresh must go back to the server, because late.txt exists only there.
        clickMenu(R.id.action_refresh);

        awaitNames(Arrays.asList("Alpha", "beta", "Empty", "clip.mp4", "late.txt", "notes.txt", "song.mp3"));
    }

    @Test
    public void emptyFolderShowsEmptyText() {
        startAtRoot();

        row("Empty").performClick();

        await(() -> "Empty".equals(String.valueOf(toolbar().getTitle())) && emptyText().getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.empty_folder_text), emptyText().getText().toString());
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void multiSelectShowsCountAndMenuForSelection() {
        startAtRoot();

        // select starts selection mode, and after that plain row clicks add to it. The menu
        // follows the selection. One file shows update but not search. Two files show download but
        // not update. Adding a folder shows move but not download.
        select("notes.txt");
        assertSelection("1", R.id.action_update_file, R.id.action_search);
        row("song.mp3").performClick();
        settle();
        assertSelection("2", R.id.action_download, R.id.action_update_file);
        row("Alpha").performClick();
        settle();
        assertSelection("3", R.id.action_move, R.id.action_download);

        // Back leaves selection mode. The normal menu with search returns, and rows keep their
        // relevancy view hidden.
        activity.onBackPressed();
        settle();
        assertNotNull(toolbar().getMenu().findItem(R.id.action_search));
        assertEquals(View.GONE, row("notes.txt").findViewById(R.id.content_relevancy).getVisibility());
    }

    @Test
    public void folderLoadingDialogIgnoresBack() {
        startAtRoot();
        // Shows the dialog through its static helper, so the test doesn't need a real slow load.
        FolderLoadingProgressDialog.showFolderLoadingProgressDialog(activity.getSupportFragmentManager(), "loading");
        settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        settle();

        assertTrue(dialog.isShowing());
    }

    private TextView emptyText() {
        return (TextView) activity.findViewById(R.id.background_text);
    }

    /**
     * Reads the count from the action bar's custom view. Then checks that one menu item is present
     * and one is absent in the toolbar menu.
     */
    private void assertSelection(String count, int shownItem, int hiddenItem) {
        View customView = activity.getSupportActionBar().getCustomView();
        assertEquals(count, ((TextView) customView.findViewById(R.id.action_mode_text)).getText().toString());
        Menu menu = toolbar().getMenu();
        assertNotNull(menu.findItem(shownItem));
        assertNull(menu.findItem(hiddenItem));
    }
}
