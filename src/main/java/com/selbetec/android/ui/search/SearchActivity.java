package com.selbetec.android.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.data_models.SearchResultModel;
import com.selbetec.android.logging.AppLogger;

/**
 * Activity that displays quick search.
 */
public class SearchActivity extends AppCompatActivity implements SearchFragment.Listener {

    /**
     * Callers tell a folder pick from a file pick by the result intent's action. Both kinds carry
     * the picked result under the same extra key.
     */
    public static final String RESULT_ACTION_FOLDER_SELECTED = "com.selbetec.android.ui.search.actions.FOLDER_SELECTED";
    public static final String RESULT_ACTION_FILE_SELECTED = "com.selbetec.android.ui.search.actions.FILE_SELECTED";
    public static final String RESULT_EXTRA_PARCELABLE_SEARCH_RESULT = "com.selbetec.android.ui.search.extras.SEARCH_RESULT";

    private static final String TAG = SearchActivity.class.getSimpleName();

    private final AppLogger logger = new AppLogger(TAG);


    /**
     * Starts search and returns its result.
     * @param context FragmentActivity used to start activity
     * @param requestCode request code delivered back with the result
     */
    public static void startSearchActivityForResult(FragmentActivity context, int requestCode) {
        // The result comes back to the caller's onActivityResult with this request code. It is
        // RESULT_OK only when a file or folder was picked; otherwise the default canceled result
        // is delivered.
        context.startActivityForResult(getIntent(context),
                requestCode);
    }


    /**
     * Used to compose search activity intent.
     * @return intent used to start SearchActivity
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        MediaFireApp.getAnalyticsSender().sendScreen("Search");

        // On recreation the fragment manager restores the existing SearchFragment. Replacing it
        // again would throw away its restored state.
        if (savedInstanceState == null) {
            Fragment searchFragment = SearchFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content, searchFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts exactly like back, so no result is set and the caller sees a
            // canceled result.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.verbose("onDestroy()");
    }

    /**
     * Called whenever a folder icon from a search result in the list is clicked.
     * @param searchResult search result item represented by the icon clicked.
     */
    @Override
    public void onFolderClicked(SearchResultModel searchResult) {
        logger.verbose("onFolderClicked()");
        // This action marks a folder pick. Calling finish() right after setResult delivers the
        // result to the caller.
        Intent intent = new Intent(RESULT_ACTION_FOLDER_SELECTED);
        intent.putExtra(RESULT_EXTRA_PARCELABLE_SEARCH_RESULT, searchResult);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called whenever a file icon from a search result in the list is clicked.
     * @param searchResult search result item represented by the icon clicked.
     */
    @Override
    public void onFileClicked(SearchResultModel searchResult) {
        logger.verbose("onFileClicked()");
        // This action marks a file pick, with the same extra key as the folder case.
        Intent intent = new Intent(RESULT_ACTION_FILE_SELECTED);
        intent.putExtra(RESULT_EXTRA_PARCELABLE_SEARCH_RESULT, searchResult);
        setResult(RESULT_OK, intent);
        finish();
    }

}
