/*
 * Runs a server-side search over the account's files and folders and lists the matches. The search
 * action or Enter in the query box starts a SearchTask on the shared pool and cancels any earlier
 * one. The task's result comes back on the main thread, where the progress bar is hidden and then
 * either the list gets a new SearchArrayListAdapter or an error message is shown. Clicking a row
 * passes the result to the host's Listener, split by type. Every adapter shares the image loader,
 * which is built once.
 */
package com.selbetec.android.ui.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.data_models.SearchResultModel;
import com.selbetec.android.api_responses.folder.FolderSearchResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.ui.image_loading.GlideMediaFireImageLoader;
import com.selbetec.android.ui.image_loading.ImageLoader;
import com.selbetec.android.ui.image_loading.ImageSize;
import com.selbetec.android.utils.ExecutorUtil;
import com.selbetec.sdk.MFApiRequest;
import com.selbetec.sdk.MediaFireException;

import java.util.HashMap;
import java.util.Map;

/**
 * A query box and the account's files and folders matching it. A picked result goes to the
 * activity's Listener.
 */
public class SearchFragment extends Fragment implements TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener {

    /**
     * Implemented by the host activity; when the fragment is attached to anything else, searches
     * still run but clicks are ignored.
     */
    public interface Listener {
        void onFolderClicked(SearchResultModel searchResult);

        void onFileClicked(SearchResultModel searchResult);
    }

    private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Endpoint path and query parameter name for the session request in SearchTask.
     */
    private static final String PATH_SEARCH = "/folder/search.php";
    private static final String PARAM_SEARCH_TEXT = "search_text";

    private final AppLogger logger = new AppLogger(TAG);

    private Listener listener;
    private EditText queryEditText;
    private ListView resultsListView;
    private TextView messageTextView;
    private View progressBar;

    /**
     * The most recent task started; it is kept so that a new query or onDestroy can cancel it.
     */
    private SearchTask searchTask;
    /**
     * Built lazily by getImageLoader and reused by each new adapter.
     */
    private ImageLoader<SearchResultModel, GlideMediaFireImageLoader.Listener> imageLoader;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        queryEditText = (EditText) view.findViewById(R.id.search_query_edit_text);
        resultsListView = (ListView) view.findViewById(R.id.search_results_list_view);
        messageTextView = (TextView) view.findViewById(R.id.search_message_text_view);
        progressBar = view.findViewById(R.id.search_progress_bar);

        queryEditText.setOnEditorActionListener(this);
        resultsListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task is an inner class that touches this fragment's views in onPostExecute, so it is
        // cancelled when the fragment goes away.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter arrives as a key event rather than an IME action; only its down event
        // counts, so one press starts one search.
        boolean enterPressed = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId != EditorInfo.IME_ACTION_SEARCH && !enterPressed) {
            return false;
        }
        String text = v.getText().toString().trim();
        // Blank text starts no search, but true is still returned, so the key or action is
        // consumed.
        if (!text.isEmpty()) {
            search(text);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResultModel result = (SearchResultModel) parent.getItemAtPosition(position);
        logger.verbose("onItemClick() type: " + result.getType());
        if (listener == null) {
            return;
        }
        // Any type other than exactly "file", null included, is handled as a folder.
        if ("file".equals(result.getType())) {
            listener.onFileClicked(result);
        } else {
            listener.onFolderClicked(result);
        }
    }

    private void search(String text) {
        logger.verbose("search() text: " + text);
        // Only the latest query's answer is shown.
        if (searchTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the older
            // response never reaches showResults or showError.
            searchTask.cancel(true);
        }
        // Hides the earlier no-results or error text while the new search runs; the old list stays
        // until a new adapter replaces it.
        messageTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        searchTask = new SearchTask(text);
        searchTask.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the adapter on every search instead of updating it. With an empty array, the query
     * fills the no-results string: a search for cats shows that string formatted with "cats".
     */
    private void showResults(String text, SearchResultModel[] found) {
        progressBar.setVisibility(View.GONE);
        resultsListView.setAdapter(new SearchArrayListAdapter(getActivity(), found, getImageLoader()));
        if (found.length == 0) {
            messageTextView.setText(getString(R.string.search_no_results, text));
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            messageTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the current adapter as it is and only shows the failure text.
     */
    private void showError() {
        progressBar.setVisibility(View.GONE);
        messageTextView.setText(R.string.search_failed);
        messageTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Image results get their thumbnails the way the folder list does, through the file they name.
     */
    private ImageLoader<SearchResultModel, GlideMediaFireImageLoader.Listener> getImageLoader() {
        // Returns the cached instance, so only one Glide-backed loader exists per fragment.
        if (imageLoader != null) {
            return imageLoader;
        }
        // Glide.with(this) ties the loads to this fragment's lifecycle.
        final GlideMediaFireImageLoader fileImageLoader = new GlideMediaFireImageLoader(Glide.with(this), R.drawable.ic_file_image);
        imageLoader = new ImageLoader<SearchResultModel, GlideMediaFireImageLoader.Listener>() {
            @Override
            public void loadImage(SearchResultModel data, ImageView imageView, ImageSize imageSize, GlideMediaFireImageLoader.Listener listener) {
                // Each call turns the search result into an AccountFile, so the existing file
                // loader can build the request.
                fileImageLoader.loadImage(AccountFile.createFromModel(data), imageView, imageSize, listener);
            }

            @Override
            public void loadImageThumbnail(SearchResultModel data, ImageView imageView, ImageSize imageSize, GlideMediaFireImageLoader.Listener listener) {
                fileImageLoader.loadImageThumbnail(AccountFile.createFromModel(data), imageView, imageSize, listener);
            }
        };
        return imageLoader;
    }

    /**
     * A non-static inner class: it holds the fragment and calls its view methods after the
     * request.
     */
    private class SearchTask extends AsyncTask<Void, Void, FolderSearchResponse> {
        private final String text;

        SearchTask(String text) {
            this.text = text;
        }

        @Override
        protected FolderSearchResponse doInBackground(Void... params) {
            Map<String, Object> queryParams = new HashMap<>();
            queryParams.put(PARAM_SEARCH_TEXT, text);
            try {
                // sessionRequest uses the logged-in session. A MediaFireException is logged and
                // becomes null, which onPostExecute treats as an error.
                return MediaFireApp.getRESTClient().sessionRequest(
                        new MFApiRequest(PATH_SEARCH, queryParams, null, null), FolderSearchResponse.class);
            } catch (MediaFireException e) {
                logger.error("search failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(FolderSearchResponse response) {
            // Null means the request threw; hasError means the server answered with an error.
            if (response == null || response.hasError()) {
                logger.warning("search error: " + (response == null ? "exception" : response.getMessage()));
                showError();
            } else {
                SearchResultModel[] found = response.getResults();
                // A response without a results array is shown as zero results, which gives the
                // no-results message.
                showResults(text, found == null ? new SearchResultModel[0] : found);
            }
        }
    }
}
