/*
 * Builds one REST client and one analytics sender and keeps them in static fields, with the
 * application context, for the getters to hand out. onCreate runs init on the Application. A
 * component that starts earlier can call getRESTClient(Context) to run the same init first, and
 * onCreate then runs init again, which replaces both objects. Each setting goes through
 * getSetting, where a non-empty System property overrides the string resource.
 */
package com.selbetec.android;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.selbetec.android.analytics.AnalyticsSender;
import com.selbetec.android.analytics.GoogleAnalyticsSender;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.sdk.DatabaseTokenStore;
import com.selbetec.android.sdk.MediaFireApiClient;
import com.selbetec.android.sdk.MediaFireCredentials;
import com.selbetec.android.sdk.MediaFireHttpRequester;
import com.selbetec.android.sdk.MediaFireParser;

/**
 * Holds the app-wide REST client and analytics sender, built in onCreate. The API base URL, app id
 * and API key are settings: a System property of each name below wins over its string resource.
 */
public class MediaFireApp extends Application {
    private static final String TAG = MediaFireApp.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String PROPERTY_API_BASE_URL = "com.selbetec.android.api_base_url";
    private static final String PROPERTY_API_APP_ID = "com.selbetec.android.api_app_id";
    private static final String PROPERTY_API_KEY = "com.selbetec.android.api_key";

    /**
     * Only init writes these, under the class lock. The getters without a context read them
     * without that lock and return null until init has run.
     */
    private static Context sContext;
    private static MediaFireApiClient sRestClient;
    private static AnalyticsSender sAnalyticsSender;

    @Override
    public void onCreate() {
        super.onCreate();
        logger.verbose("onCreate()");
        init(this);
    }

    private static synchronized void init(Context context) {
        // Stores the application context when there is one, so a short-lived component passed to
        // getRESTClient(Context) is never the stored context. It falls back to the given context
        // only if getApplicationContext returns null.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sRestClient = createRestClient(sContext);
        sAnalyticsSender = new GoogleAnalyticsSender(new Tracker(), sContext.getContentResolver());
    }

    private static MediaFireApiClient createRestClient(Context context) {
        String appId = getSetting(context, PROPERTY_API_APP_ID, R.string.api_app_id);
        String apiKey = getSetting(context, PROPERTY_API_KEY, R.string.api_key);
        // Both stores are built on the same context as the rest of the client, so they live as
        // long as that context.
        return (MediaFireApiClient) new MediaFireApiClient.Builder(appId, apiKey)
                .apiBaseUrl(getSetting(context, PROPERTY_API_BASE_URL, R.string.api_base_url))
                .httpRequester(new MediaFireHttpRequester())
                .parser(new MediaFireParser())
                .sessionStore(new DatabaseTokenStore(context))
                .credentialStore(new MediaFireCredentials(context))
                .build();
    }

    private static String getSetting(Context context, String property, int resId) {
        // Example: a property set to "" fails the isEmpty check, so the resource value is used.
        // Only a non-empty property wins.
        String value = System.getProperty(property);
        if (value != null && !value.isEmpty()) {
            return value;
        }
        // A null context gives null here. getApiBaseUrl and getApiAppId return that null when they
        // are called before init has stored a context.
        return context == null ? null : context.getString(resId);
    }

    public static Context getContext() {
        return sContext;
    }

    public static MediaFireApiClient getRESTClient() {
        return sRestClient;
    }

    /**
     * For callers that may run before the Application (a service in another start-up order): the
     * client is built from the given context when there is none yet.
     */
    public static MediaFireApiClient getRESTClient(Context context) {
        // Locks the same class monitor as the static synchronized init, so two early callers
        // cannot both see null and build two clients.
        synchronized (MediaFireApp.class) {
            if (sRestClient == null && context != null) {
                init(context);
            }
            return sRestClient;
        }
    }

    public static AnalyticsSender getAnalyticsSender() {
        return sAnalyticsSender;
    }

    /**
     * The storage service's address (scheme, host, port) the REST paths are appended to.
     */
    public static String getApiBaseUrl() {
        return getSetting(sContext, PROPERTY_API_BASE_URL, R.string.api_base_url);
    }

    /**
     * The application id the service issued, sent with the calls made before any login.
     */
    public static String getApiAppId() {
        return getSetting(sContext, PROPERTY_API_APP_ID, R.string.api_app_id);
    }
}
