/*
 * Gives event and timing rows one shared core of four fields. There are three ways in (plain
 * values, a provider Cursor row or a Parcel) and two ways out (a Parcel or ContentValues for
 * insert). Subclasses call one of the protected constructors first and then read their own
 * columns.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

/**
 * Fields shared by buffered analytics rows: the row type (100 event, 200 timing), category, label
 * and value. The type is written with every row, because the provider adds none on insert.
 */
public abstract class AnalyticsItem {
    private final int type;
    private final String category;
    private final String label;
    private final long value;

    /**
     * Values are taken as given and nothing is checked, so a null category or label is written as
     * null.
     */
    protected AnalyticsItem(int type, String category, String label, long value) {
        this.type = type;
        this.category = category;
        this.label = label;
        this.value = value;
    }

    /**
     * A column missing from the projection gives 0 for type and value and null for the strings.
     */
    protected AnalyticsItem(Cursor cursor) {
        int typeCol = cursor.getColumnIndex("type");
        int categoryCol = cursor.getColumnIndex("category");
        int labelCol = cursor.getColumnIndex("label");
        int valueCol = cursor.getColumnIndex("value");

        // getColumnIndex returns -1 for a column missing from the projection, which is why each
        // read is guarded; the cursor must already be on a row.
        type = typeCol == -1 ? 0 : cursor.getInt(typeCol);
        category = categoryCol == -1 ? null : cursor.getString(categoryCol);
        label = labelCol == -1 ? null : cursor.getString(labelCol);
        value = valueCol == -1 ? 0 : cursor.getLong(valueCol);
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected AnalyticsItem(Parcel in) {
        type = in.readInt();
        category = in.readString();
        label = in.readString();
        value = in.readLong();
    }

    /**
     * The order here and in the Parcel constructor must stay the same; swapping the two strings,
     * for example, would read the label back as the category.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(category);
        dest.writeString(label);
        dest.writeLong(value);
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public long getValue() {
        return value;
    }

    /**
     * Only the four shared columns are put and _id is left out, so an insert makes a new row.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("category", category);
        contentValues.put("label", label);
        contentValues.put("value", value);
        return contentValues;
    }
}
