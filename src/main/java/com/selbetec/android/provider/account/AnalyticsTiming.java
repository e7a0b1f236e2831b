/*
 * Reads one timing row back from a Cursor: AnalyticsItem reads the shared fields, and the name
 * column is read here from the same current row.
 */
package com.selbetec.android.provider.account;

import android.database.Cursor;

/**
 * A buffered timing hit read back from the analytics table (type 200): category, variable name,
 * label and the measured interval as its value.
 */
public class AnalyticsTiming extends AnalyticsItem implements AnalyticsContract.Timings.Columns {
    private final String name;

    /**
     * A missing "name" column gives a null name.
     */
    public AnalyticsTiming(Cursor cursor) {
        // super must run first, as Java requires; both reads use the cursor's current row without
        // moving it.
        super(cursor);
        int nameCol = cursor.getColumnIndex("name");
        name = nameCol == -1 ? null : cursor.getString(nameCol);
    }

    public String getName() {
        return name;
    }
}
