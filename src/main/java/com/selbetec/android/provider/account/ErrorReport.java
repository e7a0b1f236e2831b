/*
 * Carries one error report between the code that records errors and the error_reports table. The
 * five-argument constructor builds a new report, the Cursor constructor reads a stored one, and
 * getContentValues makes the row to insert. All fields are final, so a report never changes after
 * it is built.
 */
package com.selbetec.android.provider.account;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One stored error report. A new report starts with error_sent 0; the reporting service sets it
 * to 1 once the report went out.
 */
public class ErrorReport {
    /**
     * The row id, or -1 when the report was built from values or read without the _id column.
     */
    private final long id;
    private final String softwareToken;
    private final int errorClass;
    private final int errorId;
    private final String errorTitle;
    private final String errorDescription;

    public ErrorReport(String softwareToken, int errorClass, int errorId, String errorTitle, String errorDescription) {
        // -1 marks a report with no row yet; getContentValues never writes it.
        this.id = -1;
        this.softwareToken = softwareToken;
        this.errorClass = errorClass;
        this.errorId = errorId;
        this.errorTitle = errorTitle;
        this.errorDescription = errorDescription;
    }

    /**
     * A column missing from the projection gives -1 for the id, 0 for the numbers and null for
     * the strings.
     */
    public ErrorReport(Cursor cursor) {
        int idCol = cursor.getColumnIndex("_id");
        int softwareTokenCol = cursor.getColumnIndex("software_token");
        int errorClassCol = cursor.getColumnIndex("error_class");
        int errorIdCol = cursor.getColumnIndex("error_id");
        int errorTitleCol = cursor.getColumnIndex("error_title");
        int errorDescriptionCol = cursor.getColumnIndex("error_description");

        // getColumnIndex gives -1 for a column that is not projected, so each read is guarded; the
        // cursor must already be on a row.
        id = idCol == -1 ? -1 : cursor.getLong(idCol);
        softwareToken = softwareTokenCol == -1 ? null : cursor.getString(softwareTokenCol);
        errorClass = errorClassCol == -1 ? 0 : cursor.getInt(errorClassCol);
        errorId = errorIdCol == -1 ? 0 : cursor.getInt(errorIdCol);
        errorTitle = errorTitleCol == -1 ? null : cursor.getString(errorTitleCol);
        errorDescription = errorDescriptionCol == -1 ? null : cursor.getString(errorDescriptionCol);
    }

    public long getId() {
        return id;
    }

    public int getErrorClass() {
        return errorClass;
    }

    public int getErrorId() {
        return errorId;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * "_id" is never put, so an insert gets a new row id.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("software_token", softwareToken);
        contentValues.put("error_class", errorClass);
        contentValues.put("error_id", errorId);
        contentValues.put("error_title", errorTitle);
        contentValues.put("error_description", errorDescription);
        // Always 0, even for a report read from a row already marked sent, so inserting its values
        // again queues the report once more.
        contentValues.put("error_sent", 0);
        return contentValues;
    }
}
