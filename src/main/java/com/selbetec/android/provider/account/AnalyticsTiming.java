package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A buffered timing hit: category, variable name, label and the measured interval as its value.
 * Stored with type 200.
 */
public class AnalyticsTiming extends AnalyticsItem implements AnalyticsContract.Timings.Columns {
    private final String name;

    public AnalyticsTiming(String category, String name, String label, long value) {
        super(200, category, label, value);
        this.name = name;
    }

    /**
     * A missing "name" column gives a null name.
     */
    public AnalyticsTiming(Cursor cursor) {
        super(cursor);
        int nameCol = cursor.getColumnIndex("name");
        name = nameCol == -1 ? null : cursor.getString(nameCol);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        return contentValues;
    }
}
