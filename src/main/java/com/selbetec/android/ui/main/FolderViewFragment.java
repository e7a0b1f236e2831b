package com.selbetec.android.ui.main;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountContentContract;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.ui.app_rating.EnjoyingAppDialogFragment;
import com.selbetec.android.ui.image_loading.GlideMediaFireImageLoader;
import com.selbetec.android.ui.image_loading.ImageLoader;
import com.selbetec.android.utils.ExecutorUtil;

import java.util.Set;

/**
 * This Fragment will display a directory with its files and folders. Users can interact with the folders and files.
 * Clicks on folders and files are passed to the Listener. This Fragment also has multi-select options and performs
 * multi-select operations.
 */
public class FolderViewFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AccountContentRecyclerViewAdapter.OnContentClickedListener,
        AccountContentRecyclerViewAdapter.OnChoiceModeChangeListener,
        BackInterface,
        LoaderManager.LoaderCallbacks<Cursor>,
        AccountContentRecyclerViewAdapter.OnSelectedCountChangeListener, FolderContentTask.Listener {

    // The extra String key the current folder key
    private static final String EXTRA_STRING_FOLDER_KEY = "extra_string_folder_key";
    // The extra String key for the current folder name
    private static final String EXTRA_STRING_FOLDER_NAME = "extra_string_folder_name";

    private String TAG = FolderViewFragment.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    // The listener for interacting with the parent Activity for this Fragment
    private Listener fragmentListener;

    // The current key for the folder displayed in this Fragment
    private String folderKey;
    // The current name for the folder displayed in this Fragment
    private String folderName;
    // reference to choice mode so options can be modified as needed
    // used in onCreateOptionsMenu, so start out assuming not multiselect mode
    private AccountContentRecyclerViewAdapter.ChoiceMode choiceMode = AccountContentRecyclerViewAdapter.ChoiceMode.NONE;

    // The SwipeRefreshLayout for refreshing this Fragment
    private SwipeRefreshLayout swipeRefreshLayout;
    // A view displayed when there is no content to display
    private TextView textView;

    // The RecyclerView containing the folder items
    private RecyclerView recyclerView;
    // The Adapter to populate the RecyclerView
    private AccountContentRecyclerViewAdapter cursorRecyclerViewAdapter;
    // Text Views for displaying the number of items selected for multi select mode
    private TextView actionModeText;

    // The ImageLoader for displaying thumbnail images
    private GlideMediaFireImageLoader glideMediaFireImageLoader;
    /**
     * Makes the first-load network task run at most once per fragment instance. Later cursor
     * loads, such as one after every restartLoader in onResume, only swap the cursor.
     */
    private boolean loadedInitialContents = false;

    /**
     * Create a new instance of the FolderViewFragment.
     *
     * @param folderKey  The folder key to display
     * @param folderName The name of the folder
     * @return A new instance of FolderViewFragment
     */
    public static FolderViewFragment newInstance(String folderKey, String folderName) {
        FolderViewFragment fragment = new FolderViewFragment();
        Bundle bundle = new Bundle();

        bundle.putString(EXTRA_STRING_FOLDER_KEY, folderKey);
        bundle.putString(EXTRA_STRING_FOLDER_NAME, folderName);

        fragment.setArguments(bundle);
        // With retained instance, this object, its adapter, its image loader and the
        // loadedInitialContents flag survive configuration changes. Only the views are rebuilt in
        // onCreateView.
        fragment.setRetainInstance(true);
        fragment.setHasOptionsMenu(true);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.verbose("onCreateView()");
        // Key and name come only from the arguments set in newInstance. A null key means the root
        // folder throughout this class.
        folderKey = getArguments().getString(EXTRA_STRING_FOLDER_KEY);
        folderName = getArguments().getString(EXTRA_STRING_FOLDER_NAME);
        TAG = getClass().getSimpleName() + ": " + folderName + " (folder key: " + folderKey + ")";

        // Setup Views
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        textView = (TextView) view.findViewById(R.id.background_text);
        textView.setText(R.string.empty_folder_text);

        recyclerView = (RecyclerView) view.findViewById(R.id.folder_contents_list_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new Decorations.DividerItemDecoration(getContext(), R.drawable.divider_recycler_view));
        // getAdapter() returns the same adapter each time, so a rebuilt view reattaches the
        // existing adapter with its cursor and selection state.
        recyclerView.setAdapter(getAdapter());

        // Add swipe refresh behavior
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    private AccountContentRecyclerViewAdapter getAdapter() {
        if (cursorRecyclerViewAdapter == null) {
            // The adapter starts with no cursor. Rows appear only after onLoadFinished swaps one
            // in. The menu handlers also call getAdapter(), so it must not depend on the view
            // existing.
            cursorRecyclerViewAdapter = new AccountContentRecyclerViewAdapter(null, getImageLoader());
            cursorRecyclerViewAdapter.setOnContentClickedListener(this);
            cursorRecyclerViewAdapter.setOnChoiceModeChangeListener(this);
            cursorRecyclerViewAdapter.setOnSelectedCountChangeListener(this);
            cursorRecyclerViewAdapter.setAllowMultiSelect(true);
            cursorRecyclerViewAdapter.setAllowFileInteraction(true);
        }

        return cursorRecyclerViewAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.verbose("onCreate() savedInstanceState: " + savedInstanceState);
        if (savedInstanceState != null) {
            // A fragment restored by the system is not built through newInstance, so the
            // options-menu flag set there is set again here.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.verbose("onResume()");
        // Update fragmentListener with current folder name and folder key
        if(fragmentListener != null) {
            // The Activity's current folder and the title are refreshed on each resume. This
            // matters when returning to this fragment from another folder.
            fragmentListener.onCurrentFolderChanged(folderName, folderKey);
            setupActionBarTitle();
        }
        // The loader id comes from the folder key, and the root (null key) uses 0. restartLoader
        // drops any previous loader with that id, so the query runs fresh on every resume.
        getLoaderManager().restartLoader(folderKey == null ? 0 : folderKey.hashCode(), null, this);
        EnjoyingAppDialogFragment.newInstance(this).show(getFragmentManager(), null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logger.verbose("onSaveInstanceState() outState: " + outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.verbose("onPause()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only use the containing Activity as listener if it implements the callback interface
        if(getActivity() instanceof Listener) {
            fragmentListener = (Listener) getActivity();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    private ImageLoader<AccountFile, GlideMediaFireImageLoader.Listener> getImageLoader() {
        if (glideMediaFireImageLoader == null) {
            glideMediaFireImageLoader = new GlideMediaFireImageLoader(
                    Glide.with(this), R.drawable.ic_file_image
            );
        }

        return glideMediaFireImageLoader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from scratch for each choice mode. Without the clear, items from a
        // previous inflation would stay.
        menu.clear();
        boolean inSelectionMode = true;

        // Each selection kind has its own menu resource. Only NONE (and any unlisted mode) counts
        // as not selecting, which switches the action bar back to the normal title.
        switch (choiceMode) {
            case NONE:
                inflater.inflate(R.menu.folder_view_menu, menu);
                inSelectionMode = false;
                break;
            case FILE:
                inflater.inflate(R.menu.folder_view_file_menu, menu);
                break;
            case FILES:
                inflater.inflate(R.menu.folder_view_files_menu, menu);
                break;
            case FOLDER:
                inflater.inflate(R.menu.folder_view_folder_menu, menu);
                break;
            case FOLDERS:
                inflater.inflate(R.menu.folder_view_folders_menu, menu);
                break;
            case MULTIPLE:
                inflater.inflate(R.menu.folder_view_file_and_folder_menu, menu);
                break;
            default:
                inflater.inflate(R.menu.folder_view_menu, menu);
                inSelectionMode = false;
                break;
        }

        handleActionBarMode(inSelectionMode);

    }

    private void handleActionBarMode(boolean inSelectionMode) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            // The custom view is inflated once and reused. The cancel listener and the count text
            // reference are reattached on every call.
            if (actionBar.getCustomView() == null) {
                actionBar.setCustomView(R.layout.toolbar_action_mode);
            }
            View customActionBar = actionBar.getCustomView();

            View actionModeCancel = customActionBar.findViewById(R.id.action_mode_cancel);
            actionModeCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAdapter().turnOffMultiSelect();
                }
            });

            actionModeText = (TextView) actionBar.getCustomView().findViewById(R.id.action_mode_text);

            if (getAdapter() != null) {
                // Shows the total selection. For example, 2 files and 1 folder selected gives "3".
                int size = getAdapter().getSelectedFiles().size() + getAdapter().getSelectedFolders().size();
                actionModeText.setText(String.valueOf(size));
            }


            if(inSelectionMode) {
                actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.toolbar_color_multiselect));
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                // Up navigation is hidden while selecting. The else branch restores it through
                // setupActionBarTitle, which sets it according to the folder key.
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.theme_mf_color_primary));
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                setupActionBarTitle();
            }
        }
    }

    private void setupActionBarTitle() {
        if (getActivity() != null) {
            ActionBar actionBarSupport = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBarSupport != null) {

                // At the root the flame logo is shown with an empty title and no Up arrow. In a
                // subfolder the logo is removed and the folder name is the title.
                if (folderKey == null) {
                    actionBarSupport.setLogo(R.drawable.ic_mediafire_flame);
                    actionBarSupport.setDisplayHomeAsUpEnabled(false);
                    actionBarSupport.setTitle("");
                } else {
                    actionBarSupport.setLogo(null);
                    actionBarSupport.setDisplayHomeAsUpEnabled(true);
                    actionBarSupport.setTitle(folderName);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean eventHandled = true;

        // With no Activity listener, nothing is handled and false is returned, even for items that
        // would otherwise go to super.
        if (fragmentListener == null) {
            eventHandled = false;
        } else {
            switch (item.getItemId()) {
                case R.id.action_new_folder:
                    fragmentListener.onCreateFolderClicked(folderKey);
                    break;
                case R.id.action_download:
                    // The selected sets are read and handed on before multi-select is turned off.
                    download(getAdapter().getSelectedFiles());
                    //unselect all
                    getAdapter().turnOffMultiSelect();
                    break;
                case R.id.action_delete:
                    delete(getAdapter().getSelectedFiles(), getAdapter().getSelectedFolders());
                    //unselect all
                    getAdapter().turnOffMultiSelect();
                    break;
                case R.id.action_copy:
                    copy(getAdapter().getSelectedFiles(), getAdapter().getSelectedFolders());
                    //unselect all
                    getAdapter().turnOffMultiSelect();
                    break;
                case R.id.action_move:
                    move(getAdapter().getSelectedFiles(), getAdapter().getSelectedFolders());
                    //unselect all
                    getAdapter().turnOffMultiSelect();
                    break;
                case R.id.action_update_file:
                    renameFile(getAdapter().getSelectedFiles());
                    //unselect all
                    getAdapter().turnOffMultiSelect();
                    break;
                case R.id.action_update_folder:
                    renameFolder(getAdapter().getSelectedFolders());
                    //unselect all
                    getAdapter().turnOffMultiSelect();
                    break;
                case R.id.action_upload_file:
                    fragmentListener.onUploadClicked(folderKey);
                    break;
                case R.id.action_search:
                    fragmentListener.onSearchOptionClicked();
                    break;
                case R.id.action_share:
                    share(getAdapter().getSelectedFiles(), getAdapter().getSelectedFolders());
                    getAdapter().turnOffMultiSelect();
                    break;
                case R.id.action_settings:
                    fragmentListener.onSettingsClicked();
                    break;
                case R.id.action_upload_web:
                    fragmentListener.onWebUploadPressed(folderKey);
                    break;
                case R.id.action_file_transfers:
                    fragmentListener.onFileTransfersClicked();
                    break;
                case R.id.action_refresh:
                    onRefreshOptionPressed();
                    break;
                default:
                    // Call super on options
                    eventHandled = super.onOptionsItemSelected(item);
            }
        }
        return eventHandled;
    }

    private void share(Set<AccountFile> selectedFiles, Set<AccountFolder> selectedFolders) {
        // The argument order is folders first, then files, unlike the other operations.
        fragmentListener.onShareItems(selectedFolders, selectedFiles);
    }

    private void delete(Set<AccountFile> selectedFiles, Set<AccountFolder> selectedFolders) {
        fragmentListener.onDeleteItems(selectedFiles, selectedFolders);
    }

    private void renameFolder(Set<AccountFolder> selectedFolders) {
        fragmentListener.onRenameFolder(selectedFolders);
    }

    private void renameFile(Set<AccountFile> selectedFiles) {
        fragmentListener.onRenameFile(selectedFiles);
    }

    private void move(Set<AccountFile> selectedFiles, Set<AccountFolder> selectedFolders) {
        fragmentListener.onMoveItems(selectedFiles, selectedFolders);
    }

    private void copy(Set<AccountFile> selectedFiles, Set<AccountFolder> selectedFolders) {
        fragmentListener.onCopyItems(selectedFiles, selectedFolders);
    }

    private void download(Set<AccountFile> selectedFiles) {
        fragmentListener.onDownloadItems(selectedFiles);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        logger.verbose("onCreateLoader()");
        CursorLoader cursorLoader = null;
        Uri uri = AccountContentContract.CONTENT_URI;
        String[] projection = null;
        String selection;
        String[] selectionArgs;
        // The root listing matches rows whose parent key is null or the literal "myfiles". Any
        // other folder matches its own key exactly.
        if (folderKey == null) {
            // Query for folders with no parent_folder_key or = "myfiles"
            selection = "parent_folder_key IS NULL OR parent_folder_key = ?";
            selectionArgs = new String[]{"myfiles"};

        } else {
            // Show folders with parent_folder_key equal to folderKey
            selection = "parent_folder_key = ?";
            selectionArgs = new String[]{folderKey};
        }
        // Orders rows by content_type descending, then by name ignoring case. The same string is
        // passed to onFileClicked, so both must stay in step.
        String sortOrder = "content_type DESC, content_name COLLATE NOCASE ASC";

        cursorLoader = new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
        logger.verbose("creating loader: "+cursorLoader);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Assumes the loader always delivers a non-null cursor.
        logger.verbose("onLoadFinished() loader: "+loader+", folder key: "+folderKey+", result: "+data.getCount()+" items");
        getAdapter().swapCursor(data);
        if( ! loadedInitialContents) {
            loadedInitialContents = true;
            // With cached rows the list is shown at once and a sync task runs without a listener,
            // so it never drives the spinner or the empty/error text. With no cached rows a full
            // load runs with this as listener.
            if(data.getCount() > 0) {
                FolderContentTask.syncTask(getActivity().getContentResolver(), MediaFireApp.getRESTClient(), folderKey
                ).executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                FolderContentTask.getContentsTask(getActivity().getContentResolver(), MediaFireApp.getRESTClient(), folderKey, this).executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        logger.verbose("onLoaderReset() loader: "+loader);
        getAdapter().swapCursor(null);
    }

    @Override
    public void onRefresh() {
        logger.verbose("onRefresh()");
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.NAVIGATION_PULL_REFRESH);
        // Swipe refresh and the menu refresh start the same task and differ only in the analytics
        // event sent.
        FolderContentTask.refreshTask(
                getActivity().getContentResolver(),
                MediaFireApp.getRESTClient(),
                folderKey,
                this
        ).executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void onRefreshOptionPressed() {
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.NAVIGATION_MENU_REFRESH);
        FolderContentTask.refreshTask(
                getActivity().getContentResolver(),
                MediaFireApp.getRESTClient(),
                folderKey,
                this
        ).executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onClick(AccountFolder folder) {
        logger.verbose("onClick() folder: "+folder);
        if(fragmentListener != null) {
            fragmentListener.onFolderClicked(folder);
        }
    }

    @Override
    public void onClick(AccountFile file) {
        logger.verbose("onClick() file: "+file);
        if(fragmentListener != null) {
            fragmentListener.onFileClicked(file, "content_type DESC, content_name COLLATE NOCASE ASC");
        }
    }

    @Override
    public void onChoiceModeChanged(AccountContentRecyclerViewAdapter.ChoiceMode choiceMode) {
        logger.verbose("onChoiceModeChanged()");
        // The mode must be stored before invalidating, because the rebuilt menu reads choiceMode
        // in onCreateOptionsMenu.
        this.choiceMode = choiceMode;
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onSelectedCountChanged(int selectedFolderCount, int selectedFileCount) {
        logger.verbose("onSelectedCountChanged() folders: "+selectedFolderCount+", files: "+selectedFileCount);
        int size = selectedFileCount + selectedFolderCount;
        // The text view exists only after handleActionBarMode has run at least once.
        if(actionModeText != null) {
            actionModeText.setText(String.valueOf(size));
        }
    }

    @Override
    public void onFolderOperationTaskStarted(FolderContentTask task) {
        logger.verbose("onFolderOperationTaskStarted() "+task);
        // Only a LOAD task turns the indicator on. A swipe gesture already shows it for a refresh.
        switch(task.getTaskType()) {
            case FolderContentTask.TASK_TYPE_LOAD_NO_REFRESH:
                swipeRefreshLayout.setRefreshing(true);
                break;
        }
    }

    @Override
    public void onFolderOperationTaskReceivedData(FolderContentTask task) {
        logger.verbose("onFolderOperationTaskReceivedData() "+task);
        // The indicator stops as soon as data arrives, before the task finishes.
        switch(task.getTaskType()) {
            case FolderContentTask.TASK_TYPE_LOAD_NO_REFRESH:
            case FolderContentTask.TASK_TYPE_REFRESH:
                swipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onFolderOperationTaskFinished(FolderContentTask task) {
        logger.verbose("onFolderOperationTaskFinished() "+task);
        switch(task.getTaskType()) {
            case FolderContentTask.TASK_TYPE_LOAD_NO_REFRESH:
            case FolderContentTask.TASK_TYPE_REFRESH:
                folderLoadFinished(task);
                swipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    private void folderLoadFinished(FolderContentTask task) {
        // An exception takes precedence over an API error. Only when neither is set are the empty
        // and non-empty views chosen.
        if (task.hasException()) {
            // account load error
            folderLoadMediaFireException();
            swipeRefreshLayout.setRefreshing(false);
        } else if (task.hasApiError()) {
            // API error loading folder
            folderLoadApiError(task.getApiErrorNumber(), task.getApiErrorMessage());
            swipeRefreshLayout.setRefreshing(false);
        } else {
            if (task.isFolderEmpty()) {
                textView.setText(R.string.empty_folder_text);
                textView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                folderLoadUpdate(task);
                swipeRefreshLayout.setRefreshing(false);
            } else {
                // The empty text stays in the layout but hidden while the list is shown.
                textView.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                folderLoadUpdate(task);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void folderLoadUpdate(FolderContentTask task) {
        // set the name field to the folder name
        folderName = task.getFolderName();

        // Only the fragment shown reports its folder; one in the back stack reports it in onResume.
        if (fragmentListener != null && isAdded()) {
            fragmentListener.onCurrentFolderChanged(task.getFolderName(), task.getFolderKey());
        }
    }

    private void folderLoadApiError(int errorCode, String errorMessage) {
        // Show the load error text in place of the folder contents, if still attached
        if(getContext() != null) {
            textView.setText(R.string.folder_load_error_text);
            textView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void folderLoadMediaFireException() {
        if(getContext() != null) {
            textView.setText(R.string.folder_load_error_text);
            textView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        logger.verbose("onBackPressed");
        // in multi select mode, leave it and consume the event;
        // otherwise don't handle the event and let the caller do the work
        boolean eventHandled = false;
        // Any mode other than NONE means selection is active. Back then only clears the selection
        // and reports the event as consumed.
        switch(choiceMode) {
            case NONE:
                break;
            default:
                getAdapter().turnOffMultiSelect();
                eventHandled = true;
                break;
        }
        return eventHandled;
    }

    /**
     * An interface for handling events from the FolderViewFragment
     */
    public interface Listener {

        /**
         * Called when the user makes another folder the current folder. E.g. when a folder is clicked.
         *
         * @param folderName The name of the new folder
         * @param folderKey  The key of the new folder
         */
        void onCurrentFolderChanged(String folderName, String folderKey);

        /**
         * Called when a user clicks a folder.
         *
         * @param folder The selected folder
         */
        void onFolderClicked(AccountFolder folder);

        /**
         * Called when a user clicks a file.
         *
         * @param file               The selected file
         * @param sortOrderForFolder The sort order used for the folder contents
         */
        void onFileClicked(AccountFile file, String sortOrderForFolder);

        /**
         * Called when the user clicks the option to share folders and files
         *
         * @param foldersSelectedForSharing   The folders to share
         * @param filesSelectedForSharing     The files to share
         */
        void onShareItems(Set<AccountFolder> foldersSelectedForSharing, Set<AccountFile> filesSelectedForSharing);

        /**
         * Called when the user clicks the settings option
         */
        void onSettingsClicked();

        /**
         * Called when the user clicks the option to delete folders and/or files
         *
         * @param filesSelectedForDeletion   The files to delete
         * @param foldersSelectedForDeletion The folders to delete
         */
        void onDeleteItems(Set<AccountFile> filesSelectedForDeletion, Set<AccountFolder> foldersSelectedForDeletion);

        /**
         * Called when the user clicks the option to move folders and/or files
         *
         * @param filesSelectedForMove   The files to move
         * @param foldersSelectedForMove The folders to move
         */
        void onMoveItems(Set<AccountFile> filesSelectedForMove, Set<AccountFolder> foldersSelectedForMove);

        /**
         * Called when the user clicks the option to copy folders and/or files
         *
         * @param filesSelectedForCopy   The files to copy
         * @param foldersSelectedForCopy The folders to copy
         */
        void onCopyItems(Set<AccountFile> filesSelectedForCopy, Set<AccountFolder> foldersSelectedForCopy);

        /**
         * Called when the user clicks the option to download files
         *
         * @param filesSelectedForDownload The files to download
         */
        void onDownloadItems(Set<AccountFile> filesSelectedForDownload);

        /**
         * Called when the user clicks the option to rename folders
         *
         * @param foldersSelectedForRename The folders to rename
         */
        void onRenameFolder(Set<AccountFolder> foldersSelectedForRename);

        /**
         * Called when the user clicks the option to rename files
         *
         * @param filesSelectedForRename The files to rename
         */
        void onRenameFile(Set<AccountFile> filesSelectedForRename);

        /**
         * Called when the user clicks the upload option
         *
         * @param folderKey The folder that the files will be uploaded to
         */
        void onUploadClicked(String folderKey);

        /**
         * Called when the user clicks the web upload option
         *
         * @param folderKey The key of the folder to perform file uploads to
         */
        void onWebUploadPressed(String folderKey);

        /**
         * Called when the user clicks the option to search
         */
        void onSearchOptionClicked();

        /**
         * Called when a new folder is to be created
         *
         * @param folderKey The key of the folder to create another folder in
         */
        void onCreateFolderClicked(String folderKey);

        /**
         * Called when user clicks the option to see the File Transfers Page
         */
        void onFileTransfersClicked();
    }
}
