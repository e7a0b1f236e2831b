package com.selbetec.android.analytics;

import android.database.Cursor;

import com.google.android.gms.analytics.Tracker;
import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.TestSupport;
import com.selbetec.android.provider.account.AnalyticsContract;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.services.upload.Uploads;
import com.selbetec.android.ui.authentication.AuthenticationActivity;
import com.selbetec.android.ui.settings.SettingsActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.selbetec.android.ui.settings.SettingsActivityTest.click;
import static com.selbetec.android.ui.settings.SettingsActivityTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Analytics as the app records them: events are stored and added up, and the next launch sends
 * them to the tracker (the stand-in keeps its hits) and empties the store.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsSenderTest {
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @After
    public void finishTasks() {
        Uploads.awaitIdle(null);
    }

    private static Tracker tracker() throws Exception {
        Field field = GoogleAnalyticsSender.class.getDeclaredField("tracker");
        field.setAccessible(true);
        return (Tracker) field.get(MediaFireApp.getAnalyticsSender());
    }

    /** Stored value by label, for the Wi-Fi toggle's events. */
    private static Map<String, Long> storedWifiToggles() {
        Map<String, Long> values = new HashMap<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(AnalyticsContract.Events.CONTENT_URI, null, "action = ?", new String[]{"Wifi Only Toggle"}, null);
        while (cursor.moveToNext()) {
            AnalyticsEvent event = new AnalyticsEvent(cursor);
            values.put(event.getLabel(), event.getValue());
        }
        cursor.close();
        return values;
    }

    @Test
    public void trackedEventsAreStoredAddedUpAndSentAtTheNextLaunch() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            click(settings, R.id.settings_backup_over_wifi_only);
        }
        Map<String, Long> expected = new HashMap<>();
        expected.put("Enabled", 2L);
        expected.put("Disabled", 1L);
        assertEquals(expected, storedWifiToggles());

        Robolectric.buildActivity(AuthenticationActivity.class).setup();

        List<Map<String, String>> hits = tracker().getSentHits();
        assertTrue(hits.stream().anyMatch(hit -> "screenview".equals(hit.get("hitType"))
                && "Settings".equals(hit.get("screenName"))));
        Map<String, String> enabled = hits.stream()
                .filter(hit -> "event".equals(hit.get("hitType")) && "Enabled".equals(hit.get("label"))
                        && "Wifi Only Toggle".equals(hit.get("action")))
                .findFirst().orElseThrow(() -> new AssertionError("no event hit in " + hits));
        assertEquals("Settings", enabled.get("category"));
        assertEquals("2", enabled.get("value"));
        assertEquals(0, count(AnalyticsContract.Events.CONTENT_URI));
    }
}
