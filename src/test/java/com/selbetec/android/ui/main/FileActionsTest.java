/*
 * Tests the folder view's file actions: share, download, view and audio streaming. They rely on
 * FolderViewTestBase for the account, the root listing and the helpers for starting, selecting,
 * menus, dialogs, started intents and toasts. Some tests change server state through api, before
 * or after the screen starts. Each then checks the intent, toast, server privacy or download
 * requests that the action produced.
 */
package com.selbetec.android.ui.main;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.selbetec.android.R;
import com.selbetec.standin.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FileActionsTest extends FolderViewTestBase {

    private static String link(String key, String name) {
        return StandInServer.getBaseUrl() + "/download/" + key + "/" + name;
    }

    @Test
    public void shareLinkMakesFilePublicAndOffersLink() throws Exception {
        String key = StandInServer.findQuickKey(account, null, "notes.txt");
        // The file is made private first, so sharing has to switch it to public. The toast count
        // and getPrivacy confirm that it did.
        api("/file/update.php", "quick_key", key, "privacy", "private");
        startAtRoot();

        select("notes.txt");
        clickMenu(R.id.action_share);

        Intent chooser = awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.selbetec.com/download/" + key, send.getStringExtra(Intent.EXTRA_TEXT));
        awaitToast("1 files set public");
        assertEquals("public", StandInServer.getPrivacy(key));
    }

    @Test
    public void sharingFolderReportsFoldersSetPublic() throws Exception {
        String key = StandInServer.findFolderKey(account, null, "beta");
        api("/folder/update.php", "folder_key", key, "privacy", "private");
        startAtRoot();

        select("beta");
        clickMenu(R.id.action_share);

        Intent send = awaitStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.selbetec.com/folder/" + key + "/beta", send.getStringExtra(Intent.EXTRA_TEXT));
        awaitToast("1 folders set public");
        assertEquals("public", StandInServer.getPrivacy(key));
    }

    @Test
    public void downloadEnqueuesDirectLinks() {
        // Granted first, so the app sees the storage permission as held and enqueues downloads
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startAtRoot();

        select("notes.txt", "clip.mp4");
        clickMenu(R.id.action_download);
        confirm(dialog());

        awaitToast("Downloads started");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, downloads.getRequestCount());
        Set<String> uris = new HashSet<>();
        // Request ids are not known ahead of time, so ids 0 to 9 are probed until two requests are
        // found. Collecting into a set makes the check independent of order.
        for (long id = 0; uris.size() < 2 && id < 10; id++) {
            if (downloads.getRequest(id) != null) {
                uris.add(shadowOf(downloads.getRequest(id)).getUri().toString());
            }
        }
        Set<String> expected = new HashSet<>();
        expected.add(link(StandInServer.findQuickKey(account, null, "notes.txt"), "notes.txt"));
        expected.add(link(StandInServer.findQuickKey(account, null, "clip.mp4"), "clip.mp4"));
        assertEquals(expected, uris);
    }

    @Test
    public void viewOpensTheDirectLink() {
        startAtRoot();

        row("notes.txt").performClick();
        confirm(dialog());

        Intent view = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link(StandInServer.findQuickKey(account, null, "notes.txt"), "notes.txt"), view.getDataString());
    }

    @Test
    public void viewOfFileGoneFromServerShowsApiError() throws Exception {
        startAtRoot();
        // The file is deleted on the server after the listing has loaded, so its row is still
        // shown. The view-link request then fails, and the toast carries API error 111.
        api("/file/delete.php", "quick_key", StandInServer.findQuickKey(account, null, "notes.txt"));

        row("notes.txt").performClick();
        confirm(dialog());

        awaitToast(activity.getString(R.string.toast_message_preparing_view_link_api_error, "111"));
    }

    @Test
    public void streamingAudioStartsViewerWithItsLink() {
        startAtRoot();

        // Unlike viewOpensTheDirectLink, no confirm dialog is needed here, and the intent carries
        // an audio MIME type.
        row("song.mp3").performClick();

        Intent view = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link(StandInServer.findQuickKey(account, null, "song.mp3"), "song.mp3"), view.getDataString());
        assertEquals("audio/*", view.getType());
    }
}
