package com.selbetec.android.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ObscuredSharedPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesComeBackAsPutButAreStoredUnreadable() {
        ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(context, "Pool", Context.MODE_PRIVATE);
        assertTrue(prefs.edit()
                .putString("email", "someone@example.com")
                .putInt("type", 2)
                .putLong("big", Long.MIN_VALUE)
                .putBoolean("flag", true)
                .commit());

        // A fresh instance over the same file reads them back.
        ObscuredSharedPreferences again = ObscuredSharedPreferences.getPrefs(context, "Pool", Context.MODE_PRIVATE);
        assertEquals("someone@example.com", again.getString("email", null));
        assertEquals(2, again.getInt("type", 0));
        assertEquals(Long.MIN_VALUE, again.getLong("big", 0));
        assertTrue(again.getBoolean("flag", false));
        assertEquals(7, again.getInt("missing", 7));

        SharedPreferences stored = context.getSharedPreferences("Pool", Context.MODE_PRIVATE);
        assertEquals(4, stored.getAll().size());
        for (Object value : stored.getAll().values()) {
            String text = String.valueOf(value);
            assertFalse(text, text.contains("someone") || text.equals("2") || text.equals("true"));
        }
        // Equal values are stored differently each time (fresh IV).
        prefs.edit().putString("email2", "someone@example.com").commit();
        assertFalse(stored.getString("email", "").equals(stored.getString("email2", "")));
    }

    @Test
    public void unreadableValuesGiveTheDefaultAndClearWipesAll() {
        ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(context, "MediaFire", Context.MODE_PRIVATE);
        prefs.edit().putString("name", "Ann").commit();
        SharedPreferences stored = context.getSharedPreferences("MediaFire", Context.MODE_PRIVATE);
        stored.edit().putString("tampered", "bm90IGVuY3J5cHRlZCBhdCBhbGwh").commit();

        assertEquals("fallback", prefs.getString("tampered", "fallback"));
        assertEquals("Ann", prefs.getString("name", null));

        prefs.edit().clear().commit();
        assertNull(prefs.getString("name", null));
        assertTrue(stored.getAll().isEmpty());
    }
}
