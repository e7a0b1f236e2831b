/*
 * Tagged logger that records debug, info, warning and error messages in the Crashlytics log and
 * also sends errors as non-fatal reports. A static switch, set through enableLogCat and read on
 * every call, decides whether output also reaches Logcat, so one call changes the behaviour of
 * every instance.
 */
package com.selbetec.android.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class AppLogger implements ILog {
    /**
     * Off by default, so until enableLogCat(true) is called, nothing reaches Logcat.
     */
    private static boolean sLogCatEnabled = false;

    private final String mTag;

    public AppLogger(final String tag) {
        mTag = tag;
    }

    public static void enableLogCat(final boolean logCatEnabled) {
        sLogCatEnabled = logCatEnabled;
    }

    public void verbose(final String message) {
        // Verbose messages go only to Logcat and are dropped entirely while the switch is off.
        if (sLogCatEnabled) {
            Log.v(mTag, message);
        }
    }

    public void debug(final String message) {
        if (sLogCatEnabled) {
            Crashlytics.log(Log.DEBUG, mTag, message);
        } else {
            // The single-string form carries no tag of its own, so the tag is prefixed by hand.
            Crashlytics.log(mTag + ": " + message);
        }
    }

    public void info(final String message) {
        if (sLogCatEnabled) {
            Crashlytics.log(Log.INFO, mTag, message);
        } else {
            Crashlytics.log(mTag + ": " + message);
        }
    }

    public void warning(final String message) {
        if (sLogCatEnabled) {
            Crashlytics.log(Log.WARN, mTag, message);
        } else {
            Crashlytics.log(mTag + ": " + message);
        }
    }

    public void error(final String message, final Throwable throwable) {
        if (sLogCatEnabled) {
            Crashlytics.log(Log.ERROR, mTag, message);
        } else {
            Crashlytics.log(mTag + ": " + message);
        }
        // Sent whether or not Logcat is on; the new Throwable keeps the message and holds the
        // original throwable as its cause.
        Crashlytics.logException(new Throwable(message, throwable));
    }
}
