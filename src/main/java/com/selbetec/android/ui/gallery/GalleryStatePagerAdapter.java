/*
 * Cursor-backed pager adapter for the gallery. It builds one GalleryPagerFragment per file row,
 * and it maps a file to its row index by comparing content keys.
 */
package com.selbetec.android.ui.gallery;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;

public class GalleryStatePagerAdapter extends CursorFragmentStatePagerAdapter {
    private static final String TAG = GalleryStatePagerAdapter.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    public GalleryStatePagerAdapter(FragmentManager fm, Cursor cursor) {
        super(fm, cursor);
    }

    @Override
    public Fragment getItem(Cursor cursor) {
        logger.verbose("getItem()");
        // Builds the page from the row the cursor is currently on.
        AccountFile file = new AccountFile(cursor);
        return GalleryPagerFragment.newInstance(file);
    }

    /**
     * Scans the rows from the first one and returns the index of the first row whose content key
     * equals the file's. Returns 0 when the cursor is null, empty or has no match, and leaves the
     * adapter's cursor moved.
     */
    public int getAccountFilePosition(AccountFile file){
        // the quick key is unique so we can just compare that to find the position in the cursor
        String targetKey = file.getContentKey();
        logger.verbose("finding quick key: " + targetKey);
        Cursor cursor = getCursor();
        if(cursor != null && cursor.moveToFirst()) {
            do {
                AccountFile cursorFile = new AccountFile(cursor);
                String cursorQuickKey = cursorFile.getContentKey();
                logger.verbose("cursorFile quick key: " + cursorQuickKey);
                // Calling equals on the target key lets a row with a null key count as no match
                // rather than throw.
                if(targetKey.equals(cursorQuickKey)) {
                    logger.verbose("found position: " + cursor.getPosition() + " for file: " + file);
                    return cursor.getPosition();
                }
            }
            while(cursor.moveToNext());
        }

        logger.verbose("could not find position in cursor for file:" + file);
        return 0;
    }

}
