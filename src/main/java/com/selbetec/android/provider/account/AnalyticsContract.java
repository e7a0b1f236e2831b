/*
 * Declares where buffered analytics hits live in the account provider: a base uri for the
 * analytics table, events and timings sub-uris built from it, and, for each kind, an interface
 * whose getContentValues turns a hit into a row for insert. It holds only constants and nested
 * types, and nothing in it is ever instantiated.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Buffered analytics hits, rows of the "analytics" table told apart by type (100 event, 200
 * timing). Columns: _id, type, category, action, name, label, value.
 */
public final class AnalyticsContract {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.selbetec.android.provider.account/analytics");

    private AnalyticsContract() {}

    public static final class Events {
        /**
         * Built from the base uri, so it ends in /analytics/events; changing the base uri moves
         * both sub-uris with it.
         */
        public static final Uri CONTENT_URI = AnalyticsContract.CONTENT_URI.buildUpon()
                .appendPath("events")
                .build();

        private Events() {}

        /**
         * Event rows add an action column to the shared ones, and getContentValues gives what is
         * inserted.
         */
        public interface Columns {
            String getCategory();

            String getAction();

            String getLabel();

            ContentValues getContentValues();
        }
    }

    public static final class Timings {
        public static final Uri CONTENT_URI = AnalyticsContract.CONTENT_URI.buildUpon()
                .appendPath("timings")
                .build();

        private Timings() {}

        public interface Columns {
            ContentValues getContentValues();
        }
    }
}
