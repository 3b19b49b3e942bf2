package com.melnerel.radio;

import com.melnerel.radio.mediaplayback.PlaybackHelper;
import com.melnerel.radio.mediaplayback.PlaybackStatus;

import java.lang.reflect.Field;

import stubs.host.Host;
import stubs.host.HostApp;

/**
 * The app as each test starts it, or as a test launches it again: the singletons of an earlier
 * application are dropped first, since the classes stay loaded across tests.
 */
public class TestApp extends HostApp {

    @Override
    public void onCreate() {
        Host.reset();
        App.setGoogleToken(null);
        PlaybackHelper.playbackStatus = new PlaybackStatus();
        for (String name : new String[]{"com.melnerel.zedadslib.network.ZedAdsManager#sInstance",
                "com.melnerel.zedadslib.database.DatabaseManager#sInstance",
                "com.melnerel.zedadslib.util.ZedAdsPreferencesManager#sInstance",
                "com.melnerel.zedadslib.service.BackgroundWakeLockManager#sInstance",
                "android.support.v4.content.LocalBroadcastManager#mInstance",
                "org.greenrobot.eventbus.EventBus#defaultInstance"}) {
            try {
                Field instance = Class.forName(name.split("#")[0]).getDeclaredField(name.split("#")[1]);
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }
}
