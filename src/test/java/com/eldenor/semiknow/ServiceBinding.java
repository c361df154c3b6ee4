/*
 * Keeps one controller per service class in static maps shared by binds and starts. bind creates
 * the service through running, caches the binder from its onBind, records the connection and then
 * posts the binder to the main looper. unbindService destroys the service once its last connection
 * is gone, unless it was also started. The maps are static, so they outlive a single test until
 * stopAll clears all four of them, as AppDriver's constructor and close do.
 */
package com.eldenor.semiknow;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Binds services the way Android does (registered in robolectric.properties): bindService with
 * BIND_AUTO_CREATE creates the app's service, and the connection gets the service's own binder
 * from onBind; started and bound services are one instance. Robolectric alone hands a null binder.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServiceBinding extends ShadowContextImpl {

    /** The app's running services, by class: shared with AppDriver's startService. */
    static final Map<Class<?>, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    /**
     * Holds one binder per service class, taken from the first onBind. Later binds reuse it, so
     * onBind runs only once until the service is destroyed.
     */
    private static final Map<Class<?>, IBinder> BINDERS = new HashMap<>();
    /**
     * Maps each live connection to the service class it is bound to. Binding the same connection
     * again points it at the latest class.
     */
    private static final Map<ServiceConnection, Class<?>> CONNECTIONS = new HashMap<>();
    /**
     * Lists the classes started through AppDriver's startService. A started service keeps running
     * after its last unbind.
     */
    static final List<Class<?>> STARTED = new ArrayList<>();

    @Implementation
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        return bind(service, connection);
    }

    @Implementation
    protected boolean bindService(Intent service, int flags, Executor executor, ServiceConnection connection) {
        return bind(service, connection);
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
        // An unknown connection gives null here and nothing happens. Otherwise the service ends
        // only if no other connection uses its class and it was never started.
        Class<?> type = CONNECTIONS.remove(connection);
        if (type != null && !CONNECTIONS.containsValue(type) && !STARTED.contains(type)) {
            ServiceController<? extends Service> controller = RUNNING.remove(type);
            BINDERS.remove(type);
            if (controller != null) {
                controller.unbind().destroy();
            }
        }
    }

    private static boolean bind(Intent intent, ServiceConnection connection) {
        ComponentName component = intent.getComponent();
        Class<? extends Service> type;
        try {
            // An implicit intent has a null component, and the resulting NullPointerException is
            // caught below, so only explicit intents bind. A class that is not a Service also
            // fails the bind.
            type = Class.forName(component.getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException | RuntimeException e) {
            return false;
        }
        IBinder binder = BINDERS.get(type);
        if (binder == null) {
            ServiceController<? extends Service> controller = running(type, intent);
            // The first binder is kept for the class, so every later connection receives this same
            // object.
            binder = controller.get().onBind(intent);
            BINDERS.put(type, binder);
        }
        CONNECTIONS.put(connection, type);
        IBinder delivered = binder;
        // Delivery is posted instead of called at once, matching Android's later callback. If the
        // connection is unbound before the looper runs the post, the check skips
        // onServiceConnected.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (CONNECTIONS.containsKey(connection)) {
                connection.onServiceConnected(component, delivered);
            }
        });
        return true;
    }

    /** The running instance of this service, created (onCreate) if there is none. */
    static ServiceController<? extends Service> running(Class<? extends Service> type, Intent intent) {
        ServiceController<? extends Service> controller = RUNNING.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            RUNNING.put(type, controller);
        }
        return controller;
    }

    /** Stops every service (end of a run); the next run starts from none. */
    static void stopAll() {
        for (ServiceController<? extends Service> controller : RUNNING.values()) {
            try {
                // A failing destroy is logged and does not stop the others from being destroyed.
                controller.destroy();
            } catch (RuntimeException e) {
                System.out.println("[app] service " + controller.get().getClass().getName() + " failed to stop: " + e);
            }
        }
        // The maps are cleared after the loop, so a service that failed to stop still leaves no
        // entry for the next run.
        RUNNING.clear();
        BINDERS.clear();
        CONNECTIONS.clear();
        STARTED.clear();
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
