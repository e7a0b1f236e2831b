/*
 * Gathers a table name and WHERE clauses through chained calls, then runs SQLiteDatabase query,
 * update or delete with them. Each of those three first checks that table() was called and logs
 * when withDebugging() was. If no clause was added, each passes null selection and arguments, so
 * an empty builder reaches every row of the table.
 */
package com.selbetec.android.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selbetec.android.logging.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds one table's WHERE clause piece by piece. Every clause is wrapped in parentheses and the
 * clauses are joined with AND, so a caller's "a OR b" cannot widen a fixed filter. Arguments are
 * kept in the order their clauses were added.
 */
public class SelectionBuilder {
    private static final String TAG = SelectionBuilder.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private String table;
    private final StringBuilder selection = new StringBuilder();
    /**
     * Placeholders are bound in the order the arguments sit here, so a clause's arguments must
     * come in the same where call as that clause.
     */
    private final List<String> selectionArgs = new ArrayList<>();
    private boolean debugging;

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * A null or empty selection adds nothing (its arguments are ignored too); null arguments mean
     * the clause has no placeholders.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }

        // The separator goes only between clauses: where("a=?") then where("b=?") yields (a=?) AND
        // (b=?).
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        this.selection.append("(").append(selection).append(")");

        if (selectionArgs != null) {
            Collections.addAll(this.selectionArgs, selectionArgs);
        }
        return this;
    }

    public SelectionBuilder withDebugging() {
        debugging = true;
        return this;
    }

    private String getSelection() {
        // Null tells SQLiteDatabase to use no WHERE clause at all.
        return selection.length() == 0 ? null : selection.toString();
    }

    private String[] getSelectionArgs() {
        return selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    private void assertTable() {
        if (table == null) {
            // Thrown before logging or touching the database, so a builder without a table never
            // reaches SQLite.
            throw new IllegalStateException("table not specified");
        }
    }

    private void log(String operation) {
        if (debugging) {
            // Built only when debugging, since getSelection and getSelectionArgs make new objects
            // on each call.
            logger.debug(operation + " [table: " + table + "][selection: " + getSelection() +
                    "][args: " + Arrays.toString(getSelectionArgs()) + "]");
        }
    }

    /**
     * The sort order goes to ORDER BY unchanged, so it may carry CASE expressions and a trailing
     * LIMIT/OFFSET.
     */
    public Cursor query(SQLiteDatabase db, String[] projection, String sortOrder) {
        assertTable();
        log("query");
        // No GROUP BY or HAVING is ever passed.
        return db.query(table, projection, getSelection(), getSelectionArgs(), null, null, sortOrder);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        assertTable();
        log("update");
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        assertTable();
        log("delete");
        // With no clauses added, this removes every row of the table.
        return db.delete(table, getSelection(), getSelectionArgs());
    }
}
