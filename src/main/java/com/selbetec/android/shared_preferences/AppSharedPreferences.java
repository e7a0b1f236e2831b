/*
 * Wraps the default SharedPreferences of the application context in static getters and setters, so
 * callers need no Context. Each put opens its own editor and applies that one value alone.
 */
package com.selbetec.android.shared_preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selbetec.android.MediaFireApp;

import java.util.Map;

/**
 * Static access to the app's default shared preferences. Writes are applied asynchronously; reads
 * see them at once.
 */
public final class AppSharedPreferences {
    private AppSharedPreferences() {}

    private static SharedPreferences getPreferences() {
        // Looked up on every call; Android returns the same instance for the same preferences
        // file, so repeated lookups are not separate stores.
        return PreferenceManager.getDefaultSharedPreferences(MediaFireApp.getContext());
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * @return the stored string, or null when there is none
     */
    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static Map<String, ?> getAll() {
        // Returns the framework's map of every key and value; Android's contract is that callers
        // must not modify it.
        return getPreferences().getAll();
    }
}
