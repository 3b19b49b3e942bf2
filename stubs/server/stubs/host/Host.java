package stubs.host;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the Android system's part under Robolectric, which records startService and
 * startActivity without running them: this runs the services and activities that the app started.
 */
public final class Host {

    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private static int startId;

    private Host() {
    }

    /** Forgets the services and screens of an earlier application. */
    public static void reset() {
        services.clear();
        screens.clear();
    }

    /**
     * Runs every start of the app's own services, each service created once, as the system does.
     * An intent with no component (AppMetrica's, for a service of its own) is dropped.
     */
    public static void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (intent.getComponent() != null) {
                startService(intent);
            }
        }
    }

    public static Service startService(Intent intent) {
        Class<? extends Service> type = classOf(intent).asSubclass(Service.class);
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
        }
        return controller.withIntent(intent).startCommand(0, ++startId).get();
    }

    /**
     * Opens the activity the app started last, or returns null when it started none. As the system
     * does, the screen it covers is paused before and stopped after, and destroyed if it finished.
     */
    public static Activity startNextActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        ActivityController<? extends Activity> covered = screens.peek();
        if (covered != null) {
            covered.pause();
        }
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent).setup();
        if (covered != null) {
            covered.stop();
            if (covered.get().isFinishing()) {
                screens.pop().destroy();
            }
        }
        screens.push(screen);
        return screen.get();
    }

    /** The back key: the top screen finishes and the one beneath it, returned, shows again. */
    public static Activity back() {
        ActivityController<? extends Activity> top = screens.pop();
        top.get().finish();
        top.pause();
        ActivityController<? extends Activity> beneath = screens.peek();
        beneath.restart().resume();
        top.stop().destroy();
        return beneath.get();
    }

    /** Turns the device to landscape: the top screen is re-created, as the system does. */
    public static Activity rotate() {
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<? extends Activity> top = screens.peek();
        top.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        return top.get();
    }

    /** Lets the main looper and the started services run until done, or fails after the timeout. */
    public static void idleUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A string of the app's resources, read before the app exists (for the stand-in servers). */
    public static String appString(String name) throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(strings);
        if (!m.find()) {
            throw new IOException("No string " + name);
        }
        return m.group(1);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
