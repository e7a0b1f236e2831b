/*
 * Makes each page by moving the cursor to its position and passing the cursor to the subclass,
 * remembering the page's position and row id. When a new cursor is swapped in, the pager asks
 * getItemPosition about every page. That method compares the saved values against the new cursor
 * to decide whether to keep the page or rebuild it.
 */
package com.selbetec.android.ui.gallery;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pager adapter with one page per cursor row. The cursor belongs to whoever swaps it in (a
 * loader), so it is never closed here.
 */
public abstract class CursorFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private Cursor cursor;
    /** Position and row id each page was made for. */
    private final Map<Object, long[]> pageRows = new WeakHashMap<>();

    public CursorFragmentStatePagerAdapter(FragmentManager fm, Cursor cursor) {
        super(fm);
        this.cursor = cursor;
    }

    /**
     * Makes the page for the row the cursor is positioned on.
     */
    public abstract Fragment getItem(Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        cursor.moveToPosition(position);
        Fragment page = getItem(cursor);
        // The map holds pages as weak keys, so an entry disappears once its fragment is garbage
        // collected.
        pageRows.put(page, new long[]{position, getRowId(cursor)});
        return page;
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * A page stays when its row is still at its position in the new cursor (a reload after a
     * thumbnail was stored changes no page); any other page is rebuilt.
     */
    @Override
    public int getItemPosition(Object object) {
        long[] row = pageRows.get(object);
        // For example, a page made at position 3 for row id 57 is kept only if row 3 of the new
        // cursor still has id 57. The check leaves the cursor moved to that position.
        if (row != null && cursor != null && cursor.moveToPosition((int) row[0])
                && getRowId(cursor) == row[1]) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    private static long getRowId(Cursor cursor) {
        // The cursor must include the _ID column; otherwise getColumnIndexOrThrow throws
        // IllegalArgumentException.
        return cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        cursor = newCursor;
        notifyDataSetChanged();
    }
}
