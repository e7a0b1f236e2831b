/*
 * Keeps one ServiceController per service class in the running map, which deliver() fills and
 * empties from the start and stop requests the shadow application recorded. get() reads that map,
 * and stopAll() empties it. A service exists only after deliver() has run following a startService
 * call, so tests call deliver() after each step that may start one. stopAll() also waits for
 * upload work, so it belongs in teardown.
 */
package com.selbetec.android.ui.settings;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import com.selbetec.android.services.upload.UploadService;
import com.selbetec.android.services.upload.Uploads;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part for the services the app starts: Robolectric only records
 * startService/stopService, so deliver() creates each service once and hands it every start request,
 * and destroys it on a stop request or when it stopped itself. IntentServices do their work on
 * their own thread, as on a device.
 */
public final class StartedServices {
    /**
     * Keyed by the fully qualified class name from the intent's component, so a second start of
     * the same service reuses its instance instead of creating another.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Counts every delivered start across all services and is never reset, so each startCommand
     * gets a new, increasing start id.
     */
    private int startId;

    public void deliver() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // All recorded starts are drained before any stop. If a start and a stop are recorded in
        // the same pass, the start runs first whatever their real order was.
        while ((intent = app.getNextStartedService()) != null) {
            // Assumes explicit intents: an intent with no component gives getComponent() null
            // here.
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                // create() runs onCreate once, with the first intent, before any start command
                // reaches the service.
                controller = Robolectric.buildService(serviceClass(name), intent).create();
                running.put(name, controller);
            }
            // The pre-increment makes the first start id 1, then 2, 3 and so on.
            controller.withIntent(intent).startCommand(0, ++startId);
            Service service = controller.get();
            // An IntentService calls stopSelf from its worker thread after the work, so checking
            // right after startCommand would be too early. It stays in running until a stop
            // request or stopAll().
            if (!(service instanceof IntentService) && shadowOf(service).isStoppedBySelf()) {
                running.remove(name).destroy();
            }
        }
        while ((intent = app.getNextStoppedService()) != null) {
            // A stop for a service never started here, or already destroyed because it stopped
            // itself, finds no controller and is ignored.
            ServiceController<? extends Service> controller = running.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    /** The running instance of a service, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running.get(serviceClass.getName());
        // The unchecked cast holds because the key is the class's own name, so the stored
        // controller was built for that class.
        return controller == null ? null : (T) controller.get();
    }

    /** Destroys the running services, then waits until the work they and the app started has finished. */
    public void stopAll() {
        // Taken before the loop because clear() below would make get() return null. awaitIdle then
        // receives whatever instance was running, possibly null.
        UploadService uploadService = get(UploadService.class);
        for (ServiceController<? extends Service> controller : running.values()) {
            controller.destroy();
        }
        running.clear();
        Uploads.awaitIdle(uploadService);
    }

    @SuppressWarnings("unchecked")
    private static Class<Service> serviceClass(String name) {
        try {
            return (Class<Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A started component class that cannot be loaded is a test setup error, so it fails
            // the test outright.
            throw new AssertionError(e);
        }
    }
}
