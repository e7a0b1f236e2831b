/*
 * Full-screen swipe gallery of the images that share the opened file's parent folder.
 * startGalleryActivity passes the file and a sort order. Each onResume restarts a loader that
 * queries the files provider, and onLoadFinished swaps the cursor into the adapter and moves the
 * pager. The position field is -1 until the first load finds the opened file's index. After that
 * it follows the selected page and is saved across recreation, so a reload reopens on the same
 * image.
 */
package com.selbetec.android.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountContentContract;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.ui.IconResource;
import com.selbetec.android.ui.image_loading.GlideMediaFireImageLoader;

public class GalleryActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener{

    private static final String EXTRA_INT_PAGER_POSITION = "com.selbetec.android.ui.gallery.extras.PAGER_POSITION";
    private static final String EXTRA_PARCELABLE_FILE = "com.selbetec.android.ui.gallery.extras.PARENT_FOLDER_KEY";
    private static final String EXTRA_STRING_SORT_ORDER = "com.selbetec.android.ui.gallery.extras.SORT_ORDER";

    private static final String TAG = GalleryActivity.class.getSimpleName();
    /**
     * The pager keeps up to this many pages alive on each side of the current one.
     */
    public static final int OFF_SCREEN_PAGE_LIMIT = 3;

    private final AppLogger logger = new AppLogger(TAG);

    private GalleryStatePagerAdapter adapter;
    private GlideMediaFireImageLoader imageLoader;
    private GalleryViewPager pager;

    private AccountFile file;
    private int position;
    private String sortOrder;

    public static void startGalleryActivity(Context context, AccountFile file, String sortOrder) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(EXTRA_PARCELABLE_FILE, file);
        intent.putExtra(EXTRA_STRING_SORT_ORDER, sortOrder);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate() intent: " + getIntent() + ", savedInstanceState: " + savedInstanceState);
        setContentView(R.layout.activity_gallery);

        MediaFireApp.getAnalyticsSender().sendScreen("Image Gallery");

        file = getIntent().getParcelableExtra(EXTRA_PARCELABLE_FILE);
        sortOrder = getIntent().getStringExtra(EXTRA_STRING_SORT_ORDER);
        // The adapter starts without a cursor and gets one in onLoadFinished.
        adapter = new GalleryStatePagerAdapter(getSupportFragmentManager(), null);

        if(savedInstanceState != null){
            // Falls back to -1 when no position was saved, which makes the first load search for
            // the opened file.
            position = savedInstanceState.getInt(EXTRA_INT_PAGER_POSITION, -1);
        }
        else{
            position = -1;
        }

        pager = (GalleryViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setPageMargin((int) getResources().getDimension(R.dimen.horizontal_page_margin));
        pager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
        // Asks parent views not to intercept this pager's touch events.
        pager.requestDisallowInterceptTouchEvent(true);
        pager.addOnPageChangeListener(this);

        imageLoader = new GlideMediaFireImageLoader(Glide.with(this),
                R.drawable.ic_file_image);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.verbose("onResume()");
        // Restarting loader 0 on every resume requeries the folder, so changes made while away
        // show up.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.verbose("onPause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.verbose("onDestroy()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logger.verbose("onSaveInstanceState()");
        outState.putInt(EXTRA_INT_PAGER_POSITION, pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    public GlideMediaFireImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        logger.verbose("onCreateLoader()");

        Uri uri = AccountContentContract.Files.CONTENT_URI;
        String selection;
        String[] selectionArgs;
        String parentFolderKey = file.getParentFolderKey();
        // A root-level file has no parent key. SQL "= ?" never matches NULL, so IS NULL is needed
        // here.
        if (parentFolderKey == null){
            selection = "parent_folder_key IS NULL AND content_type = ? AND file_type = ?";
            // Rows must be plain files of the image file type. The order comes from the caller's
            // sortOrder, or the provider default when it is null.
            selectionArgs = new String[]{"file", IconResource.FileType.IMAGE.getFileType()};
        }
        else{
            selection = "parent_folder_key = ? AND content_type = ? AND file_type = ?";
            selectionArgs = new String[]{parentFolderKey, "file", IconResource.FileType.IMAGE.getFileType()};
        }

        // a null projection returns all columns of each row
        return new CursorLoader(this, uri, null, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        logger.verbose("onLoadFinished()");
        // Skips the cursor if a load completes before the adapter and pager exist.
        if(adapter != null && pager != null) {
            adapter.swapCursor(data);
            // On the first load the opened file's row index becomes the start page. If the file is
            // not found, the adapter returns 0, so the gallery opens on the first image.
            if(position == -1) {
                position = adapter.getAccountFilePosition(file);
                pager.setCurrentItem(position);
            }
            else {
                // Later loads reopen on the stored page index, not on the opened file.
                pager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        logger.verbose("onLoaderReset()");
        if(adapter != null){
            // Drops the cursor so the adapter no longer reads a cursor the loader has released.
            adapter.swapCursor(null);
        }
    }

    // ViewPager.OnPageChangeListener

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only pages other than the one stored count as swipes, so the setCurrentItem made after
        // a load sends no event. The page swiped to is stored, and a reload reopens on it.
        if(position != this.position) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.IMAGE_CONSUMED_FROM_SWIPE);
        }
        this.position = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
