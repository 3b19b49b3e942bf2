/*
 * Runs radio playback as an Android service driven by action intents that createIntent builds.
 * onStartCommand maps each PlaybackAction to PlaybackHelper calls, blocks paid stations for
 * unsubscribed users, and refreshes the controls notification. Starting a first or new station
 * moves the service to the foreground with that notification. While audio plays, a receiver for
 * the audio-becoming-noisy broadcast stays registered, and a Wi-Fi lock is held from onCreate to
 * onDestroy. Binding and unbinding drop the foreground notification when the shared playback
 * status says nothing is playing, and unbinding then also stops the service.
 */
package com.melnerel.radio.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.melnerel.dao.RadioStation;
import com.melnerel.radio.App;
import com.melnerel.radio.activity.OnShowSubscriptionDialogEvent;
import com.melnerel.radio.client.ApiHelper;
import com.melnerel.radio.data.db.Dao;
import com.melnerel.radio.mediaplayback.AudioPlayerBroadcastReceiver;
import com.melnerel.radio.mediaplayback.MusicProvider;
import com.melnerel.radio.mediaplayback.PlaybackHelper;
import com.melnerel.radio.mediaplayback.PlaybackStatus;
import com.melnerel.radio.ui.NotificationRadioControlsHelper;
import com.melnerel.radio.util.auth.SubscriptionHelperImpl;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasePlaybackService extends Service {
    /**
     * Notification id used by every startForeground call, so later calls replace the same
     * notification.
     */
    public static final int SERVICE_ID = 100500;
    public static final String EXTRA_STATION_ID = "extra_station_id";
    /**
     * When the extra is missing, PAUSE handling defaults it to true.
     */
    public static final String EXTRA_ABANDON_AUDIO_FOCUS = "extra_abandon_audio_focus";
    private static final String TAG = BasePlaybackService.class.getSimpleName();
    private static final Logger L = LoggerFactory.getLogger(BasePlaybackService.class);

    @Inject
    Dao dao;
    @Inject
    MusicProvider musicProvider;
    @Inject
    ApiHelper api;

    protected PlaybackHelper playbackHelper;
    private AudioPlayerBroadcastReceiver noisyReceiver;

    /**
     * Acquired in onCreate and released in onDestroy only if still held.
     */
    WifiManager.WifiLock wifiLock;
    private IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    private BasePlaybackService.LocalBinder localBinder = new BasePlaybackService.LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        ((App) getApplication()).component().inject(this);
        playbackHelper = new PlaybackHelper(this, dao, api);

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
            // With reference counting, each acquire needs its own release; only one acquire
            // happens here.
            wifiLock.setReferenceCounted(true);
            wifiLock.acquire();
            L.trace("WifiLock: {}", wifiLock.isHeld());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts a sticky service; that case is treated as
        // no action.
        String action = intent != null ? intent.getAction() : null;

        if (action == null) {
            L.debug("Start service command: no action");
            return START_NOT_STICKY;
        } else if (PlaybackAction.STOP.name().equals(action)) {
            L.debug("Start service command: STOP");
            // Teardown runs in order: clear the last title, release the helper, unregister the
            // receiver, drop the foreground notification, stop the service.
            PlaybackHelper.playbackStatus.setLastTrackTitle(null);
            playbackHelper.release();
            if (noisyReceiver != null) {
                unregisterReceiver(noisyReceiver);
                noisyReceiver = null;
            }

            stopForeground(true);
            NotificationRadioControlsHelper.cancelAll(this);
            stopSelf();

            return START_NOT_STICKY;
        } else {
            // No extra means no station was given: createIntent omits it when stationId is null.
            long stationId = intent.getLongExtra(EXTRA_STATION_ID, PlaybackStatus.UNDEFINED_STATION_ID);
            PlaybackStatus status = PlaybackHelper.playbackStatus;

            // These are separate ifs, but one action string matches at most one name, so only one
            // branch runs.
            if (PlaybackAction.PLAY_PAUSE.name().equals(action)) {
                RadioStation radioStation = dao.getRadioStationById(stationId);
                // Returns before the notification update; isStationLocked has already posted the
                // subscription prompt.
                if (isStationLocked(radioStation)) {
                    return START_NOT_STICKY;
                }

                playOrPause(stationId, status);
            }

            if (PlaybackAction.PAUSE.name().equals(action)) {
                L.debug("Start service command: PAUSE");
                boolean abandonAudioFocus = intent.getBooleanExtra(EXTRA_ABANDON_AUDIO_FOCUS, true);
                pause(abandonAudioFocus);
            }

            if (PlaybackAction.NEXT.name().equals(action)) {
                L.debug("Start service command: NEXT");
                // Next and previous are relative to the last station in the shared status; a null
                // result leaves playback unchanged.
                RadioStation nextRadioStation = musicProvider.getNextRadioStation(status.getLastStationId());
                if (nextRadioStation != null) {
                    if (isStationLocked(nextRadioStation)) {
                        return START_NOT_STICKY;
                    }

                    playbackHelper.play(nextRadioStation.getId());
                } else {
                    L.warn("Start service command: No next station");
                }
            }

            if (PlaybackAction.PREVIOUS.name().equals(action)) {
                L.debug("Start service command: PREVIOUS");
                RadioStation prevRadioStation = musicProvider.getPreviousRadioStation(status.getLastStationId());
                if (prevRadioStation != null) {
                    if (isStationLocked(prevRadioStation)) {
                        return START_NOT_STICKY;
                    }

                    playbackHelper.play(prevRadioStation.getId());
                } else {
                    L.warn("Start service command: No previous station");
                }
            }
            // Reached by every non-STOP action that did not return early, unknown ones included;
            // START_STICKY asks Android to recreate the service if it is killed.
            NotificationRadioControlsHelper.updateNotification(this, status);
        }
        return START_STICKY;
    }

    /**
     * Four cases. With no id and no last station, it plays the first station. A new id switches
     * stations. The same id or no id pauses when playing and otherwise resumes the last station.
     * Example: id -1 with last station 7 playing pauses; if station 7 is not playing, it resumes.
     */
    private void playOrPause(long stationId, PlaybackStatus status) {
        if (stationId == PlaybackStatus.UNDEFINED_STATION_ID && status.getLastStationId() == PlaybackStatus.UNDEFINED_STATION_ID) {
            RadioStation firstRadioStation = musicProvider.getFirstRadioStation();
            if (firstRadioStation != null) {
                playbackHelper.play(firstRadioStation.getId());
                // Registered only when absent, so repeated play calls never register it twice;
                // pause and STOP unregister it.
                if (noisyReceiver == null) {
                    noisyReceiver = new AudioPlayerBroadcastReceiver();
                    registerReceiver(noisyReceiver, noisyIntentFilter);
                }
                Notification notification = NotificationRadioControlsHelper.createNotification(this, status);
                // Only the first-station and new-station branches enter the foreground; resuming
                // keeps the current foreground state.
                startForeground(SERVICE_ID, notification);
            } else {
                L.warn("Start service command: No first station");
            }
        } else if (stationId != PlaybackStatus.UNDEFINED_STATION_ID && stationId != status.getLastStationId()) {
            L.debug("Start service command: play new station {}", stationId);
            playbackHelper.play(stationId);
            if (noisyReceiver == null) {
                noisyReceiver = new AudioPlayerBroadcastReceiver();
                registerReceiver(noisyReceiver, noisyIntentFilter);
            }
            Notification notification = NotificationRadioControlsHelper.createNotification(this, status);
            startForeground(SERVICE_ID, notification);
        } else if (status.isPlaying()) {
            L.debug("Start service command: PLAY_PAUSE -> PAUSE");
            // true also gives up audio focus.
            pause(true);
        } else {
            L.debug("Start service command: play again");
            playbackHelper.play();
            // Register BECOME_NOISY BroadcastReceiver
            if (noisyReceiver == null) {
                noisyReceiver = new AudioPlayerBroadcastReceiver();
                registerReceiver(noisyReceiver, noisyIntentFilter);
            }
        }
    }

    /**
     * Pauses the player and stops listening for noisy-audio broadcasts until playback starts
     * again.
     */
    private void pause(boolean abandonAudioFocus) {
        playbackHelper.pause(abandonAudioFocus);
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
    }

    private boolean isStationLocked(RadioStation nextRadioStation) {
        // A station is locked when there is no subscription and it is not marked free; a null
        // station is never locked.
        if (!SubscriptionHelperImpl.isSubscribed() && nextRadioStation != null && !nextRadioStation.getIsFree()) {
            L.debug("Start service command: station not free");
            EventBus.getDefault().post(new OnShowSubscriptionDialogEvent(nextRadioStation.getId()));
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        L.debug("BasePlaybackService.onDestroy");

        // Same teardown as STOP, plus releasing the Wi-Fi lock when it is held.
        playbackHelper.release();
        stopForeground(true);
        NotificationRadioControlsHelper.cancelAll(this);
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }

        if (wifiLock != null) {
            if (wifiLock.isHeld()) wifiLock.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        if (!PlaybackHelper.playbackStatus.isPlaying()) {
            // if not playing, leave foreground and dismiss notification
            NotificationRadioControlsHelper.cancelAll(this);
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (!PlaybackHelper.playbackStatus.isPlaying()) {
            // if not playing, leave foreground and dismiss notification
            NotificationRadioControlsHelper.cancelAll(this);
            stopForeground(true);
        }
        return localBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (!PlaybackHelper.playbackStatus.isPlaying()) {
            // if not playing, leave foreground, dismiss notification and stop the service
            stopForeground(true);
            NotificationRadioControlsHelper.cancelAll(this);
            stopSelf();
        }
        return true;
    }

    /**
     * Intents always target the PlaybackService subclass and carry the enum name as their action.
     */
    public static Intent createIntent(Context context, PlaybackAction action, Long stationId) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(action.name());
        if (stationId != null) {
            intent.putExtra(EXTRA_STATION_ID, stationId);
        }
        return intent;
    }

    /**
     * Sends no station id and an explicit abandon-focus flag, as the PAUSE request from the
     * transient focus-loss handler needs.
     */
    public static Intent createIntent(Context context, PlaybackAction action, boolean abandonAudioFocus) {
        Intent intent = createIntent(context, action, null);
        intent.putExtra(EXTRA_ABANDON_AUDIO_FOCUS, abandonAudioFocus);
        return intent;
    }

    public enum PlaybackAction {
        PLAY_PAUSE, PAUSE, STOP, NEXT, PREVIOUS
    }

    /**
     * Returned by onBind; it declares no methods of its own.
     */
    public class LocalBinder extends Binder {
    }
}
