/*
 * Keeps one cursor and a validity flag. The cursor's data-set observer sets the flag and refreshes
 * the whole list. Item count and binding read rows only while the flag holds. swapCursor moves the
 * observer from the old cursor to the new one, and subclasses bind rows through
 * onBindViewHolderCursor.
 */
package com.selbetec.android.ui;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Cursor: one item per row. The cursor belongs to whoever swaps it
 * in (usually a Loader), so this adapter never closes one.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;
    /**
     * False whenever there is no cursor or the cursor has reported itself invalidated; while it is
     * false, the adapter behaves as empty.
     */
    private boolean dataValid;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Fires when the cursor reports changed contents, so the list is redrawn from it.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataValid = false;
            notifyDataSetChanged();
        }
    };

    public CursorRecyclerViewAdapter(Cursor cursor) {
        this.cursor = cursor;
        dataValid = cursor != null;
        if (cursor != null) {
            cursor.registerDataSetObserver(dataSetObserver);
        }
    }

    /**
     * @return the current cursor, or null when there is none or it has been invalidated
     */
    public Cursor getCursor() {
        return dataValid ? cursor : null;
    }

    @Override
    public int getItemCount() {
        return dataValid && cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Binds the holder to the cursor, which has been moved to the holder's row.
     */
    public abstract void onBindViewHolderCursor(VH viewHolder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // A position the cursor cannot move to leaves the holder unbound, still showing whatever
        // it held before.
        if (!dataValid || cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        onBindViewHolderCursor(viewHolder, cursor);
    }

    /**
     * Puts a new cursor in place of the old one and returns the old one without closing it.
     * Passing the current cursor changes nothing and returns null.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null) {
            // The old cursor is detached first so that its later changes no longer refresh this
            // adapter.
            oldCursor.unregisterDataSetObserver(dataSetObserver);
        }
        cursor = newCursor;
        if (newCursor != null) {
            newCursor.registerDataSetObserver(dataSetObserver);
            dataValid = true;
        } else {
            dataValid = false;
        }
        notifyDataSetChanged();
        return oldCursor;
    }
}
