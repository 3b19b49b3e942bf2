package com.melnerel.radio;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.melnerel.radio.dagger.BaseModule;
import com.melnerel.radio.dagger.DaggerRadioComponent;
import com.melnerel.radio.dagger.RadioComponent;
import com.melnerel.radio.data.db.RadioStationSortType;
import com.melnerel.radio.util.Preferences;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.SilentLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base inheritor of {@link Application}
 */
public abstract class BaseApp extends Application {

    private static final Logger L = LoggerFactory.getLogger(BaseApp.class);

    /**
     * Value is in dp. It stays 0 until setDisplayHeight is called.
     */
    private static float displayHeightDP;

    /**
     * Component for dependency injection
     */
    private RadioComponent component;

    /**
     * Is this first launch of the app?
     */
    public static boolean isFirstLaunch;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crashlytics is set up before anything else logs or runs.
        tuneLogs();

        L.debug("Start application");

        // Init Preferences
        Preferences.init(this);

        // Read before App.initZedAds clears the flag, so it stays true for the whole first run.
        isFirstLaunch = Preferences.isFirstLaunch();

        // Do updates
        updatePreferences();

        // Create dagger component
        component = DaggerRadioComponent.builder()
                .baseModule(new BaseModule(this))
                .build();
    }

    /**
     * SilentLogger keeps Fabric's own messages out of the log.
     */
    private void tuneLogs() {
        //Create fabric environment
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .logger(new SilentLogger())
                .build();
        //Initialize Fabric
        Fabric.with(fabric);
        L.info("Crashlytics enabled");
    }

    /**
     * Runs while the stored version is not Preferences.VERSION. The old single sort type is copied
     * to both the base and favourite sort types. Sync time is reset to 0 so stations are synced
     * again. The version is written last, so an interrupted update runs again on the next start.
     */
    private void updatePreferences() {

        // Do cold update
        if (Preferences.getCurrentVersion() != Preferences.VERSION) {

            L.debug("Update preferences to version {}", Preferences.VERSION);

            // Get current sort type by index
            RadioStationSortType currentSortType = RadioStationSortType.getTypeByIndex(Preferences.getSortTypeIndex());

            // Save it for base
            Preferences.setBaseSortType(currentSortType);

            // Save it for favorite
            Preferences.setFavoriteSortType(currentSortType);


            // Sync stations for first time
            Preferences.setSyncTime(0L);


            // Update current version
            Preferences.setCurrentVersion(Preferences.VERSION);
        }
    }


    /**
     * Get component for dependency injection
     * @return current dependency component
     */
    public RadioComponent component() {
        return component;
    }

    /**
     * Does the user need to sign in
     */
    public abstract boolean needAuth();

    /**
     * displayHeight is in pixels. For example, 1920 px at density 3.0 gives 640 dp.
     */
    public static void setDisplayHeight(int displayHeight, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        BaseApp.displayHeightDP = displayHeight / density;
    }

    public static float getDisplayHeight() {
        return displayHeightDP;
    }
}
