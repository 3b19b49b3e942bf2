package stubs.host;

import com.melnerel.radio.App;

import org.robolectric.Shadows;

/**
 * STAND-IN for the device that runs the app, under Robolectric: a device without Google Play
 * services, so AppMetrica's advertising-id lookup finds nothing to bind to.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
