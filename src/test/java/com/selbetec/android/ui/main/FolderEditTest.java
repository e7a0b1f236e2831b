/*
 * Drives the folder view's edit actions (new folder, rename with description and privacy, delete,
 * move and copy) through its menus and dialogs, then checks both the rows shown and the state held
 * by StandInServer. Each test starts from the tree that FolderViewTestBase seeds. Many tests read
 * item keys from the server before the activity opens, because keys survive renames and moves.
 * Some tests change the server through api() behind the app's back to force refusals and errors.
 * Rows in the folder picker dialog are found with rowIn, since the picker has its own list
 * separate from the activity's.
 */
package com.selbetec.android.ui.main;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetec.android.R;
import com.selbetec.standin.StandInServer;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class FolderEditTest extends FolderViewTestBase {

    @Test
    public void createFolderRefusesEmptyNameThenCreates() {
        startAtRoot();

        // Confirming with the name left empty must only raise the toast and create nothing, so the
        // dialog has to be opened a second time to enter the real name.
        clickMenu(R.id.action_new_folder);
        confirm(dialog());
        awaitToast("Please enter a folder name");
        clickMenu(R.id.action_new_folder);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.folder_name_edit_text)).setText("Gamma");
        confirm(dialog);

        awaitToast("Folder Gamma created");
        // Gamma lands after Empty and before the files, because every expected list here puts
        // folders first in case-insensitive name order.
        awaitNames(Arrays.asList("Alpha", "beta", "Empty", "Gamma", "clip.mp4", "notes.txt", "song.mp3"));
        assertNotNull(StandInServer.findFolderKey(account, null, "Gamma"));
    }

    @Test
    public void renameWithDescriptionAndPrivacy() {
        // The key is read before the rename and still names the same file afterwards, so the
        // server's name, description and privacy are checked by key rather than by the new name.
        String key = StandInServer.findQuickKey(account, null, "notes.txt");
        startAtRoot();

        select("notes.txt");
        clickMenu(R.id.action_update_file);
        AlertDialog dialog = dialog();
        EditText name = (EditText) dialog.findViewById(R.id.item_name_edit_text);
        assertEquals("notes.txt", name.getText().toString());
        name.setText("todo.txt");
        ((EditText) dialog.findViewById(R.id.item_description_edit_text)).setText("for monday");
        ((CheckBox) dialog.findViewById(R.id.item_private_check_box)).setChecked(true);
        confirm(dialog);

        awaitToast("todo.txt updated");
        awaitNames(Arrays.asList("Alpha", "beta", "Empty", "clip.mp4", "song.mp3", "todo.txt"));
        assertEquals("todo.txt", StandInServer.getName(key));
        assertEquals("for monday", StandInServer.getDescription(key));
        assertEquals("private", StandInServer.getPrivacy(key));
        assertEquals(View.VISIBLE, row("todo.txt").findViewById(R.id.content_privacy_icon_image_view).getVisibility());
    }

    @Test
    public void deleteFileAndFolder() {
        String fileKey = StandInServer.findQuickKey(account, null, "notes.txt");
        String folderKey = StandInServer.findFolderKey(account, null, "beta");
        startAtRoot();

        select("notes.txt", "beta");
        clickMenu(R.id.action_delete);
        AlertDialog dialog = dialog();
        // The expected text comes from the same count-taking string resource with 2, the number of
        // selected items: one file and one folder.
        assertEquals(activity.getString(R.string.dialog_message_delete_items, 2),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        confirm(dialog);

        awaitToast("2 items deleted");
        awaitNames(Arrays.asList("Alpha", "Empty", "clip.mp4", "song.mp3"));
        assertFalse(StandInServer.exists(fileKey));
        assertFalse(StandInServer.exists(folderKey));
    }

    @Test
    public void clearedDescriptionsAreClearedOnServer() throws Exception {
        String fileKey = StandInServer.findQuickKey(account, null, "notes.txt");
        String folderKey = StandInServer.findFolderKey(account, null, "beta");
        // The descriptions are set through the API before the activity opens, so the edit dialogs
        // must load "old", which clearDescription asserts before emptying the field.
        api("/file/update.php", "quick_key", fileKey, "description", "old");
        api("/folder/update.php", "folder_key", folderKey, "description", "old");
        startAtRoot();

        clearDescription("notes.txt", R.id.action_update_file);
        clearDescription("beta", R.id.action_update_folder);

        // An emptied field must reach the server as an empty description rather than leaving "old"
        // in place.
        assertEquals("", StandInServer.getDescription(fileKey));
        assertEquals("", StandInServer.getDescription(folderKey));
    }

    @Test
    public void deleteRefusedByServerKeepsTheItems() throws Exception {
        String songKey = StandInServer.findQuickKey(account, null, "song.mp3");
        String emptyKey = StandInServer.findFolderKey(account, null, "Empty");
        startAtRoot();
        // deleted elsewhere meanwhile, so the server refuses each request as a whole
        api("/file/delete.php", "quick_key", StandInServer.findQuickKey(account, null, "notes.txt"));
        api("/folder/delete.php", "folder_key", StandInServer.findFolderKey(account, null, "beta"));

        select("notes.txt", "song.mp3", "beta", "Empty");
        clickMenu(R.id.action_delete);
        confirm(dialog());

        // Not even song.mp3 and Empty, which were still on the server, are deleted, so the count
        // is 0.
        awaitToast("0 items deleted");
        // The check runs once after settle because awaitNames(ROOT) would pass at once. All six
        // names must still show, including the two already deleted elsewhere, so the list is not
        // reloaded after the refusal.
        settle();
        assertEquals(ROOT, names());
        assertTrue(StandInServer.exists(songKey));
        assertTrue(StandInServer.exists(emptyKey));
    }

    @Test
    public void moveAndCopyIntoAnotherFolder() {
        String notesKey = StandInServer.findQuickKey(account, null, "notes.txt");
        String songKey = StandInServer.findQuickKey(account, null, "song.mp3");
        startAtRoot();

        select("notes.txt");
        clickMenu(R.id.action_move);
        // pickFolder waits for inner.pdf, so it can only enter Alpha.
        confirm(pickFolder(dialog(), "Alpha"));
        awaitToast("1 items moved");
        awaitNames(Arrays.asList("Alpha", "beta", "Empty", "clip.mp4", "song.mp3"));

        select("song.mp3");
        clickMenu(R.id.action_copy);
        confirm(pickFolder(dialog(), "Alpha"));
        // A copy leaves the root list unchanged, so only the toast is awaited.
        awaitToast("1 items copied");

        // After the move, notes.txt keeps its key but now sits under Alpha. After the copy, the
        // root song.mp3 keeps its key and Alpha holds a second song.mp3 with a key of its own.
        assertEquals(alphaKey, StandInServer.getParentKey(notesKey));
        assertEquals(songKey, StandInServer.findQuickKey(account, null, "song.mp3"));
        assertNotNull(StandInServer.findQuickKey(account, alphaKey, "song.mp3"));
        row("Alpha").performClick();
        awaitNames(Arrays.asList("inner.pdf", "notes.txt", "song.mp3"));
    }

    @Test
    public void movingFolderIntoItselfShowsServerRefusal() {
        startAtRoot();

        select("Alpha");
        clickMenu(R.id.action_move);
        // Entering Alpha in the picker and confirming makes Alpha its own destination.
        confirm(pickFolder(dialog(), "Alpha"));

        awaitToast("A folder cannot go into itself or its subfolders");
        // The refusal must leave Alpha directly under the root and the list as seeded.
        assertEquals(StandInServer.ROOT_KEY, StandInServer.getParentKey(alphaKey));
        awaitNames(ROOT);
    }

    @Test
    public void pickerRefreshRightAfterOpeningAFolderLoadsThatFolder() {
        startAtRoot();
        select("notes.txt");
        clickMenu(R.id.action_move);
        RecyclerView list = (RecyclerView) dialog().findViewById(R.id.folder_contents_list_recycler_view);
        await(() -> rowIn(list, "Alpha") != null);

        rowIn(list, "Alpha").performClick();
        // The refresh runs right after the click, without waiting for Alpha's contents; inner.pdf
        // appearing shows that it reloaded Alpha rather than the root.
        picker().onRefresh();

        await(() -> rowIn(list, "inner.pdf") != null);
    }

    @Test
    public void pickerShowsErrorForFolderGoneFromServer() throws Exception {
        startAtRoot();
        select("notes.txt");
        clickMenu(R.id.action_move);
        AlertDialog dialog = dialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.folder_contents_list_recycler_view);
        await(() -> rowIn(list, "beta") != null);
        // beta is deleted on the server only after its row is listed in the picker, so the click
        // asks for a folder that no longer exists.
        api("/folder/delete.php", "folder_key", StandInServer.findFolderKey(account, null, "beta"));

        rowIn(list, "beta").performClick();

        TextView text = (TextView) dialog.findViewById(R.id.background_text);
        // On timeout, the failure message reports the background text as it stood at that moment.
        await(() -> text.getText().toString().startsWith("There was an error"), () -> "shown: " + text.getText());
    }

    /**
     * Opens the update dialog for the named item through the given menu item, checks it loaded the
     * seeded "old" description, empties it, confirms and waits for the update toast.
     */
    private void clearDescription(String name, int menuItem) {
        select(name);
        clickMenu(menuItem);
        AlertDialog dialog = dialog();
        EditText description = (EditText) dialog.findViewById(R.id.item_description_edit_text);
        assertEquals("old", description.getText().toString());
        description.setText("");
        confirm(dialog);
        awaitToast(name + " updated");
    }

    /**
     * Searches the activity's attached fragments for the picker and throws AssertionError when
     * none is a RelocateItemsDialog.
     */
    private RelocateItemsDialog picker() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RelocateItemsDialog) {
                return (RelocateItemsDialog) fragment;
            }
        }
        throw new AssertionError("no folder picker shown");
    }

    /** Goes into the named folder in the folder picker, and waits for its contents. */
    private static AlertDialog pickFolder(final AlertDialog dialog, final String folderName) {
        final RecyclerView list = (RecyclerView) dialog.findViewById(R.id.folder_contents_list_recycler_view);
        await(() -> rowIn(list, folderName) != null);
        rowIn(list, folderName).performClick();
        // Waiting for inner.pdf ties this helper to Alpha, the only seeded folder holding that
        // file; any other folder name would fail the wait after 15 s.
        await(() -> rowIn(list, "inner.pdf") != null);
        return dialog;
    }

    /**
     * Returns null instead of throwing when no row matches, so it can sit inside await conditions
     * while the picker list is still loading. Only rows laid out as children of the list are seen.
     */
    private static View rowIn(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = (TextView) child.findViewById(R.id.content_name_text_view);
            if (name.equals(text.getText().toString())) {
                return child;
            }
        }
        return null;
    }
}
