package com.eldenor.semiknow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app under Robolectric: launches the manifest's launcher activity,
 * runs the main looper in real time (the app's own delays and network callbacks included), starts
 * each activity and service the app asks for, brings the next activity to the front when the top
 * one finishes and hands results back to the caller.
 */
public final class AppDriver {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /** Class names of the activities that came to the front, in order. */
    public final List<String> fronts = new ArrayList<>();
    private final boolean print;
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** How the user answers the system's permission dialogs: allow all unless set. */
    public boolean denyPermissions;
    /** When set, each screen is saved here as a PNG when another comes in front of it. */
    public File shots;
    /** Screens are saved only for the start command, or when -Dapp.shots=true (they cost time). */
    public boolean saveShots = Boolean.getBoolean("app.shots");
    private int shotCount;

    public AppDriver(boolean print) {
        this.print = print;
        ServiceBinding.stopAll();
        freshProcess();
    }

    /**
     * A test's launch is a new process on a phone: the app's static session state starts from its
     * initial values, then BaseApp's start (already run for this test's Application) reads the
     * stored session again. Crashes of the app's threads fail the test instead of ending the JVM
     * through the crash reporter the app installs.
     */
    private void freshProcess() {
        try {
            Class<?> session = app.endpoints.UserSession.class;
            Class<?> initial = new ClassLoader(null) {
                @Override
                protected Class<?> findClass(String name) throws ClassNotFoundException {
                    try (java.io.InputStream in = session.getResourceAsStream(session.getSimpleName() + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }.loadClass(session.getName());
            for (java.lang.reflect.Field field : session.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)) {
                    java.lang.reflect.Field fresh = initial.getDeclaredField(field.getName());
                    fresh.setAccessible(true);
                    field.setAccessible(true);
                    field.set(null, fresh.get(null));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.eldenor.semiknow.db.database.AppDatabase.clearInstance();
        com.eldenor.semiknow.base.BaseApp.getInstance().loadUserInfo();
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler(CRASHES);
    }

    /** The first crash of one of the app's threads in this run, if any. */
    private static volatile Throwable crash;
    private static final Thread.UncaughtExceptionHandler CRASHES = (thread, error) -> {
        System.out.println("[app] crash on " + thread.getName() + ": " + error);
        error.printStackTrace(System.out);
        if (crash == null) {
            crash = error;
        }
    };

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the activity the manifest names as launcher, as the home screen would. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        open(intent, -1);
        return top();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top() {
        return stack.isEmpty() ? null : (T) stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the app for the given wall-clock time. */
    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Runs the app until the condition holds or the time is up; returns whether it holds. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the app until an activity of this class is on top. */
    public <T extends Activity> T waitFor(Class<T> type, long timeoutMillis) {
        runUntil(() -> type.isInstance(top()), timeoutMillis);
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, found "
                    + (top == null ? "none" : top.getClass().getName()) + "; fronts: " + fronts);
        }
        return type.cast(top);
    }

    /** One turn: lets the main looper run what is due and follows what the app asked Android for. */
    public void step() {
        if (Thread.getDefaultUncaughtExceptionHandler() != CRASHES) {
            // The app installed its own crash handler (its crash reporter): a phone would end the
            // app's process, here the test fails.
            Thread.setDefaultUncaughtExceptionHandler(CRASHES);
        }
        if (crash != null) {
            throw new AssertionError("the app crashed", crash);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        followStarts();
        followFinishes();
    }

    private void followStarts() {
        ShadowApplication shadowApp = shadowOf(app());
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app()).getNextStartedActivityForResult()) != null) {
            open(started.intent, started.requestCode);
        }
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            startService(service);
        }
    }

    private void followFinishes() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (!activity.isDestroyed()) {
                entry.controller.pause().stop().destroy();
            }
            if (wasTop && !stack.isEmpty()) {
                Entry below = stack.get(stack.size() - 1);
                if (entry.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(below.controller.get()).receiveResult(entry.intent, shadow.getResultCode(),
                            shadow.getResultIntent());
                }
                below.controller.restart().resume();
                front(below.controller.get());
            }
        }
    }

    private void open(Intent intent, int requestCode) {
        if (PERMISSIONS.equals(intent.getAction()) && top() != null) {
            answerPermissions(intent);
            return;
        }
        Class<? extends Activity> type = resolve(intent, Activity.class);
        if (type == null) {
            if (print) {
                System.out.println("[app] no activity for " + intent);
            }
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.remove(stack.size() - 1));
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == type) {
                    while (stack.size() > i + 1) {
                        close(stack.remove(stack.size() - 1));
                    }
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        stack.get(i).controller.newIntent(intent).restart().resume();
                        front(stack.get(i).controller.get());
                        return;
                    }
                    close(stack.remove(i));
                    break;
                }
            }
        }
        Activity below = top();
        if (below != null) {
            if (shots != null && saveShots) {
                try {
                    shoot();
                } catch (IOException | RuntimeException e) {
                    System.out.println("[app] no screenshot of " + below.getClass().getName() + ": " + e);
                }
            }
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Entry(controller, intent, requestCode));
        controller.setup();
        if (below != null && !below.isFinishing()) {
            stack.stream().filter(e -> e.controller.get() == below).findFirst().ifPresent(e -> e.controller.stop());
        }
        front(controller.get());
    }

    /** The system's permission dialog: the user allows (or, with denyPermissions, refuses) all. */
    private void answerPermissions(Intent request) {
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        if (names == null) {
            names = new String[0];
        }
        int[] results = new int[names.length];
        if (denyPermissions) {
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        } else {
            shadowOf(app()).grantPermissions(names);
        }
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results);
        Activity asking = top();
        shadowOf(asking).receiveResult(request, Activity.RESULT_OK, answer);
        if (print) {
            System.out.println("[app] permissions " + (denyPermissions ? "refused: " : "allowed: ")
                    + java.util.Arrays.toString(names));
        }
    }

    private void close(Entry entry) {
        Activity activity = entry.controller.get();
        if (!activity.isDestroyed()) {
            entry.controller.pause().stop().destroy();
        }
    }

    private void startService(Intent intent) {
        Class<? extends Service> type = resolve(intent, Service.class);
        if (type == null) {
            return;
        }
        boolean fresh = !ServiceBinding.RUNNING.containsKey(type);
        ServiceBinding.running(type, intent).withIntent(intent).startCommand(0, 1);
        if (!ServiceBinding.STARTED.contains(type)) {
            ServiceBinding.STARTED.add(type);
        }
        if (print && fresh) {
            System.out.println("[app] service " + type.getName());
        }
    }

    /** Ends the run: destroys the activities and services left (call it when a test ends). */
    public void close() {
        // Requests still running end with the app's process.
        com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
        while (!stack.isEmpty()) {
            try {
                close(stack.remove(stack.size() - 1));
            } catch (RuntimeException e) {
                System.out.println("[app] " + e);
            }
        }
        ServiceBinding.stopAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> Class<? extends T> resolve(Intent intent, Class<T> kind) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app().getPackageManager());
        }
        if (component == null) {
            return null;
        }
        try {
            return Class.forName(component.getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    private void front(Activity activity) {
        fronts.add(activity.getClass().getName());
        if (print) {
            System.out.println("[app] front: " + activity.getClass().getName());
        }
    }

    /** Saves the top screen into the shots folder, numbered in the order the screens came. */
    public File shoot() throws IOException {
        if (shots == null || !saveShots) {
            return null;
        }
        File file = new File(shots, String.format("%02d-%s.png", ++shotCount, top().getClass().getSimpleName()));
        screenshot(file);
        if (print) {
            System.out.println("[app] screenshot: " + file);
        }
        return file;
    }

    /** Draws the window of the top activity into a PNG (needs @GraphicsMode(NATIVE)). */
    public File screenshot(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
