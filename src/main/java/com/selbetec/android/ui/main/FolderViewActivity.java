/*
 * Hosts one folder-listing fragment at a time in a single container and acts as the listener for
 * that fragment, for every dialog it opens and for the link lookup task. Moving into a folder
 * replaces the fragment and pushes a back stack entry named by the folder key, and back presses
 * are offered to the top fragment before the default handling. Confirmed dialog actions come back
 * here and start server tasks on a shared thread pool. Uploads and downloads check storage
 * permissions first; when a request is needed, the intent or file list is parked in a field and
 * replayed from onRequestPermissionsResult. The fragment reports the folder it shows through
 * onCurrentFolderChanged, and uploads are queued into that folder.
 */
package com.selbetec.android.ui.main;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.data_models.LinkModel;
import com.selbetec.android.api_responses.data_models.SearchResultModel;
import com.selbetec.android.api_responses.file.FileGetLinksResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountFolder;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.services.media_monitor.DeviceMediaStoreMonitorService;
import com.selbetec.android.services.reporting.ErrorReportIntentService;
import com.selbetec.android.services.upload.FileUploadHelper;
import com.selbetec.android.services.upload.InsertUriUploadTask;
import com.selbetec.android.services.upload.UploadService;
import com.selbetec.android.services.upload.WebUploadHelper;
import com.selbetec.android.shared_preferences.AppSharedPreferences;
import com.selbetec.android.ui.IconResource;
import com.selbetec.android.ui.gallery.GalleryActivity;
import com.selbetec.android.ui.search.SearchActivity;
import com.selbetec.android.ui.settings.SettingsActivity;
import com.selbetec.android.ui.upload_visualization.FileTransfersActivity;
import com.selbetec.android.utils.AppVersionUtil;
import com.selbetec.android.utils.CollectionUtil;
import com.selbetec.android.utils.ExecutorUtil;
import com.selbetec.android.utils.PermissionsUtil;
import com.selbetec.android.utils.ToastUtils;
import com.selbetec.sdk.MediaFireException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Every dialog and task callback interface listed here is implemented by this activity, so each
 * confirmation returns to the matching on...Confirmed method below.
 */
public class FolderViewActivity extends AppCompatActivity implements FolderViewFragment.Listener,
        CreateFolderDialog.OnCreateFolderListener, DeleteItemsDialog.OnDeleteItemsListener,
        DownloadFilesDialog.OnConfirmDownloadsListener, UpdateItemDialog.OnUpdateItemListener,
        RelocateItemsDialog.OnRelocateItemsListener, NonMediaInteractionDialog.OnNonMediaInteractionListener,
        FileGetLinksTask.Listener, WebUploadDialog.Listener {
    private static final String TAG = FolderViewActivity.class.getSimpleName();

    /**
     * Built from TAG, so every verbose line is labelled with this class's simple name.
     */
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Extra keys written by getIntent and read back in onCreate to pick the first folder shown.
     */
    private static final String EXTRA_STRING_FOLDER_KEY = "com.selbetec.android.ui.main.extras.FOLDER_KEY";
    private static final String EXTRA_STRING_FOLDER_NAME = "com.selbetec.android.ui.main.extras.FOLDER_NAME";

    /**
     * Serves as both the root fragment's tag and the tag of any fragment loaded without a back
     * stack entry. getCurrentFragment falls back to it when the back stack is empty.
     */
    private static final String BASE_FRAGMENT_TAG = "MediaFire";

    /**
     * Request codes that tell onActivityResult which started activity is returning. They only need
     * to differ from each other.
     */
    private static final int REQUEST_CODE_SETTINGS = 400;
    private static final int REQUEST_CODE_SEARCH = 300;
    private static final int REQUEST_CODE_CHOOSE_SINGLE_FILE = 200;
    private static final int REQUEST_CODE_CHOOSE_MULTIPLE_FILES = 100;

    // result code returned when the user logs out
    private static final int RESULT_CODE_LOG_OUT = 100;

    private Toolbar toolbar;

    /**
     * Set only by onCurrentFolderChanged and null until the fragment first reports. Both upload
     * handlers pass it as the destination folder.
     */
    private String currentFolderKey;
    private String currentFolderName;

    /**
     * Separate codes let onRequestPermissionsResult tell which parked action to replay, and
     * whether an upload intent goes to the single-file or multiple-file handler.
     */
    private static final int REQUEST_PERMISSION_DOWNLOAD_CODE = 44;
    private static final int REQUEST_PERMISSION_MULTIPLE_UPLOAD_CODE = 48;
    private static final int REQUEST_PERMISSION_SINGLE_UPLOAD_CODE = 49;
    private static final String DOWNLOAD_PERMISSION = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String UPLOAD_PERMISSION = android.Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Holds the files of a download that is waiting for the write permission result. It is cleared
     * once that result arrives, whatever the answer.
     */
    private ArrayList<AccountFile> pendingFilesForDownload;
    /**
     * One slot shared by the single-file and multiple-file upload paths, so only the latest intent
     * waiting for the read permission is kept.
     */
    private Intent pendingUploadIntent;

    /**
     * Because of the flags set in getIntent, the new instance replaces every activity in the
     * current task.
     */
    public static void startActivity(final Context context, final String folderKey, final String folderName) {
        context.startActivity(getIntent(context, folderKey, folderName));
    }

    public static void startActivityFromRootFolder(final Context context) {
        // A null key is what onCreate and loadFolderViewFragment treat as the root folder. It
        // sends onCreate down its first branch.
        String rootFolderKey = null; // Root folder key
        String rootFolderName = "MediaFire"; // Root folder name
        startActivity(context, rootFolderKey, rootFolderName);
    }

    public static Intent getIntent(final Context context, final String folderKey, final String folderName) {
        Intent intent = new Intent(context, FolderViewActivity.class);
        // NEW_TASK allows callers that are not activities, and CLEAR_TASK finishes what the task
        // already holds, so this activity becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_STRING_FOLDER_KEY, folderKey);
        intent.putExtra(EXTRA_STRING_FOLDER_NAME, folderName);
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only logs. The fragment and its back stack are restored by the framework, which is why
        // onCreate loads a fragment only when the saved state is null.
        logger.verbose("onSaveInstanceState()");

        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up the toolbar and starts the background services. On a fresh start it loads the folder
     * named in the intent, or the root folder when either extra is missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.verbose("onCreate()");

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is cleared so the toolbar does not show the activity label.
        toolbar.setTitle("");
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_menu_more));
        setSupportActionBar(toolbar);

        MediaFireApp.getAnalyticsSender().sendScreen("Files");
        // The upload service is started on every creation, recreations included, before any folder
        // is shown.
        UploadService.startUploadService(getApplicationContext());
        ErrorReportIntentService.firstRun(this);

        // The media monitor service runs only when the auto upload preference is on. It defaults
        // to off when the preference was never stored.
        if (AppSharedPreferences.getBoolean("com.selbetec.android.keys.Preferences.AUTO_UPLOAD", false)) {
            DeviceMediaStoreMonitorService.startService(this);
        }

        String folderName = getIntent().getStringExtra(EXTRA_STRING_FOLDER_NAME);
        String folderKey = getIntent().getStringExtra(EXTRA_STRING_FOLDER_KEY);
        // no saved state means this activity is starting fresh, not being recreated
        if (savedInstanceState == null) {
            // startActivityFromRootFolder passes a null key, so a root launch takes the first
            // branch.
            if (folderKey == null || folderName == null) {
                loadFolderViewFragment();
            } else {
                // Passing false leaves the back stack empty and tags the fragment with the base
                // tag, so getCurrentFragment still finds it and back leaves the activity.
                loadFolderViewFragment(folderKey, folderName, false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button is handled exactly like the system back button.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each block runs only when its own code arrives and something is parked for it, so a
        // result with nothing pending does nothing. On a grant, the replayed call checks the
        // permission again and now goes ahead with the work.
        if (requestCode == REQUEST_PERMISSION_DOWNLOAD_CODE && pendingFilesForDownload != null && !pendingFilesForDownload.isEmpty()) {
            if (PermissionsUtil.checkPermission(DOWNLOAD_PERMISSION, permissions, grantResults)) {
                onDownloadFilesConfirmed(pendingFilesForDownload);
            } else if (!PermissionsUtil.showSettingsDialogIfShould(this, DOWNLOAD_PERMISSION, R.string.permission_download_go_to_settings_to_enable, REQUEST_PERMISSION_DOWNLOAD_CODE)) {
                // only show the immediate Toast messages for permission are denied if the "Go to Settings" dialog is not showing up.
                ToastUtils.showShortToast(this, R.string.permission_download_denied);
            }

            // Cleared after both outcomes, so a later result for the same code cannot replay a
            // stale selection.
            pendingFilesForDownload = null;
        }

        // The pending intent is handed back to the handler that parked it: code 48 goes to the
        // multiple-file handler and code 49 to the single-file handler.
        if (requestCode == REQUEST_PERMISSION_MULTIPLE_UPLOAD_CODE && pendingUploadIntent != null) {
            if (PermissionsUtil.checkPermission(UPLOAD_PERMISSION, permissions, grantResults)) {
                handleRequestCodeChooseMultipleFiles(pendingUploadIntent);
            } else if (!PermissionsUtil.showSettingsDialogIfShould(this, UPLOAD_PERMISSION, R.string.permission_upload_go_to_settings_to_enable, REQUEST_PERMISSION_MULTIPLE_UPLOAD_CODE)) {
                // only show the immediate Toast messages for permission are denied if the "Go to Settings" dialog is not showing up.
                ToastUtils.showShortToast(this, R.string.permission_upload_denied);
            }

            pendingUploadIntent = null;
        }

        if (requestCode == REQUEST_PERMISSION_SINGLE_UPLOAD_CODE && pendingUploadIntent != null) {
            if (PermissionsUtil.checkPermission(UPLOAD_PERMISSION, permissions, grantResults)) {
                handleRequestCodeChooseSingleFile(pendingUploadIntent);
            } else if (!PermissionsUtil.showSettingsDialogIfShould(this, UPLOAD_PERMISSION, R.string.permission_upload_go_to_settings_to_enable, REQUEST_PERMISSION_SINGLE_UPLOAD_CODE)) {
                // only show the immediate Toast messages for permission are denied if the "Go to Settings" dialog is not showing up.
                ToastUtils.showShortToast(this, R.string.permission_upload_denied);
            }

            pendingUploadIntent = null;
        }
    }

    /**
     * Replaces whatever sits in the container with a root folder fragment. No back stack entry is
     * added, so a back press here falls through to the default handling.
     */
    private void loadFolderViewFragment() {
        // use the base MediaFire fragment tag ("MediaFire")
        String fragmentTag = BASE_FRAGMENT_TAG;

        // create a new Fragment for the root MediaFire folder
        String rootFolderKey = null; // Root folder key
        String rootFolderName = BASE_FRAGMENT_TAG; // Root folder name
        Fragment fragment = FolderViewFragment.newInstance(rootFolderKey, rootFolderName);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // place it in the fragment container
        transaction.replace(R.id.content, fragment, fragmentTag);

        transaction.show(fragment);

        // commit the transaction
        transaction.commit();
    }

    /**
     * When the fragment is added to the back stack, the folder key is used both as the fragment
     * tag and as the entry name. For example, opening a folder with key K pushes an entry named K,
     * and getCurrentFragment later finds the fragment through findFragmentByTag(K).
     */
    private void loadFolderViewFragment(String childFolderKey, String childFolderName, boolean shouldAddToBackStack) {
        // fragment tag should be the folder key
        String fragmentTag = shouldAddToBackStack ? childFolderKey : BASE_FRAGMENT_TAG;

        // create a new Fragment for the provided folder
        Fragment fragment = FolderViewFragment.newInstance(childFolderKey, childFolderName);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.content, fragment, fragmentTag);

        transaction.show(fragment);

        // add to the backstack if requested (for navigating into folders)
        if (shouldAddToBackStack) {
            transaction.addToBackStack(fragmentTag);
        }

        // commit the transaction
        transaction.commit();
    }

    /**
     * Finds the fragment in front: with an empty back stack it looks up the base tag, otherwise it
     * uses the name of the last entry as the tag. It returns null when that entry is null, when
     * its name is null or when no fragment has the tag.
     */
    private Fragment getCurrentFragment() {
        Fragment currentFragment = null;

        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        String fragmentTag = BASE_FRAGMENT_TAG;
        if (backStackEntryCount != 0) {
            FragmentManager.BackStackEntry lastBackStackEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
            if (lastBackStackEntry == null) {
                return currentFragment;
            }
            // A folder pushed with a null key gives an entry with a null name. That case skips the
            // lookup and returns null.
            fragmentTag = lastBackStackEntry.getName();
        }

        if (fragmentTag != null) {
            currentFragment = fragmentManager.findFragmentByTag(fragmentTag);
        }

        return currentFragment;
    }

    @Override
    public void onBackPressed() {
        logger.verbose("onBackPressed");
        // Only counts a move up when at least two entries are stacked. With one or no entry, the
        // back press returns to the root or leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.NAVIGATION_UP);
        }

        Fragment currentFragment = getCurrentFragment();
        // The fragment gets the back press first and returns true if it consumed it. Otherwise the
        // default handling pops the top back stack entry or, with none left, finishes the
        // activity.
        if (currentFragment == null || !(currentFragment instanceof BackInterface) || !((BackInterface) currentFragment).onBackPressed()) {
            logger.verbose("getCurrentFragment [super back]");
            super.onBackPressed();
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.verbose("onActivityResult()");

        // Results other than OK, CANCELED and the logout code are ignored.
        if (resultCode == RESULT_OK) {
            handlePositiveResultCode(requestCode, data);
        } else if (resultCode == RESULT_CANCELED) {
            handleNegativeResultCode(requestCode);
        } else if (resultCode == RESULT_CODE_LOG_OUT) {
            // A child activity signalled logout, so the same code is passed on to whoever started
            // this activity before it closes.
            handleLogoutResultCode();
        }
    }

    /**
     * Dispatches a successful result by request code; unknown codes are ignored.
     */
    private void handlePositiveResultCode(int requestCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_MULTIPLE_FILES:
                handleRequestCodeChooseMultipleFiles(data);
                // The toast is shown right after the handler returns, also when that handler only
                // parked the intent to wait for a permission.
                ToastUtils.showShortToast(getApplicationContext(), "Queuing selected items");
                break;
            case REQUEST_CODE_CHOOSE_SINGLE_FILE:
                handleRequestCodeChooseSingleFile(data);
                break;
            case REQUEST_CODE_SEARCH:
                handleRequestCodeSearch(data);
                break;
            case REQUEST_CODE_SETTINGS:
                handleRequestCodeSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Each cancelled request code gets its own toast, and both upload codes share one message.
     */
    private void handleNegativeResultCode(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_MULTIPLE_FILES:
                ToastUtils.showShortToast(getApplicationContext(), R.string.upload_from_gallery_cancelled);
                break;
            case REQUEST_CODE_CHOOSE_SINGLE_FILE:
                ToastUtils.showShortToast(getApplicationContext(), R.string.upload_from_gallery_cancelled);
                break;
            case REQUEST_CODE_SEARCH:
                ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_search_cancelled);
                break;
            case REQUEST_CODE_SETTINGS:
                ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_settings_not_changed);
                break;
            default:
                break;
        }
    }

    private void handleLogoutResultCode() {
        ToastUtils.showShortToast(getApplicationContext(), "Logging out");
        // The same logout result code is set so that the chain of activities started for result
        // unwinds as well.
        setResult(RESULT_CODE_LOG_OUT);
        finish();
    }

    private void handleRequestCodeSettings() {
        logger.verbose("handleRequestCodeSettings()");

        // Checks network info and handles network transitions appropriately
        UploadService.checkNetworkInfo(getApplicationContext());
    }

    private void handleRequestCodeSearch(Intent data) {
        logger.verbose("handleRequestCodeSearch()");

        // A result without an intent carries no action, so nothing can be opened.
        if (data == null) {
            return;
        }

        String action = data.getAction();

        // If a file is returned, act AS IF a media file is clicked on in the current
        // folder view
        if (SearchActivity.RESULT_ACTION_FILE_SELECTED.equals(action)) {
            // The search result is turned into an account file so it can go through the same
            // onFileClicked path as a file tapped in a folder.
            SearchResultModel model = data.getParcelableExtra(SearchActivity.RESULT_EXTRA_PARCELABLE_SEARCH_RESULT);
            final AccountFile file = AccountFile.createFromModel(model);

            // Bring up the correct folder: its rows are synced first, so the gallery pages through
            // its images
            new SyncFolderContentsTask(this, MediaFireApp.getRESTClient(), file.getParentFolderKey(), new SyncFolderContentsTask.Listener() {
                // Nothing is done when the sync starts; only its end matters here.
                @Override
                public void onSyncFolderStarted() {
                }

                @Override
                public void onSyncFolderFailed(MediaFireException ex) {
                    // the file opens all the same, over the rows already stored
                    onSyncFolderFinished(false);
                }

                // Runs whether or not the folder had contents, so the file always opens once the
                // sync ends.
                @Override
                public void onSyncFolderFinished(boolean hasContents) {
                    // The second argument is an SQL ordering of the parent folder's rows: by
                    // content_type descending, then by name, ignoring case. Only the image branch
                    // of onFileClicked uses it, passing it to the gallery.
                    onFileClicked(file, "content_type DESC, content_name COLLATE NOCASE ASC");
                }
            }).executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
        } else if (SearchActivity.RESULT_ACTION_FOLDER_SELECTED.equals(action)) {
            SearchResultModel model = data.getParcelableExtra(SearchActivity.RESULT_EXTRA_PARCELABLE_SEARCH_RESULT);
            String folderKey = model.getFolderKey();
            String folderName = model.getFolderName();

            // A folder found by search is pushed onto the back stack, so back returns to the
            // folder that was shown before.
            loadFolderViewFragment(folderKey, folderName, true);
        }
    }

    /**
     * Queues every picked URI for upload into currentFolderKey on a worker thread, then reports
     * how many were picked. It is also the replay target after the read permission is granted.
     */
    private void handleRequestCodeChooseMultipleFiles(Intent data) {
        // Start a worker task to add the file request to the database
        logger.verbose("handleRequestCodeChooseMultipleFiles()");

        // True means a permission request was started and this call must stop. The permission
        // result comes back through onRequestPermissionsResult with code 48.
        boolean needsPermission = PermissionsUtil.handlePermissionNeeded(this, UPLOAD_PERMISSION, REQUEST_PERMISSION_MULTIPLE_UPLOAD_CODE);
        if (needsPermission) {
            // we need to request permission, but if it comes back OK, we need to retry this upload.
            // save the pending upload intent so we don't lose it
            pendingUploadIntent = data;
            return;
        }

        FileUploadHelper fileUploadHelper = new FileUploadHelper(getApplicationContext(), 0);

        int numUris = 0;
        InsertUriUploadTask insertUriUploadTask = null;
        // Can also be a list of URIs
        if (data.getData() != null) {
            Uri uri = data.getData();
            numUris = 1;
            insertUriUploadTask = new InsertUriUploadTask(fileUploadHelper, uri, currentFolderKey, null);
        } else if (AppVersionUtil.isAtLeast16()) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                // The item count is only used for the toast below. Each item is read by the task
                // itself.
                numUris = clipData.getItemCount();
                insertUriUploadTask = new InsertUriUploadTask(fileUploadHelper, clipData, currentFolderKey, null);
            }
        }

        // With neither a URI nor ClipData, or on older API levels without a URI, nothing is queued
        // and the user is told the file could not be received.
        if (insertUriUploadTask == null) {
            ToastUtils.showShortToast(this, R.string.toast_message_share_cannot_receive_file);
            return;
        }

        // Sends analytics only for non-zero counts. For example, 3 added and 1 failed sends one
        // queued event with 3 and one failure event with 1.
        insertUriUploadTask.setListener(new InsertUriUploadTask.Listener() {
            @Override
            public void onTaskFinished(int numberAdded, int numberFailed) {
                if (numberAdded > 0) {
                    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_QUEUED_FILE, numberAdded);
                }

                if (numberFailed > 0) {
                    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_QUEUED_FAILURE_FILE, numberFailed);
                }
            }
        });

        insertUriUploadTask.showErrorNotifications(this);

        // Runs on the shared pool rather than the default serial executor, so it does not wait
        // behind other app tasks.
        insertUriUploadTask.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);

        // For example, a ClipData with 3 items shows "3 files selected for upload", and one URI
        // shows the singular text.
        if (numUris == 1) {
            String text = "1 file selected for upload";
            ToastUtils.showShortToast(getApplicationContext(), text);
        } else {
            String text = numUris + " files selected for upload";
            ToastUtils.showShortToast(getApplicationContext(), text);
        }
    }

    /**
     * Queues the single URI from getData into currentFolderKey. On a replay after the read
     * permission is granted, the result comes back through code 49.
     */
    private void handleRequestCodeChooseSingleFile(Intent data) {
        // Start a worker task to add the file request to the database

        logger.verbose("handleRequestCodeChooseSingleFile()");

        boolean needsPermission = PermissionsUtil.handlePermissionNeeded(this, UPLOAD_PERMISSION, REQUEST_PERMISSION_SINGLE_UPLOAD_CODE);
        if (needsPermission) {
            // save the pending upload intent so we don't lose it
            pendingUploadIntent = data;
            return;
        }

        // The confirmation toast is shown before the task is built, so it appears even if the
        // later queuing reports failures.
        String text = "1 file selected for upload";
        ToastUtils.showShortToast(getApplicationContext(), text);

        FileUploadHelper fileUploadHelper = new FileUploadHelper(this, 0);

        InsertUriUploadTask insertUriUploadTask = new InsertUriUploadTask(fileUploadHelper, data.getData(), currentFolderKey, null);
        insertUriUploadTask.setListener(new InsertUriUploadTask.Listener() {
            @Override
            public void onTaskFinished(int numberAdded, int numberFailed) {
                if (numberAdded > 0) {
                    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_QUEUED_FILE, numberAdded);
                }

                if (numberFailed > 0) {
                    MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.USER_UPLOAD_QUEUED_FAILURE_FILE, numberFailed);
                }
            }
        });

        insertUriUploadTask.showErrorNotifications(this);

        insertUriUploadTask.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    /**
     * The folderKey argument is not used here; uploads go to currentFolderKey. The picker asks for
     * openable local content of any type.
     */
    @Override
    public void onUploadClicked(String folderKey) {
        logger.verbose("onUploadClicked()");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // Multiple selection is requested only on API 18 and later. On older versions the extra is
        // absent and the single-file request code is used.
        if (AppVersionUtil.isAtLeast18()) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        intent.setType("*/*");
        MediaFireApp.getAnalyticsSender().sendScreen("Upload Gallery");

        // multiple selection is only offered when the extra could be set
        if (intent.getExtras() != null && intent.getExtras().containsKey(Intent.EXTRA_ALLOW_MULTIPLE)) {
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_MULTIPLE_FILES);
        } else {
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_SINGLE_FILE);
        }
    }

    @Override
    public void onSearchOptionClicked() {
        logger.verbose("onSearchOptionClicked()");
        SearchActivity.startSearchActivityForResult(this, REQUEST_CODE_SEARCH);
    }

    /**
     * Each folder opened pushes a back stack entry named by its key, so back walks up one level at
     * a time.
     */
    @Override
    public void onFolderClicked(AccountFolder folder) {
        logger.verbose("onFolderClicked() folder: " + folder);
        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.NAVIGATION_DOWN);
        loadFolderViewFragment(folder.getContentKey(), folder.getContentName(), true);
    }

    /**
     * Chooses what to do by comparing the file's type string with the icon resource types. Images
     * open the gallery, audio and video open the stream-or-download dialog, and anything else
     * opens the dialog whose choices come back as onDownloadFileConfirmed or onViewFileConfirmed.
     */
    @Override
    public void onFileClicked(AccountFile file, String folderViewSortOrderSelection) {
        logger.verbose("onFileClicked() file: " + file + ", sortOrder: " + folderViewSortOrderSelection);
        String fileType = file.getFileType();
        if (fileType.equals(IconResource.FileType.IMAGE.getFileType())) {
            // The sort order is passed along so the gallery orders the folder's images the way the
            // list is ordered.
            GalleryActivity.startGalleryActivity(this, file, folderViewSortOrderSelection);

            // Analytics
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.IMAGE_CONSUMED_FROM_MY_FILES);
        } else if (fileType.equals(IconResource.FileType.AUDIO.getFileType())) {

            // Analytics
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.AUDIO_CONSUMED_ATTEMPT);

            // Show dialog to download or stream
            StreamMediaDialog.showDialog(getSupportFragmentManager(), file);
        } else if (fileType.equals(IconResource.FileType.VIDEO.getFileType())) {

            // Analytics
            MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.VIDEO_CONSUMED_ATTEMPT);

            // Show dialog to download or stream
            StreamMediaDialog.showDialog(getSupportFragmentManager(), file);
        } else {
            // Show dialog with options for download and view
            NonMediaInteractionDialog.showDialog(getSupportFragmentManager(), file);
        }
    }

    @Override
    public void onSettingsClicked() {
        logger.verbose("onSettingsClicked()");
        SettingsActivity.startSettingsActivity(this, REQUEST_CODE_SETTINGS);
    }

    @Override
    public void onCreateFolderClicked(String parentFolderKey) {
        logger.verbose("onCreateFolderClicked()");
        CreateFolderDialog.showDialog(getSupportFragmentManager(), parentFolderKey);
    }

    /**
     * The sets are copied into ArrayLists because that is what the dialog takes. Confirmation
     * comes back through onDeleteItemsConfirmed.
     */
    @Override
    public void onDeleteItems(Set<AccountFile> selectedFiles, Set<AccountFolder> selectedFolders) {
        logger.verbose("onDeleteItems()");
        ArrayList<AccountFile> files = new ArrayList<>();
        files.addAll(selectedFiles);
        ArrayList<AccountFolder> folders = new ArrayList<>();
        folders.addAll(selectedFolders);

        DeleteItemsDialog.showDialog(getSupportFragmentManager(), files, folders);
    }

    @Override
    public void onRenameFolder(Set<AccountFolder> selectedFolders) {
        // this should be guaranteed to be only 1 folder
        logger.verbose("onRenameFolder()");
        // Anything other than exactly one folder, null included, shows an error toast instead of
        // the dialog.
        if (selectedFolders == null || selectedFolders.size() != 1) {
            ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_rename_error_nothing_passed);
            return;
        }

        ArrayList<AccountFolder> folders = new ArrayList<>();
        folders.addAll(selectedFolders);

        // The set has no index, so it is copied to a list to take its one element.
        AccountFolder folder = folders.get(0);
        UpdateItemDialog.showFolderUpdateDialog(getSupportFragmentManager(), folder);
    }

    @Override
    public void onRenameFile(Set<AccountFile> selectedFiles) {
        // this should be guaranteed to be only 1 file
        logger.verbose("onRenameFile()");

        // Same rule as for folders: exactly one file, otherwise an error toast.
        if (selectedFiles == null || selectedFiles.size() != 1) {
            ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_rename_error_nothing_passed);
            return;
        }

        ArrayList<AccountFile> files = new ArrayList<>();
        files.addAll(selectedFiles);

        AccountFile file = files.get(0);
        UpdateItemDialog.showFileUpdateDialog(getSupportFragmentManager(), file);
    }

    /**
     * Confirmation comes back through onMoveItemsConfirmed with the chosen destination key.
     */
    @Override
    public void onMoveItems(Set<AccountFile> selectedFiles, Set<AccountFolder> selectedFolders) {
        logger.verbose("onMoveItems()");
        ArrayList<AccountFile> files = new ArrayList<>();
        files.addAll(selectedFiles);
        ArrayList<AccountFolder> folders = new ArrayList<>();
        folders.addAll(selectedFolders);

        RelocateItemsDialog.showMoveDialog(getSupportFragmentManager(), files, folders);
    }

    /**
     * Confirmation comes back through onCopyItemsConfirmed with the chosen destination key.
     */
    @Override
    public void onCopyItems(Set<AccountFile> selectedFiles, Set<AccountFolder> selectedFolders) {
        logger.verbose("onCopyItems()");
        ArrayList<AccountFile> files = new ArrayList<>();
        files.addAll(selectedFiles);
        ArrayList<AccountFolder> folders = new ArrayList<>();
        folders.addAll(selectedFolders);

        RelocateItemsDialog.showCopyDialog(getSupportFragmentManager(), files, folders);
    }

    @Override
    public void onDownloadItems(Set<AccountFile> selectedFiles) {
        logger.verbose("onDownloadItems()");
        ArrayList<AccountFile> files = new ArrayList<>();
        files.addAll(selectedFiles);

        // An empty selection gets a toast instead of a dialog. Confirmation comes back through
        // onDownloadFilesConfirmed.
        if (!files.isEmpty()) {
            DownloadFilesDialog.showDialog(getSupportFragmentManager(), files);
        } else {
            ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_download_no_items_selected);
        }
    }

    /**
     * Makes the selected items public and offers a share link through the system chooser. When
     * both files and folders are selected, only the files are shared; folders are used only when
     * no file is selected.
     */
    @Override
    public void onShareItems(Set<AccountFolder> selectedFolders, Set<AccountFile> selectedFiles) {
        logger.verbose("onShareItems()");
        String baseShareLink = "https://www.selbetec.com/";

        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            // if you selected files
            List<AccountFile> fileList = new ArrayList<>();
            fileList.addAll(selectedFiles);

            // The privacy change runs in the background and is not awaited, so the chooser opens
            // while the update is still in flight.
            UpdateAccountContentPrivacy task = UpdateAccountContentPrivacy.createTaskForFiles(getApplicationContext(), MediaFireApp.getRESTClient(), fileList, "public");
            task.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);

            if (fileList.size() == 1) {
                // if you have selected 1 file
                // analytics
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.SHARE);

                AccountFile file = fileList.get(0);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String mimeType = file.getMimeType();
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MediaFire link: " + file.getContentName());
                // Any MIME type containing "image", for example image/png, gets the view path. All
                // other types get the download path, and the file's content key is appended after
                // it.
                if (mimeType.contains("image")) {
                    baseShareLink += "view/";
                } else {
                    baseShareLink += "download/";
                }
                sharingIntent.putExtra(Intent.EXTRA_TEXT, baseShareLink + file.getContentKey());
                startActivity(Intent.createChooser(sharingIntent, "Share link via..."));
            } else {
                // if you have selected multiple files
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.SHARE_MULTIPLE);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // For example, three files whose first name is a.txt give the subject "...a.txt
                // and 2 more". The link joins all of their quick keys with commas under the folder
                // path.
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MediaFire link: " + fileList.get(0).getContentName() + " and " + (fileList.size() - 1) + " more");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, baseShareLink + "folder/" + CollectionUtil.commaSeparatedQuickKeys(fileList));
                startActivity(Intent.createChooser(sharingIntent, "Share link via..."));
            }

        } else if (selectedFolders != null && !selectedFolders.isEmpty()) {
            // if you selected folders

            List<AccountFolder> folderList = new ArrayList<>();
            folderList.addAll(selectedFolders);

            UpdateAccountContentPrivacy task = UpdateAccountContentPrivacy.createTaskForFolders(getApplicationContext(), MediaFireApp.getRESTClient(), folderList, "public");
            task.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);

            if (folderList.size() == 1) {
                // if you have selected 1 folder
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.SHARE);

                AccountFolder folder = folderList.get(0);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MediaFire link: " + folder.getContentName());
                // A single folder's link carries its key and then its name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, baseShareLink + "folder/" + folder.getContentKey() + "/" + folder.getContentName());
                startActivity(Intent.createChooser(sharingIntent, "Share link via..."));
            } else {
                // if you have selected multiple folders
                MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.SHARE_MULTIPLE);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MediaFire link: " + "shared");
                // Several folders share one link of comma-joined folder keys ending in a fixed
                // segment.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, baseShareLink + "folder/" + CollectionUtil.commaSeparatedFolderKeys(folderList) + "/shared");
                startActivity(Intent.createChooser(sharingIntent, "Share link via..."));
            }
        }
    }

    @Override
    public void onWebUploadPressed(String folderKey) {
        // The URL entered in the dialog comes back through onWebUploadUrlConfirmed together with
        // this folder key.
        WebUploadDialog.showDialog(getSupportFragmentManager(), folderKey);
    }

    @Override
    public void onFileTransfersClicked() {
        FileTransfersActivity.startUploadVisualizationActivity(this);
    }

    /**
     * The fragment passes the name first and the key second. The key stored here is the
     * destination of every later upload.
     */
    @Override
    public void onCurrentFolderChanged(String folderName, String folderKey) {
        logger.verbose("onCurrentFolderChanged()");
        currentFolderName = folderName;
        currentFolderKey = folderKey;
    }

    @Override
    public void onCreateNewFolderConfirmed(String parentFolderKey, String folderName) {
        logger.verbose("onCreateNewFolderConfirmed() parent: " + parentFolderKey + ", name: " + folderName);
        // check validity of folder name
        if (TextUtils.isEmpty(folderName)) {
            ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_folder_name_empty);
            return;
        }

        // start the task
        CreateFolderTask task = new CreateFolderTask(this, MediaFireApp.getRESTClient(), parentFolderKey, folderName);
        // The task is given this activity as its context along with the server client.
        task.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDeleteItemsConfirmed(ArrayList<AccountFile> selectedFiles, ArrayList<AccountFolder> selectedFolders) {
        logger.verbose("onDeleteItemsConfirmed() " + selectedFiles + " and " + selectedFolders);
        DeleteItemsTask task = new DeleteItemsTask(this, MediaFireApp.getRESTClient(), selectedFiles, selectedFolders);
        task.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reached from the download dialog, from onDownloadFileConfirmed and as a replay from
     * onRequestPermissionsResult. It parks the list when the write permission still has to be
     * requested.
     */
    @Override
    public void onDownloadFilesConfirmed(ArrayList<AccountFile> selectedFiles) {
        logger.verbose("onDownloadFilesConfirmed() " + selectedFiles);
        boolean needsPermission = PermissionsUtil.handlePermissionNeeded(this, DOWNLOAD_PERMISSION, REQUEST_PERMISSION_DOWNLOAD_CODE);
        if (needsPermission) {
            // we need to request permission, but if it comes back OK, we need to retry this download operation.
            // save the selectedFiles so we don't lose them
            pendingFilesForDownload = selectedFiles;
            return;
        }

        DownloadFilesTask task = new DownloadFilesTask(this, MediaFireApp.getRESTClient(), selectedFiles);
        task.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onUpdateFileConfirmed(String quickKey, String name, String description, boolean shouldMakePrivate) {
        logger.verbose("onUpdateFileConfirmed() file: " + quickKey + ", name: " + name + ", description: " + description + ", make private: " + shouldMakePrivate);
        UpdateFileTask task = new UpdateFileTask(this, MediaFireApp.getRESTClient(), quickKey, name, description, shouldMakePrivate);
        task.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onUpdateFolderConfirmed(String folderKey, String name, String description, boolean shouldMakePrivate) {
        logger.verbose("onUpdateFolderConfirmed() folder: " + folderKey + ", name: " + name + ", description: " + description + ", make private: " + shouldMakePrivate);
        UpdateFolderTask task = new UpdateFolderTask(this, MediaFireApp.getRESTClient(), folderKey, name, description, shouldMakePrivate);
        task.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCopyItemsConfirmed(String destinationFolderKey, ArrayList<AccountFile> selectedFiles, ArrayList<AccountFolder> selectedFolders) {
        logger.verbose("onCopyItemsConfirmed() copy to " + destinationFolderKey + " " + selectedFiles + " and " + selectedFolders);
        // Copy and move share one task class; the factory method picks the operation.
        RelocateItemsTask copyTask = RelocateItemsTask.newCopyTask(this, MediaFireApp.getRESTClient(), destinationFolderKey, selectedFiles, selectedFolders);
        copyTask.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onMoveItemsConfirmed(String destinationFolderKey, ArrayList<AccountFile> selectedFiles, ArrayList<AccountFolder> selectedFolders) {
        logger.verbose("onMoveItemsConfirmed() move to " + destinationFolderKey + " " + selectedFiles + " and " + selectedFolders);
        RelocateItemsTask moveTask = RelocateItemsTask.newMoveTask(this, MediaFireApp.getRESTClient(), destinationFolderKey, selectedFiles, selectedFolders);
        moveTask.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDownloadFileConfirmed(AccountFile file) {
        logger.verbose("onDownloadFileConfirmed()");
        // Handle this as if downloads were confirmed, the file specified
        ArrayList<AccountFile> files = new ArrayList<>();
        files.add(file);

        onDownloadFilesConfirmed(files);
    }

    @Override
    public void onViewFileConfirmed(AccountFile file) {
        logger.verbose("onViewFileConfirmed()");
        // start a task to get the download link
        FileGetLinksTask getLinksTask = new FileGetLinksTask(MediaFireApp.getRESTClient(), file, this, FileGetLinksTask.LinkType.DIRECT_DOWNLOAD);

        getLinksTask.executeOnExecutor(ExecutorUtil.THREAD_POOL_EXECUTOR);
        // The toast appears as soon as the task is queued, before any link is known.
        ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_preparing_view_link);
    }

    @Override
    public void onFileGetLinksTaskStarted() {
        logger.verbose("onViewFileConfirmed()");
    }

    @Override
    public void onFileGetLinksTaskFinished(FileGetLinksResponse data) {
        logger.verbose("onFileGetLinksTaskFinished()");
        /* Get download link */
        LinkModel[] links = data.getLinks();
        // Every link with a non-empty direct download URL launches its own ACTION_VIEW intent. For
        // example, two links where one URL is empty start a single viewer.
        for (LinkModel link : links) {
            String downloadLink = link.getDirectDownloadLink();
            if (!TextUtils.isEmpty(downloadLink)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downloadLink));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onFileGetLinksSDKException(MediaFireException exception) {
        logger.verbose("onFileGetLinksSDKException()");
        ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_preparing_view_link_sdk_exception);
    }

    @Override
    public void onFileGetLinksFailed() {
        logger.verbose("onFileGetLinksFailed()");
        ToastUtils.showShortToast(getApplicationContext(), R.string.toast_message_preparing_view_link_failed);
    }

    @Override
    public void onFileGetLinksApiError(String apiResult, int apiResultError) {
        logger.verbose("onFileGetLinksApiError()");
        // The numeric API error code is formatted into the toast text as a string.
        String message = getString(R.string.toast_message_preparing_view_link_api_error, String.valueOf(apiResultError));
        ToastUtils.showShortToast(getApplicationContext(), message);
    }

    @Override
    public void onWebUploadUrlConfirmed(String url, String folderKey) {
        logger.verbose("onWebUploadUrlConfirmed() - url: " + url + ", folderkey: " + folderKey);
        // The helper is built on the application context, so the upload does not hold on to this
        // activity.
        new WebUploadHelper(getApplicationContext()).createStringURLUpload(folderKey, url);
    }
}
