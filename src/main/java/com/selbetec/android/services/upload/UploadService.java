/*
 * Runs uploads in the background. Content observers on handler threads watch the web, file and
 * auto upload tables, ask this service whether to fetch rows and how many, and hand the rows back
 * to run on one of four bounded executors. Two flags gate that fetching, and checkNetworkInfo sets
 * them from the active network and the Wi-Fi-only preference. Each time a flag rises from false to
 * true, the matching observers scan again. onCreate must build the executors, listeners and
 * observers before its closing network check, and onDestroy marks unfinished rows -1 before
 * tearing everything down.
 */
package com.selbetec.android.services.upload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.provider.account.AnalyticsEvent;
import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.provider.account.Upload;
import com.selbetec.android.provider.account.UploadContract;
import com.selbetec.android.provider.account.WebUpload;
import com.selbetec.android.services.reporting.ErrorReportIntentService;
import com.selbetec.android.services.upload.content_observer.AutoUploadContentObserver;
import com.selbetec.android.services.upload.content_observer.FileUploadContentObserver;
import com.selbetec.android.services.upload.content_observer.UploadContentObserverInterface;
import com.selbetec.android.services.upload.content_observer.WebUploadContentObserver;
import com.selbetec.android.services.upload.runnables.AutoUploadRunnable;
import com.selbetec.android.services.upload.runnables.FileUploadRunnable;
import com.selbetec.android.services.upload.runnables.WebUploadRunnable;
import com.selbetec.android.services.upload.status_listener.UploadStatusListenerAuto;
import com.selbetec.android.services.upload.status_listener.UploadStatusListenerUser;
import com.selbetec.android.services.upload.status_listener.UploadStatusListenerWeb;
import com.selbetec.android.shared_preferences.AppSharedPreferences;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Observers call back into this class with their observer type: shouldFetchUploads and
 * howManyUploads decide a fetch, and onFoundUploads receives the rows.
 */
public class UploadService extends Service implements
        UploadContentObserverInterface {

    /**
     * Actions carried on start intents and matched in onStartCommand; an intent with none of them
     * is treated as a plain start.
     */
    private static final String ACTION_STOP_SERVICE = "com.selbetec.android.services.upload.extras.STOP_SERVICE";
    private static final String ACTION_UPDATE_AUTO_UPLOAD = "com.selbetec.android.services.upload.extras.UPDATE_AUTO_UPLOAD";
    private static final String ACTION_CHECK_NETWORK_INFO = "com.selbetec.android.services.upload.extras.CHECK_NETWORK_INFO";

    // BUNDLE EXTRAS
    private static final String EXTRA_BOOLEAN_AUTO_UPLOAD = "com.selbetec.android.services.upload.extras.AUTO_UPLOAD";

    public static final String AUTO_UPLOAD_PATH = "/Camera";

    /**
     * Capacities of the executors' work queues. shouldFetchUploads stops fetching once a queue
     * holds a quarter of its capacity, e.g. 5 of 20 for web, or 12 of 50 for video because 50 / 4
     * truncates to 12.
     */
    private static final int WEB_BLOCKING_QUEUE_SIZE = 20;
    private static final int FILE_BLOCKING_QUEUE_SIZE = 100;
    private static final int AUTO_IMAGE_BLOCKING_QUEUE_SIZE = 100;
    private static final int AUTO_VIDEO_BLOCKING_QUEUE_SIZE = 50;

    /**
     * web uploads, up to 2 threads
     */
    private DeDupExecutor webUploadExecutor;

    /**
     * file uploads, 3 threads
     */
    private DeDupExecutor fileUploadExecutor;

    /**
     * automatic image uploads, up to 4 threads
     */
    private DeDupExecutor autoImageUploadExecutor;

    /**
     * automatic video uploads, up to 2 threads
     */
    private DeDupExecutor autoVideoUploadExecutor;

    private WebUploadContentObserver webUploadContentObserver;
    private FileUploadContentObserver fileUploadContentObserver;
    private AutoUploadContentObserver autoImageUploadContentObserver;
    private AutoUploadContentObserver autoVideoUploadContentObserver;

    private HandlerThread webUploadHandlerThread;
    private HandlerThread fileUploadHandlerThread;
    private HandlerThread autoUploadHandlerThread;

    private UploadStatusListenerWeb webUploadStatusListener;
    private UploadStatusListenerUser userUploadStatusListener;
    private UploadStatusListenerAuto autoUploadStatusListener;

    /**
     * True while the active network is connected; gates fetching of web and file uploads.
     */
    private boolean uploadOnCurrentNetwork;
    /**
     * True while auto uploads may run: on connected Wi-Fi, or on any connected network when the
     * Wi-Fi-only preference is off.
     */
    private boolean autoUploadOnCurrentNetwork;

    /**
     * Registered in onCreate and unregistered at the start of onDestroy.
     */
    private BroadcastReceiver connectivityChangeReceiver;

    private final AppLogger logger = new AppLogger(TAG);
    private static final String TAG = UploadService.class.getSimpleName();

    /**
     * Set by the first plain start of this instance and not cleared in this class, so only that
     * start resets unfinished uploads to status 100; a restart with a null intent resets them
     * regardless.
     */
    private boolean processingRequest;

    public UploadService() {
        logger.verbose("Upload Service instance created");
    }

    /**
     * Batch sizes returned by howManyUploads. Each is at most the queue capacity minus the fetch
     * threshold, so a batch fetched just below the threshold still fits: 24 queued file uploads
     * plus 50 gives 74 of 100, and 11 queued videos plus 25 gives 36 of 50.
     */
    private static final int AVERAGE_QUEUE_WEB = 10;
    private static final int AVERAGE_QUEUE_FILE = 50;
    private static final int AVERAGE_QUEUE_AUTO_IMAGE = 50;
    private static final int AVERAGE_QUEUE_AUTO_VIDEO = 25;

    /**
     * Identifiers handed to each observer and passed back in the callbacks. The switch statements
     * match on them, so they must stay distinct; an unknown value fetches nothing.
     */
    private static final int OBSERVER_TYPE_WEB = 10;
    private static final int OBSERVER_TYPE_FILE = 20;
    private static final int OBSERVER_TYPE_AUTO_IMAGE = 30;
    private static final int OBSERVER_TYPE_AUTO_VIDEO = 35;

    // ///////////////////////////////////////////////////////////
    // Customized Service Initialization methods
    // ///////////////////////////////////////////////////////////

    public static void checkNetworkInfo(Context context) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(ACTION_CHECK_NETWORK_INFO);
        context.startService(intent);
    }

    /**
     * A start with no action falls into the default branch of onStartCommand, which re-checks the
     * network and, on this instance's first such start, resets unfinished uploads.
     */
    public static void startUploadService(Context context) {
        Intent intent = new Intent(context, UploadService.class);
        context.startService(intent);
    }

    /**
     * Stopping goes through startService rather than stopService, so a service that is not running
     * is first created and runs onCreate, then stops itself.
     */
    public static void stopUploadService(Context context) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(ACTION_STOP_SERVICE);
        context.startService(intent);

    }

    /**
     * The flag turns both auto observers' handling on or off, and a network re-check follows.
     */
    public static void updateAutoUpload(Context context, boolean isAutoUpload) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(ACTION_UPDATE_AUTO_UPLOAD);
        intent.putExtra(EXTRA_BOOLEAN_AUTO_UPLOAD, isAutoUpload);
        context.startService(intent);
    }

    // ///////////////////////////////////////////////////////////
    // Real Override methods
    // ///////////////////////////////////////////////////////////

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported: every bind attempt is reported as an error and null is
        // returned, so clients get no binder.
        logger.verbose("onBind() " + intent);
        ErrorReportIntentService
                .sendErrorReport(
                        this,
                        ErrorReportIntentService.ErrorClass.SERVICE,
                        ErrorReportIntentService.ErrorNumber.BIND_ATTEMPT,
                        "Bind attempt to UploadService",
                        intent.toString());
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug("onCreate()");

        // Connectivity changes re-evaluate the network flags for as long as the service lives.
        connectivityChangeReceiver = new ConnectivityChangeBroadcastReceiver();
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityChangeReceiver, filter);

        // Create ThreadPoolExecutor and blocking queue

        if (webUploadExecutor == null) {
            // Each executor takes a core thread count, a maximum thread count, a 10-second
            // keep-alive and a queue bounded by the sizes above.
            webUploadExecutor = new DeDupExecutor(
                    1,
                    2,
                    10,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(WEB_BLOCKING_QUEUE_SIZE));
        }

        if (fileUploadExecutor == null) {
            fileUploadExecutor = new DeDupExecutor(
                    3,
                    3,
                    10,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(FILE_BLOCKING_QUEUE_SIZE));
        }

        // Auto images and auto videos get separate executors and queues, so a backlog of one kind
        // does not occupy the other's slots.
        if (autoImageUploadExecutor == null) {
            autoImageUploadExecutor = new DeDupExecutor(
                    3,
                    4,
                    10,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(
                            AUTO_IMAGE_BLOCKING_QUEUE_SIZE));
        }

        if (autoVideoUploadExecutor == null) {
            autoVideoUploadExecutor = new DeDupExecutor(
                    1,
                    2,
                    10,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(
                            AUTO_VIDEO_BLOCKING_QUEUE_SIZE));
        }

        // Status Listener Initialization
        if (webUploadStatusListener == null) {
            // One status listener per upload kind; onFoundUploads gives the auto listener to both
            // auto executors.
            webUploadStatusListener = new UploadStatusListenerWeb(this);
        }

        if (userUploadStatusListener == null) {
            userUploadStatusListener = new UploadStatusListenerUser(this);
        }

        if (autoUploadStatusListener == null) {
            autoUploadStatusListener = new UploadStatusListenerAuto(this);
        }

        // Read once here to set the auto observers' initial handling state, defaulting to off;
        // later changes arrive through the UPDATE_AUTO_UPLOAD action.
        boolean isAutoUpload = AppSharedPreferences.getBoolean(
                "com.selbetec.android.keys.Preferences.AUTO_UPLOAD", false);

        // Start the threads to watch content providers for file upload changes
        webUploadHandlerThread = new HandlerThread(
                "WebUploadContentObserver");

        fileUploadHandlerThread = new HandlerThread(
                "FileUploadContentObserver");

        autoUploadHandlerThread = new HandlerThread(
                "AutoUploadContentObserver");

        // Threads must be started before getLooper is called, since HandlerThread.getLooper
        // returns null for a thread that is not alive and otherwise waits until its looper is
        // ready.
        webUploadHandlerThread.start();
        fileUploadHandlerThread.start();
        autoUploadHandlerThread.start();

        // Observer callbacks run on these handlers, so table changes are handled on background
        // threads, not the main thread; both auto observers share one thread and so run one after
        // another.
        Handler webUploadHandler = new Handler(
                webUploadHandlerThread.getLooper());

        Handler fileUploadHandler = new Handler(
                fileUploadHandlerThread.getLooper());

        Handler autoUploadHandler = new Handler(
                autoUploadHandlerThread.getLooper());

        webUploadContentObserver = new WebUploadContentObserver(
                webUploadHandler, OBSERVER_TYPE_WEB, getContentResolver(), this);

        fileUploadContentObserver = new FileUploadContentObserver(
                fileUploadHandler, OBSERVER_TYPE_FILE, getContentResolver(),
                this);

        // The image and video observers watch the same table and differ only in observer type and
        // the value getMediaType returns.
        autoImageUploadContentObserver = new AutoUploadContentObserver(
                autoUploadHandler, OBSERVER_TYPE_AUTO_IMAGE,
                getContentResolver(), this, isAutoUpload) {
            @Override
            protected int getMediaType() {
                return 0;
            }
        };

        autoVideoUploadContentObserver = new AutoUploadContentObserver(
                autoUploadHandler, OBSERVER_TYPE_AUTO_VIDEO,
                getContentResolver(), this, isAutoUpload) {
            @Override
            protected int getMediaType() {
                return 10;
            }
        };

        // With notifyForDescendants false, an observer receives only notifications sent for the
        // exact table URI, not those for individual row URIs.
        getContentResolver().registerContentObserver(
                UploadContract.WebUploads.CONTENT_URI, false,
                webUploadContentObserver);

        getContentResolver().registerContentObserver(
                UploadContract.FileUploads.CONTENT_URI, false,
                fileUploadContentObserver);

        getContentResolver().registerContentObserver(
                UploadContract.AutoUploads.CONTENT_URI, false,
                autoImageUploadContentObserver);

        // Both auto observers register on the AutoUploads URI, so each change there reaches both
        // of them.
        getContentResolver().registerContentObserver(
                UploadContract.AutoUploads.CONTENT_URI, false,
                autoVideoUploadContentObserver);

        // Must come after the observers are assigned, because a flag rising from false to true
        // calls checkForUploads on them. Both flags start false, so on a connected device the
        // first scans begin here.
        checkNetworkInfo();

    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy()");
        unregisterReceiver(connectivityChangeReceiver);

        // Rows whose status is not 200, 80 or 85 are marked -1 while the observers are still
        // registered; later start commands reset such rows to 100.
        updateUnfinishedUploads(-1);

        getContentResolver().unregisterContentObserver(webUploadContentObserver);
        getContentResolver().unregisterContentObserver(fileUploadContentObserver);
        getContentResolver().unregisterContentObserver(autoImageUploadContentObserver);
        getContentResolver().unregisterContentObserver(autoVideoUploadContentObserver);
        // quit drops messages still pending on each looper, so observer callbacks not yet handled
        // are discarded.
        webUploadHandlerThread.quit();
        fileUploadHandlerThread.quit();
        autoUploadHandlerThread.quit();

        webUploadExecutor.shutdownNow();
        fileUploadExecutor.shutdownNow();
        autoImageUploadExecutor.shutdownNow();
        autoVideoUploadExecutor.shutdownNow();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("onStartCommand() " + intent);

        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CHECK_NETWORK_INFO.equals(action)) {
                checkNetworkInfo();
            } else if (ACTION_UPDATE_AUTO_UPLOAD.equals(action)) {

                // A missing extra reads as false, which turns auto uploads off.
                boolean isAutoUpload = intent.getBooleanExtra(
                        EXTRA_BOOLEAN_AUTO_UPLOAD, false);

                // Both observers get the same flag. The network re-check that follows starts scans
                // only if a network flag moves from false to true.
                autoImageUploadContentObserver.setHandlingChanges(isAutoUpload);

                autoVideoUploadContentObserver.setHandlingChanges(isAutoUpload);

                checkNetworkInfo();

            } else if (ACTION_STOP_SERVICE.equals(action)) {
                // stopSelf stops the service even if other starts are pending, which leads to
                // onDestroy.
                stopSelf();
            } else {
                // A plain start re-checks the network every time, but resets unfinished rows only
                // once per instance.
                checkNetworkInfo();
                if (!processingRequest) {
                    processingRequest = true;
                    updateUnfinishedUploads(100);
                }
            }

        } else {
            // A null intent arrives when the system recreates the sticky service after killing it;
            // this branch resets unfinished rows to 100 without the processingRequest guard.
            checkNetworkInfo();
            updateUnfinishedUploads(100);
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand with a null intent if no start is pending.
        return START_STICKY;
    }

    // ///////////////////////////////////////////////////////////
    // Private Service Helper methods
    // ///////////////////////////////////////////////////////////

    private void updateUploadOnCurrentNetwork(boolean uploadOnCurrentNetwork) {
        // Edge-triggered: only a change from false to true starts scans of the file and web
        // observers, e.g. the sequence false, true, true triggers one pair of scans. The flag is
        // set before the scans, so shouldFetchUploads already sees it as true during them.
        if (uploadOnCurrentNetwork && !this.uploadOnCurrentNetwork) {
            this.uploadOnCurrentNetwork = true;
            fileUploadContentObserver.checkForUploads();
            webUploadContentObserver.checkForUploads();
        } else {
            this.uploadOnCurrentNetwork = uploadOnCurrentNetwork;
        }
    }

    private void updateAutoUploadOnCurrentNetwork(
            boolean autoUploadOnCurrentNetwork) {
        // Same edge rule for the auto image and auto video observers.
        if (autoUploadOnCurrentNetwork && !this.autoUploadOnCurrentNetwork) {
            this.autoUploadOnCurrentNetwork = true;
            autoImageUploadContentObserver.checkForUploads();
            autoVideoUploadContentObserver.checkForUploads();
        } else {
            this.autoUploadOnCurrentNetwork = autoUploadOnCurrentNetwork;
        }
    }

    private void checkNetworkInfo() {
        logger.verbose("checkNetworkInfo()");

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that is handled
        // like a disconnected network. Any connected network allows web and file uploads, while
        // auto uploads need Wi-Fi unless the Wi-Fi-only preference (default on) is off. E.g.
        // mobile data with the preference unset turns manual uploads on and auto uploads off.
        if (networkInfo != null && networkInfo.isConnected()) {
            updateUploadOnCurrentNetwork(true);
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                updateAutoUploadOnCurrentNetwork(true);
            } else {
                if (AppSharedPreferences
                        .getBoolean(
                                "com.selbetec.android.keys.Preferences.UPLOAD_VIA_WIFI_ONLY",
                                true)) {
                    updateAutoUploadOnCurrentNetwork(false);
                } else {
                    updateAutoUploadOnCurrentNetwork(true);
                }
            }
        } else {
            updateUploadOnCurrentNetwork(false);
            updateAutoUploadOnCurrentNetwork(false);
        }
    }

    /**
     * Sets upload_status to the given value on every row of the file, web and auto tables whose
     * status is none of 200, 80 and 85. onDestroy passes -1 and start commands pass 100.
     */
    private void updateUnfinishedUploads(int status) {
        logger.debug("updateUnfinishedUploads()");

        ContentValues contentValues = new ContentValues();
        contentValues.put("upload_status", status);

        String where = "upload_status"
                + " != ? AND "
                + "upload_status"
                + " != ? AND "
                + "upload_status"
                + " != ?";

        String[] selectionArgs = new String[] {
                String.valueOf(200),
                String.valueOf(80),
                String.valueOf(85)
        };

        // give every upload that is not in one of the excluded states the
        // given status
        getContentResolver().update(UploadContract.FileUploads.CONTENT_URI,
                contentValues, where, selectionArgs);

        getContentResolver().update(UploadContract.WebUploads.CONTENT_URI,
                contentValues, where, selectionArgs);

        getContentResolver().update(
                UploadContract.AutoUploads.CONTENT_URI, contentValues,
                where, selectionArgs);
    }

    /**
     * Allows a fetch only when the kind's network flag is set and its queue holds fewer than a
     * quarter of its capacity: under 5 for web, under 25 for file and auto image, under 12 for
     * auto video. Unknown types get false.
     */
    @Override
    public boolean shouldFetchUploads(int observerType) {
        boolean shouldFetch = false;

        switch (observerType) {
            case OBSERVER_TYPE_WEB:
                shouldFetch = uploadOnCurrentNetwork
                        && webUploadExecutor.getQueue().size() < (WEB_BLOCKING_QUEUE_SIZE / 4);
                break;
            case OBSERVER_TYPE_FILE:
                shouldFetch = uploadOnCurrentNetwork
                        && fileUploadExecutor.getQueue().size() < (FILE_BLOCKING_QUEUE_SIZE / 4);
                break;
            case OBSERVER_TYPE_AUTO_IMAGE:
                shouldFetch = autoUploadOnCurrentNetwork
                        && autoImageUploadExecutor.getQueue().size() < (AUTO_IMAGE_BLOCKING_QUEUE_SIZE / 4);
                break;
            case OBSERVER_TYPE_AUTO_VIDEO:
                shouldFetch = autoUploadOnCurrentNetwork
                        && autoVideoUploadExecutor.getQueue().size() < (AUTO_VIDEO_BLOCKING_QUEUE_SIZE / 4);
                break;
        }

        return shouldFetch;
    }

    @Override
    public int howManyUploads(int observerType) {
        int howMany = 0;

        switch (observerType) {
            case OBSERVER_TYPE_WEB:
                howMany = AVERAGE_QUEUE_WEB;
                break;
            case OBSERVER_TYPE_FILE:
                howMany = AVERAGE_QUEUE_FILE;
                break;
            case OBSERVER_TYPE_AUTO_IMAGE:
                howMany = AVERAGE_QUEUE_AUTO_IMAGE;
                break;
            case OBSERVER_TYPE_AUTO_VIDEO:
                howMany = AVERAGE_QUEUE_AUTO_VIDEO;
                break;
        }

        return howMany;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFoundUploads(int observerType, List<? extends Upload> uploads) {
        switch (observerType) {
            case OBSERVER_TYPE_WEB:
                for (Upload upload : uploads) {
                    webUploadExecutor.execute(new WebUploadRunnable(
                            MediaFireApp.getRESTClient(), (WebUpload) upload,
                            webUploadStatusListener));
                }
                break;
            case OBSERVER_TYPE_FILE:
                for (Upload upload : uploads) {
                    fileUploadExecutor.execute(new FileUploadRunnable<FileUpload>(MediaFireApp.getRESTClient(), (FileUpload) upload,
                            userUploadStatusListener));
                }
                break;
            case OBSERVER_TYPE_AUTO_IMAGE:
                for (Upload upload : uploads) {
                    autoImageUploadExecutor.execute(new AutoUploadRunnable(
                            MediaFireApp.getRESTClient(), (AutoUpload) upload,
                            autoUploadStatusListener));
                }
                break;
            case OBSERVER_TYPE_AUTO_VIDEO:
                for (Upload upload : uploads) {
                    autoVideoUploadExecutor.execute(new AutoUploadRunnable(
                            MediaFireApp.getRESTClient(), (AutoUpload) upload,
                            autoUploadStatusListener));
                }
                break;
        }
    }

    // ///////////////////////////////////////////////////////////
    // Private inner class
    // ///////////////////////////////////////////////////////////
    private class ConnectivityChangeBroadcastReceiver extends
            BroadcastReceiver {
        private final AppLogger logger = new AppLogger(TAG);

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.verbose("onReceive()");
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            reportAnalytics(connectivityManager);

            checkNetworkInfo();
        }

        private void reportAnalytics(ConnectivityManager connectivityManager) {
            // With no active network nothing is reported, and network types not listed fall
            // through to default without an event.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.ENVIRONMENT_NETWORK_DETECTED_WIFI);
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.ENVIRONMENT_NETWORK_DETECTED_MOBILE);
                        break;
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.ENVIRONMENT_NETWORK_DETECTED_BLUETOOTH);
                        break;
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.ENVIRONMENT_NETWORK_DETECTED_MOBILE_DUN);
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.ENVIRONMENT_NETWORK_DETECTED_ETHERNET);
                        break;
                    case ConnectivityManager.TYPE_VPN:
                        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.ENVIRONMENT_NETWORK_DETECTED_VPN);
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                        MediaFireApp.getAnalyticsSender().trackEvent(AnalyticsEvent.ENVIRONMENT_NETWORK_DETECTED_WIMAX);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
