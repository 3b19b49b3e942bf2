package com.melnerel.radio;

import com.melnerel.radio.mediaplayback.PlaybackHelper;
import com.melnerel.radio.mediaplayback.PlaybackStatus;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

import stubs.host.Host;
import stubs.host.HostApp;

/**
 * The app as each test starts it: the singletons of an earlier test's application are dropped
 * first, since the classes stay loaded across tests.
 */
public class TestApp extends HostApp {

    @Override
    public void onCreate() {
        Host.reset();
        PlaybackHelper.playbackStatus = new PlaybackStatus();
        EventBus.clearCaches();
        for (String name : new String[]{"com.melnerel.zedadslib.network.ZedAdsManager",
                "com.melnerel.zedadslib.database.DatabaseManager",
                "com.melnerel.zedadslib.util.ZedAdsPreferencesManager",
                "com.melnerel.zedadslib.service.BackgroundWakeLockManager"}) {
            try {
                Field instance = Class.forName(name).getDeclaredField("sInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }
}
