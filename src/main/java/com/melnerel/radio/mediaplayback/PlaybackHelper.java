/*
 * Drives radio playback: it turns a station id into a stream URL through the API, hands it to
 * RadioPlayback, and reacts to that player's callbacks by refreshing the notification, logging
 * analytics events and posting EventBus events. What is playing lives in the static
 * playbackStatus, which play mutates and onError replaces with a fresh stopped instance. While the
 * status is PLAY it polls the API for the current track title, rescheduling through a Handler
 * every 15 seconds; any other status cancels the pending poll. Each new URL or track request
 * cancels the previous callback so a late response to an older request is ignored.
 */
package com.melnerel.radio.mediaplayback;

import android.content.Context;
import android.os.Handler;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.melnerel.radio.client.ApiHelper;
import com.melnerel.radio.client.CancellableCallback;
import com.melnerel.radio.client.model.DataResponse;
import com.melnerel.radio.client.model.RadioStation;
import com.melnerel.radio.data.db.Dao;
import com.melnerel.radio.events.PlaybackStatusChangedEvent;
import com.melnerel.radio.events.PlayerErrorEvent;
import com.melnerel.radio.events.RetrievedSongInfoEvent;
import com.melnerel.radio.ui.NotificationRadioControlsHelper;
import com.melnerel.radio.util.Preferences;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaybackHelper implements RadioPlayback.IPlaybackEventsListener {
    private static final Logger L = LoggerFactory.getLogger(PlaybackHelper.class);

    /**
     * onError swaps in a new object, so a reference to it held elsewhere from before an error
     * keeps the old state.
     */
    public static PlaybackStatus playbackStatus = new PlaybackStatus();
    private static final long UPDATE_CURRENT_TRACK_INFO_PERIOD = 15000L;

    private RadioPlayback playback;
    private Context context;
    private Dao dao;
    private ApiHelper api;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the track-info poll
     * runs on that thread.
     */
    private Handler delayedTrackInfoRequester = new Handler();
    private Runnable delayedTrackInfoRunnable;
    private CancellableCallback<DataResponse<String>> retrieveUrlCallback;
    private CancellableCallback<DataResponse<RadioStation>> requestTrackInfoCallback;

    public PlaybackHelper(Context context, Dao dao, ApiHelper api) {
        playback = new RadioPlayback(this, context);
        this.context = context;
        this.dao = dao;
        this.api = api;
    }

    public void play() {
        play(null);
    }

    /**
     * A null id resumes the last station through the player's existing stream; a non-null id
     * switches stations and fetches a fresh URL first.
     */
    public void play(Long newStationId) {
        boolean isNewStationId = newStationId != null;
        Long nextStationId = isNewStationId ? newStationId : playbackStatus.getLastStationId();
        com.melnerel.dao.RadioStation nextStation = dao.getRadioStationById(nextStationId);
        // An id with no stored station is logged as an analytics event and the player and status
        // are left untouched.
        if (nextStation == null) {
            Answers.getInstance().logCustom(new CustomEvent("StationNotFoundException").putCustomAttribute("Id", nextStationId));
            return;
        }
        Preferences.setLastStationId(nextStationId);
        playbackStatus.startPlaying(nextStation);
        nextStation.setLastPlayedTime(new Date().getTime());
        dao.updateStation(nextStation);
        if (isNewStationId) {
            // Announces the new station before its URL arrives; the title is null here because
            // startPlaying cleared it.
            EventBus.getDefault().post(new RetrievedSongInfoEvent(playbackStatus));
            retrieveUrlAndPlay(newStationId);
        } else {
            playback.play();
        }
    }

    public void pause(boolean abandonAudioFocus) {
        playback.pause(abandonAudioFocus);
    }

    public void release() {
        playback.reset();
    }

    @Override
    public void onPlaybackStatusChanged() {
        if (playbackStatus.getLastStation() != null) {
            NotificationRadioControlsHelper.updateNotification(context, playbackStatus);
        }
        if (playbackStatus.isPlaying()) {
            CustomEvent event = new CustomEvent("Station played");
            if (playbackStatus.getLastStation() != null) {
                event.putCustomAttribute("Station title", playbackStatus.getLastStation().getTitle());
            }
            Answers.getInstance().logCustom(event);
        }
        // Polling starts only once audio is actually playing; any other status removes the pending
        // delayed request, which ends the loop.
        if (playbackStatus.getStatus() == PlaybackStatus.Status.PLAY) {
            requestCurrentTrackInfo();
        } else {
            delayedTrackInfoRequester.removeCallbacks(delayedTrackInfoRunnable);
        }
    }

    @Override
    public void onError(String error) {
        // Resets the player, the shared status and the notifications before telling the UI, so
        // listeners see a stopped state.
        playback.reset();
        playbackStatus = new PlaybackStatus();
        NotificationRadioControlsHelper.cancelAll(context);
        EventBus.getDefault().post(new PlayerErrorEvent(error));
    }

    @Override
    public void onRetrieveUrl() {
        retrieveUrlAndPlay(playbackStatus.getLastStationId());
    }

    private void retrieveUrlAndPlay(long stationId) {
        playbackStatus.setStatus(PlaybackStatus.Status.BUFFERING);
        EventBus.getDefault().post(new PlaybackStatusChangedEvent(playbackStatus));
        // Cancelling the earlier request keeps a slow response for a previously chosen station
        // from starting playback after a switch.
        if (retrieveUrlCallback != null) {
            retrieveUrlCallback.cancel();
        }
        retrieveUrlCallback = new CancellableCallback<DataResponse<String>>() {
            @Override
            protected void handleSuccess(DataResponse<String> dataResponse, Response response) {
                if (dataResponse != null && dataResponse.getData() != null) {
                    // The user may have stopped while the URL was being fetched; the URL is then
                    // dropped instead of played.
                    if (playbackStatus.isPlaying()) {
                        playback.play(dataResponse.getData());
                    }
                } else {
                    L.error("Data response error for retrieve url");
                    // A success with no URL is handled like a failure and tears playback down.
                    PlaybackHelper.this.onError(null);
                }
            }

            @Override
            protected void handleFailure(RetrofitError error) {
                L.error("Error retrieve url");
                PlaybackHelper.this.onError(null);
            }
        };
        api.getStream(stationId, retrieveUrlCallback);
    }

    private void requestCurrentTrackInfo() {
        if (playbackStatus.isPlaying()) {
            if (requestTrackInfoCallback != null) {
                requestTrackInfoCallback.cancel();
            }
            requestTrackInfoCallback = new CancellableCallback<DataResponse<RadioStation>>() {
                @Override
                protected void handleSuccess(DataResponse<RadioStation> dataResponse, Response response) {
                    L.debug("Current track success");
                    if (dataResponse != null && playbackStatus.isPlaying()) {
                        RadioStation updatedRadioStation = dataResponse.getData();
                        // Skips a response for another station, which can arrive after a switch;
                        // then, as when dataResponse is null, onRetrievedSongInfo is not called
                        // and this response schedules no further poll.
                        if (updatedRadioStation != null && updatedRadioStation.getId().intValue() == playbackStatus.getLastStationId()) {
                            String title = "";
                            // A station with no tracks yields an empty title, which differs from
                            // the null left by startPlaying and so is published once.
                            if (updatedRadioStation.getTracks().size() > 0) {
                                title = updatedRadioStation.getTracks().get(0).getTrackTitle("", "");
                            }
                            L.debug("Current track success update");
                            onRetrievedSongInfo(title);
                        }
                    }
                }

                @Override
                protected void handleFailure(RetrofitError error) {
                    L.debug("Current track failure");
                    // Passing null still schedules the next poll but leaves the shown title as it
                    // is.
                    onRetrievedSongInfo(null);
                }
            };
            L.debug("Current track start api");
            api.getRadioStationWithCurrentTrack(playbackStatus.getLastStationId(), requestTrackInfoCallback);
        }
    }

    private void onRetrievedSongInfo(String title) {
        if (playbackStatus.isPlaying()) {
            // Removing the previous runnable keeps at most one poll pending, so repeated status
            // changes do not stack timers.
            delayedTrackInfoRequester.removeCallbacks(delayedTrackInfoRunnable);
            delayedTrackInfoRunnable = new Runnable() {
                @Override
                public void run() {
                    L.debug("Current track delay request");
                    requestCurrentTrackInfo();
                }
            };
            delayedTrackInfoRequester.postDelayed(delayedTrackInfoRunnable, UPDATE_CURRENT_TRACK_INFO_PERIOD);
            // Only a new, non-null title updates the notification and posts an event; for example
            // "A" then "A" publishes once.
            if (title == null || title.equals(playbackStatus.getLastTrackTitle())) {
                return;
            }
            playbackStatus.setLastTrackTitle(title);
            NotificationRadioControlsHelper.updateNotification(context, playbackStatus);
            EventBus.getDefault().post(new RetrievedSongInfoEvent(playbackStatus));
        }
    }

}
