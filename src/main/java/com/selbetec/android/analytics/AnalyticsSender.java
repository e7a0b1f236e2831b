/*
 * An implementation chooses where hits go. Callers may add events and timings at any time, but
 * buffered hits stay in the buffer until sendEvents or sendTimings is called, so leaving out those
 * calls leaves the hits unsent.
 */
package com.selbetec.android.analytics;

import android.support.annotation.NonNull;

import com.selbetec.android.provider.account.AnalyticsContract;

/**
 * Collects analytics hits and sends them on. Events and timings are buffered until
 * sendEvents/sendTimings; screens go out at once.
 */
public interface AnalyticsSender {
    void trackTiming(@NonNull AnalyticsContract.Timings.Columns performance, long interval);

    /**
     * Adds value to the stored count of this event.
     */
    void trackEvent(@NonNull AnalyticsContract.Events.Columns event, long value);

    /**
     * Counts one occurrence of the event.
     */
    void trackEvent(@NonNull AnalyticsContract.Events.Columns event);

    void sendScreen(@NonNull String name);

    void sendTimings();

    void sendEvents();
}
