/*
 * Buffers analytics timings and events as rows in a content provider and later replays them as
 * Google Analytics hits through the shared Tracker. The track methods only write to the provider:
 * each timing becomes its own row, while events with the same category, action and label are
 * merged into one row whose value accumulates. Each send method reads the buffered rows of one
 * type, sends one hit per row, then clears the table. Each table has its own lock, so within one
 * instance a track call and the send call for the same table never interleave. Screen views skip
 * the buffer and go straight to the tracker.
 */
package com.selbetec.android.analytics;

import android.content.ContentResolver;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AnalyticsContract;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.provider.account.AnalyticsTiming;
import com.selbetec.android.utils.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsSender implements AnalyticsSender {

    private static final String TAG = GoogleAnalyticsSender.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private final Tracker tracker;

    /**
     * Guards the Timings table. trackTiming and sendTimings both hold it, so a timing tracked
     * while sendTimings runs waits until after the delete instead of being wiped unsent.
     */
    private final Object timingsLock = new Object();
    /**
     * Guards the Events table for the same reason. It also makes trackEvent's query-then-write a
     * single step with respect to other calls on this instance.
     */
    private final Object eventsLock = new Object();

    private final ContentResolver contentResolver;

    public GoogleAnalyticsSender(@NonNull final Tracker tracker, @NonNull final ContentResolver contentResolver) {
        this.tracker = tracker;
        this.contentResolver = contentResolver;
    }

    /**
     * Inserts one new row per call with no merging, so each repeated timing becomes a separate hit
     * at the next sendTimings.
     */
    @Override
    public void trackTiming(@NonNull final AnalyticsContract.Timings.Columns performance, final long interval) {
        logger.verbose("trackTiming()");

        synchronized (timingsLock) {
            getContentResolver()
                    .insert(AnalyticsContract.Timings.CONTENT_URI, performance.getContentValues());
            //noinspection UnnecessaryReturnStatement
            return;
        }
    }

    /**
     * Adds value to the event's stored total and creates the row on first use. For example, a
     * stored value of 3 and a call with 2 leave one row holding 5; with no stored row, the call
     * inserts a row holding 2.
     */
    @Override
    public void trackEvent(@NonNull final AnalyticsContract.Events.Columns event, final long value) {
        logger.verbose("trackEvent()");

        synchronized (eventsLock) {
            logger.verbose("trackEvent() acquired lock on " + eventsLock);
            final String category = event.getCategory();
            final String action = event.getAction();
            final String label = event.getLabel();

            final boolean exists;
            // Events are keyed by category, action and label. Only the first matching row's value
            // is read, but the update below reuses this selection, so it applies to every matching
            // row.
            final String selection = "category = ? AND action = ? AND label = ?";

            final String[] selectionArgs = new String[3];
            selectionArgs[0] = category;
            selectionArgs[1] = action;
            selectionArgs[2] = label;

            long eventValue = 0;
            final Cursor cursor = getContentResolver()
                    .query(AnalyticsContract.Events.CONTENT_URI,
                            null,
                            selection,
                            selectionArgs,
                            null);
            // A null cursor is handled like an empty result, so the event is inserted as new.
            if (cursor != null && cursor.moveToFirst()) {
                exists = true;
                eventValue = new AnalyticsEvent(cursor).getValue();

            } else {
                exists = false;
            }
            CursorUtil.closeCursor(cursor);

            if (exists) {
                logger.verbose("trackEvent() C=" + category + ", A=" + action + ", L=" + label + ", EV=" + eventValue + ", V=" + value + " exists, updating");
                eventValue += value;
                final AnalyticsEvent updatedAnalyticsEvent = new AnalyticsEvent(category, action, label, eventValue);
                getContentResolver()
                        .update(AnalyticsContract.Events.CONTENT_URI,
                                updatedAnalyticsEvent.getContentValues(),
                                selection,
                                selectionArgs);

            } else {
                logger.verbose("trackEvent() C=" + category + ", A=" + action + ", L=" + label + ", V=" + value + " does not exist, inserting");
                final AnalyticsEvent newAnalyticsEvent = new AnalyticsEvent(category, action, label, value);
                getContentResolver()
                        .insert(AnalyticsContract.Events.CONTENT_URI,
                                newAnalyticsEvent.getContentValues());
            }

            logger.verbose("trackEvent() releasing lock on " + eventsLock);
            //noinspection UnnecessaryReturnStatement
            return;
        }
    }

    /**
     * Counts one occurrence per call, so three calls for the same key leave a stored value of 3.
     */
    @Override
    public void trackEvent(@NonNull final AnalyticsContract.Events.Columns event) {
        trackEvent(event, 1);
    }

    /**
     * Sends at once instead of buffering. The screen name is set on the shared tracker, so later
     * hits from that tracker carry it too.
     */
    @Override
    public void sendScreen(@NonNull final String name) {
        logger.debug("sendScreen()");
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Copies all rows whose type column is 200 into a list and closes the cursor before any hit is
     * sent. Each row becomes one timing hit, with its name used as the timing variable. A null or
     * empty cursor sends nothing, and the table is still cleared.
     */
    @Override
    public void sendTimings() {
        logger.debug("sendTimings()");

        synchronized (timingsLock) {
            logger.verbose("sendTimings() acquired lock on " + timingsLock);
            final String timingsSelection = "type = ?";
            final String[] timingsSelectionArgs = new String[]{String.valueOf(200)};


            final List<AnalyticsTiming> timings = new ArrayList<>();

            final Cursor timingsCursor = getContentResolver()
                    .query(AnalyticsContract.Timings.CONTENT_URI, null, timingsSelection, timingsSelectionArgs, null);
            if (timingsCursor != null && timingsCursor.moveToFirst()) {
                do {
                    timings.add(new AnalyticsTiming(timingsCursor));

                } while (timingsCursor.moveToNext());
            }
            logger.verbose("sendTimings() has " + timings.size() + " timings to send");
            CursorUtil.closeCursor(timingsCursor);

            for (final AnalyticsTiming timing : timings) {
                final HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder();
                timingBuilder.setCategory(timing.getCategory());
                timingBuilder.setVariable(timing.getName());
                timingBuilder.setLabel(timing.getLabel());
                timingBuilder.setValue(timing.getValue());
                tracker.send(timingBuilder.build());
            }

            // The selection "1" is true for every row, so this clears the whole Timings table,
            // including rows of any other type.
            getContentResolver()
                    .delete(AnalyticsContract.Timings.CONTENT_URI, "1", null);

            logger.verbose("sendTimings() releasing lock on " + timingsLock);
            //noinspection UnnecessaryReturnStatement
            return;
        }
    }

    /**
     * Mirrors sendTimings for rows whose type column is 100, sending one event hit per row with
     * its accumulated value.
     */
    @Override
    public void sendEvents() {
        logger.debug("sendEvents()");

        synchronized (eventsLock) {
            final String eventsSelection = "type = ?";

            final String[] eventsSelectionArgs = new String[]{String.valueOf(100)};

            final List<AnalyticsEvent> events = new ArrayList<>();
            final Cursor eventsCursor = getContentResolver()
                    .query(AnalyticsContract.Events.CONTENT_URI, null, eventsSelection, eventsSelectionArgs, null);

            if (eventsCursor != null && eventsCursor.moveToFirst()) {
                do {
                    events.add(new AnalyticsEvent(eventsCursor));

                } while (eventsCursor.moveToNext());
            }
            logger.verbose("sendEvents() has " + events.size() + " events to send");
            CursorUtil.closeCursor(eventsCursor);

            for (final AnalyticsEvent event : events) {
                final HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                eventBuilder.setCategory(event.getCategory());
                eventBuilder.setAction(event.getAction());
                eventBuilder.setLabel(event.getLabel());
                eventBuilder.setValue(event.getValue());
                tracker.send(eventBuilder.build());
            }

            // Clears the whole Events table, so totals restart and the next trackEvent for a key
            // inserts a fresh row.
            getContentResolver()
                    .delete(AnalyticsContract.Events.CONTENT_URI, "1", null);

            logger.verbose("sendEvents() releasing lock on " + eventsLock);
            //noinspection UnnecessaryReturnStatement
            return;
        }
    }

    private ContentResolver getContentResolver() {
        return contentResolver;
    }
}
