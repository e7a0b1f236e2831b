/*
 * Abstract base for a list row showing one account item: it adds the click and long-click listener
 * interfaces to SelectableViewHolder and leaves subclasses to fill the row from a cursor.
 */
package com.selbetec.android.ui.main;

import android.database.Cursor;
import android.view.View;

/**
 * A selectable row for one file or folder of the account, bound from the cursor's current row and
 * taking its own clicks and long clicks.
 */
public abstract class ContentViewHolder extends SelectableViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public ContentViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Sets the row's views from the cursor's current row.
     */
    public abstract void bind(Cursor cursor);
}
