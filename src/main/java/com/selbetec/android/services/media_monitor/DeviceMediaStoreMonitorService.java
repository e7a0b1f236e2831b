/*
 * The two static helpers start and stop the service with an explicit intent. onCreate registers
 * the observers once per service instance, each onStartCommand asks every observer for a pass, and
 * onDestroy unregisters them, so the observers live exactly as long as the service. The shared
 * Handler is made on the thread running onCreate, so observer callbacks are posted to that
 * thread's looper.
 */
package com.selbetec.android.services.media_monitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.selbetec.android.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the device media store while running: one DeviceMediaStoreContentObserver per
 * MediaStoreType is registered on that type's external uri, and every start triggers a pass of
 * each observer so media added while the service was stopped is found too.
 */
public class DeviceMediaStoreMonitorService extends Service {
    private static final String TAG = DeviceMediaStoreMonitorService.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private final List<DeviceMediaStoreContentObserver> observers = new ArrayList<>();

    public static void startService(Context context) {
        context.startService(new Intent(context, DeviceMediaStoreMonitorService.class));
    }

    public static void stopMediaMonitorService(Context context) {
        context.stopService(new Intent(context, DeviceMediaStoreMonitorService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.verbose("onCreate()");
        Handler handler = new Handler();
        for (MediaStoreType type : MediaStoreType.values()) {
            DeviceMediaStoreContentObserver observer = new DeviceMediaStoreContentObserver(this, type, handler);
            // Passing true also reports changes to uris below the collection uri, such as the uri
            // of a single item.
            getContentResolver().registerContentObserver(type.getExternalUri(), true, observer);
            observers.add(observer);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.verbose("onStartCommand()");
        // The observers coalesce, so a start during a running pass only queues one more.
        for (DeviceMediaStoreContentObserver observer : observers) {
            // Calls the observer directly, so a start runs a pass without any media store change.
            observer.onChange(false);
        }
        // The system restarts the service after killing it, possibly with a null intent; the
        // intent is never read here, and the restart runs another pass.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy()");
        for (DeviceMediaStoreContentObserver observer : observers) {
            getContentResolver().unregisterContentObserver(observer);
        }
        // Drops the references to the observers that were just unregistered.
        observers.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
