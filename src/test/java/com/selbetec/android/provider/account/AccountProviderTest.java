/*
 * Drives the account content provider through the Robolectric application's ContentResolver. Rows
 * are written with the model builders' ContentValues and read back through typed collection URIs,
 * the shared parent URIs and per-key or per-id URIs. The tests check that a typed URI only sees
 * rows of its own type, for reads, updates and deletes alike. Auth tokens, buffered analytics rows
 * and the refusal of unmatched URIs get one test each. The helpers keys, types and column turn a
 * query into an ordered list, so an assertion compares a whole result at once.
 */
package com.selbetec.android.provider.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.analytics.Tracker;
import com.selbetec.android.analytics.GoogleAnalyticsSender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountProviderTest {
    /**
     * Set before every test from the Robolectric application. Assertions such as exactly ["qk1"]
     * hold only if the provider's tables start empty for each test.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void filesAndFoldersShareContentButEachUriKeepsItsType() {
        AccountContent file = new AccountFile.Builder("qk1", "a.jpg").setSize(10).setParentFolderKey("f1").build();
        Uri inserted = resolver.insert(AccountContentContract.Files.CONTENT_URI, file.getContentValues());
        assertNotNull(inserted);
        // The returned row URI is the Files collection URI plus one more segment, so a file insert
        // hands back a URI of its own type.
        assertTrue(inserted.toString().startsWith(AccountContentContract.Files.CONTENT_URI + "/"));
        resolver.insert(AccountContentContract.Folders.CONTENT_URI,
                new AccountFolder.Builder("f1", "Photos").setFileCount(1).build().getContentValues());

        // Each typed collection filters to its own type. The parent URI returns both, ordered by
        // content_key ascending through column(), so "f1" sorts before "qk1".
        assertEquals(Arrays.asList("qk1"), keys(AccountContentContract.Files.CONTENT_URI, null));
        assertEquals(Arrays.asList("f1"), keys(AccountContentContract.Folders.CONTENT_URI, null));
        assertEquals(Arrays.asList("f1", "qk1"), keys(AccountContentContract.CONTENT_URI, null));
        // A key URI of the other type finds nothing.
        assertEquals(Collections.<String>emptyList(), keys(AccountProvider.folderUri("qk1"), null));
        // The same key under a file URI does find the row, so the empty result above comes from
        // the type filter and not from the key.
        assertEquals(Arrays.asList("qk1"), keys(AccountProvider.fileUri("qk1"), null));

        ContentValues privacy = new ContentValues();
        privacy.put("privacy", "private");
        // The folder key URI updates one row. The same key as a selection on the Files URI matches
        // zero rows, because that URI adds its file-type filter.
        assertEquals(1, resolver.update(AccountProvider.folderUri("f1"), privacy, null, null));
        assertEquals(0, resolver.update(AccountContentContract.Files.CONTENT_URI, privacy, "content_key = ?", new String[]{"f1"}));
        Cursor cursor = resolver.query(AccountProvider.folderUri("f1"), null, null, null, null);
        cursor.moveToFirst();
        // AccountFolder reads the cursor's current row, so moveToFirst must come first. The folder
        // shows both the new privacy and the file count set at insert, so the update changed only
        // the column it was given.
        AccountFolder folder = new AccountFolder(cursor);
        cursor.close();
        assertEquals("private", folder.getPrivacy());
        assertEquals(1, folder.getFileCount());

        // Deletes keep the same type rule: the folder URI for a file key removes 0 rows, and the
        // file URI removes 1.
        assertEquals(0, resolver.delete(AccountProvider.folderUri("qk1"), null, null));
        assertEquals(1, resolver.delete(AccountProvider.fileUri("qk1"), null, null));
        ContentValues[] folders = {
                new AccountFolder.Builder("f2", "b").build().getContentValues(),
                new AccountFolder.Builder("f3", "c").build().getContentValues(),
        };
        // bulkInsert returns the number of rows added. The parent URI then lists f1, f2 and f3,
        // and not qk1, which was deleted above.
        assertEquals(2, resolver.bulkInsert(AccountContentContract.Folders.CONTENT_URI, folders));
        assertEquals(Arrays.asList("f1", "f2", "f3"), keys(AccountContentContract.CONTENT_URI, null));
    }

    @Test
    public void uploadUrisFilterByUploadType() {
        // Each insert returns a row URI whose last segment is the row id. The web id is parsed
        // below to build id URIs.
        Uri fileUri = resolver.insert(UploadContract.FileUploads.CONTENT_URI,
                new FileUpload.Builder().setPathToFileOnDisk("/sd/a.txt").setFileName("a.txt").build().getContentValues());
        Uri webUri = resolver.insert(UploadContract.WebUploads.CONTENT_URI,
                new WebUpload.Builder().setUrl("http://x/b.png").setFileName("b.png").build().getContentValues());
        ContentValues[] autos = {
                new AutoUpload.Builder(10).setDateAdded(5).setPathToFileOnDisk("/dcim/c.mp4").build().getContentValues(),
        };
        assertEquals(1, resolver.bulkInsert(UploadContract.AutoUploads.CONTENT_URI, autos));
        long webId = Long.parseLong(webUri.getLastPathSegment());

        // Each typed collection sees only its one row, while the parent URI sees all three
        // uploads.
        assertEquals(Arrays.asList("file"), types(UploadContract.FileUploads.CONTENT_URI, null));
        assertEquals(Arrays.asList("web"), types(UploadContract.WebUploads.CONTENT_URI, null));
        assertEquals(Arrays.asList("auto"), types(UploadContract.AutoUploads.CONTENT_URI, null));
        assertEquals(3, types(UploadContract.CONTENT_URI, null).size());
        // An id of another upload type matches nothing.
        assertEquals(Collections.<String>emptyList(), types(AccountProvider.fileUploadUri(webId), null));
        // The web upload URI with the same id finds the row, so the id itself is valid.
        assertEquals(Arrays.asList("web"), types(AccountProvider.webUploadUri(webId), null));

        ContentValues done = new ContentValues();
        done.put("upload_status", 200);
        // The selection matches the auto upload's path. Through the FileUploads URI the type
        // filter still excludes that row, so 0 rows change there and 1 changes through
        // AutoUploads.
        assertEquals(0, resolver.update(UploadContract.FileUploads.CONTENT_URI, done, "path_to_file_on_disk = ?", new String[]{"/dcim/c.mp4"}));
        // After this update only the auto row has status 200. In the sort below it gets CASE 0 and
        // the others get 1, so it comes first and LIMIT 1 keeps only it.
        assertEquals(1, resolver.update(UploadContract.AutoUploads.CONTENT_URI, done, "path_to_file_on_disk = ?", new String[]{"/dcim/c.mp4"}));
        // The sort order reaches ORDER BY whole, CASE and LIMIT included.
        assertEquals(Arrays.asList("auto"), types(UploadContract.CONTENT_URI,
                "CASE WHEN upload_status = 200 THEN 0 ELSE 1 END, created DESC LIMIT 1"));
        Cursor cursor = resolver.query(UploadContract.AutoUploads.CONTENT_URI, null, null, null, null);
        cursor.moveToFirst();
        // The auto upload reads back with the media type passed to Builder(10) and dateAdded 5, so
        // both columns survive the insert.
        AutoUpload auto = new AutoUpload(cursor);
        cursor.close();
        assertEquals(10, auto.getMediaType());
        assertEquals(5, auto.getDateAdded());

        // The file upload's id given to the WebUploads URI deletes nothing, because the type
        // filter applies to selections as well.
        assertEquals(0, resolver.delete(UploadContract.WebUploads.CONTENT_URI, "_id = ?",
                new String[]{fileUri.getLastPathSegment()}));
        // The selection "1" is true for every row, but the FileUploads URI limits it to the one
        // file upload, leaving two rows.
        assertEquals(1, resolver.delete(UploadContract.FileUploads.CONTENT_URI, "1", null));
        assertEquals(2, types(UploadContract.CONTENT_URI, null).size());
    }

    @Test
    public void sessionAndActionTokensAreToldApartByAuthType() {
        // Both token kinds go through the same content values. Only AUTH_TYPE tells a session row
        // from an action row.
        ContentValues session = new ContentValues();
        session.put(AuthContract.AUTH_TYPE, AuthContract.AUTH_TYPE_SESSION_TOKEN);
        session.put(AuthContract.SESSION_TOKEN, "s1");
        // Stored as a long. It reads back below as the exact text "1234567890123", so the value is
        // not rounded.
        session.put(AuthContract.SECRET_KEY, 1234567890123L);
        session.put(AuthContract.TIME, "1703345.1234");
        ContentValues action = new ContentValues();
        action.put(AuthContract.AUTH_TYPE, AuthContract.AUTH_TYPE_ACTION_TOKEN);
        action.put(AuthContract.SESSION_TOKEN, "a1");
        action.put(AuthContract.TYPE, 2);
        action.put(AuthContract.LIFESPAN, 60);
        action.put(AuthContract.REQUEST_TIME, 1000L);
        assertNotNull(resolver.insert(AuthContract.SessionToken.CONTENT_URI, session));
        assertNotNull(resolver.insert(AuthContract.ActionToken.CONTENT_URI, action));

        // The session URI returns only s1 even though both rows sit under the same auth parent
        // URI.
        assertEquals(Arrays.asList("s1"), column(AuthContract.SessionToken.CONTENT_URI, AuthContract.SESSION_TOKEN, null, null));
        // The action URI honours a selection on type: type 2 finds a1 and type 1 finds nothing.
        assertEquals(Arrays.asList("a1"), column(AuthContract.ActionToken.CONTENT_URI, AuthContract.SESSION_TOKEN, "type = ?", "2"));
        assertEquals(Collections.<String>emptyList(), column(AuthContract.ActionToken.CONTENT_URI, AuthContract.SESSION_TOKEN, "type = ?", "1"));
        assertEquals(Arrays.asList("1234567890123"), column(AuthContract.SessionToken.CONTENT_URI, AuthContract.SECRET_KEY, null, null));
        // The action token's value given as a selection on the session URI matches nothing,
        // because the type filter still applies.
        assertEquals(0, resolver.delete(AuthContract.SessionToken.CONTENT_URI, "session_token = ?", new String[]{"a1"}));

        // The parent auth URI only deletes.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(AuthContract.CONTENT_URI, null, null, null, null));
        // The selection "1" through the parent auth URI removes both rows, session and action.
        assertEquals(2, resolver.delete(AuthContract.CONTENT_URI, "1", null));
    }

    @Test
    public void analyticsSenderBuffersEventsAndTimingsApart() {
        Tracker tracker = new Tracker();
        // The sender is given the tracker and the resolver. It reads the buffered analytics rows
        // through the resolver and hands them to the tracker.
        GoogleAnalyticsSender sender = new GoogleAnalyticsSender(tracker, resolver);
        sender.trackEvent(AnalyticsEvent.SIGNUP_SUCCESS);
        // The test expects one event row with value 3. So the plain call counts 1, and the repeat
        // adds 2 to the same row rather than inserting a second one.
        sender.trackEvent(AnalyticsEvent.SIGNUP_SUCCESS, 2);
        ContentValues timing = new ContentValues();
        timing.put("type", 200);
        timing.put("category", "Uploads");
        timing.put("name", "Upload");
        timing.put("label", "File");
        timing.put("value", 1200);
        // A timing row is written straight to the Timings URI instead of going through the sender.
        resolver.insert(AnalyticsContract.Timings.CONTENT_URI, timing);

        assertEquals(Arrays.asList("3"), column(AnalyticsContract.Events.CONTENT_URI, "value", null, null));
        assertEquals(Arrays.asList("Upload"), column(AnalyticsContract.Timings.CONTENT_URI, "name", null, null));

        // sendEvents empties only the Events rows, and the timing stays until sendTimings runs.
        sender.sendEvents();
        assertEquals(Collections.<String>emptyList(), column(AnalyticsContract.Events.CONTENT_URI, "value", null, null));
        assertEquals(1, column(AnalyticsContract.Timings.CONTENT_URI, "name", null, null).size());
        sender.sendTimings();
        // After both sends the parent analytics URI has no rows of either kind left.
        assertEquals(Collections.<String>emptyList(), column(AnalyticsContract.CONTENT_URI, "type", null, null));

        // Two hits in send order: the event carries the merged value 3, and the timing's name
        // arrives as "variable".
        List<Map<String, String>> hits = tracker.getSentHits();
        assertEquals(2, hits.size());
        assertEquals("event", hits.get(0).get("hitType"));
        assertEquals("Signup", hits.get(0).get("action"));
        assertEquals("3", hits.get(0).get("value"));
        assertEquals("Upload", hits.get(1).get("variable"));
        assertEquals("1200", hits.get(1).get("value"));
    }

    @Test
    public void unknownAndUnsupportedUrisAreRefused() {
        // The URI uses the provider's authority with a path it does not match. Every operation on
        // it must throw IllegalArgumentException.
        Uri unknown = Uri.parse("content://com.selbetec.android.provider.account/nothing");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        // Inserts go to collections only; web uploads are never bulk inserted.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.insert(AccountProvider.fileUri("k"), new ContentValues()));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.bulkInsert(UploadContract.WebUploads.CONTENT_URI, new ContentValues[0]));
    }

    /**
     * Lists content_key values in ascending order, optionally narrowed by a selection with no
     * arguments.
     */
    private List<String> keys(Uri uri, String selection) {
        return column(uri, "content_key", selection, null);
    }

    /**
     * Uses the full projection because Upload(cursor) reads its own columns. There is no
     * selection, and sortOrder is passed through unchanged.
     */
    private List<String> types(Uri uri, String sortOrder) {
        List<String> values = new ArrayList<>();
        Cursor cursor = resolver.query(uri, null, null, null, sortOrder);
        while (cursor.moveToNext()) {
            values.add(new Upload(cursor).getUploadType());
        }
        cursor.close();
        return values;
    }

    /**
     * Projects the single column and always sorts ascending by it, so results do not depend on
     * insert order. getString turns numeric columns into text, which is why values are compared as
     * strings.
     */
    private List<String> column(Uri uri, String column, String selection, String arg) {
        List<String> values = new ArrayList<>();
        Cursor cursor = resolver.query(uri, new String[]{column}, selection,
                arg == null ? null : new String[]{arg}, column + " ASC");
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }
}
