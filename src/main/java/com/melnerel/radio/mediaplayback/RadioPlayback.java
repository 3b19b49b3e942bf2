/*
 * Streams a radio URL through an ExoPlayer instance while handling Android audio focus and
 * reporting playback status. play requests focus, creates the player in initialize if needed, and
 * prepares a new media source only when required. Player callbacks then turn ExoPlayer states into
 * PLAY or BUFFERING. Each status change is written to the shared PlaybackHelper.playbackStatus,
 * posted on the EventBus and passed to the IPlaybackEventsListener. That listener is also asked
 * for a URL when none is known or the server rejects authorization. HTTP source failures are
 * retried up to MAX_RETRY_COUNT times, and the counter is cleared whenever the player reaches
 * READY.
 */
package com.melnerel.radio.mediaplayback;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.melnerel.radio.R;
import com.melnerel.radio.events.PlaybackStatusChangedEvent;
import com.melnerel.radio.service.BasePlaybackService;
import com.melnerel.radio.service.PlaybackService;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RadioPlayback implements AudioManager.OnAudioFocusChangeListener, ExoPlayer.EventListener {

    private static final Logger L = LoggerFactory.getLogger(RadioPlayback.class);
    /**
     * Caps consecutive reconnect attempts: with 10, the eleventh failure in a row is reported
     * instead of retried.
     */
    private static final int MAX_RETRY_COUNT = 10;

    private IPlaybackEventsListener playbackEventsListener;
    private Context context;
    private final AudioManager audioManager;
    private SimpleExoPlayer player;
    /**
     * Set only after audio focus is granted; play() with no arguments resumes this URL.
     */
    private String lastPlayedUrl = null;
    private int retryCount = 0;
    private DefaultTrackSelector trackSelector;

    public RadioPlayback(IPlaybackEventsListener playbackEventsListener, Context context) {
        this.playbackEventsListener = playbackEventsListener;
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The player is built at once; later initialize calls rebuild it only after reset has
        // cleared it.
        initialize();
    }

    public void play() {
        L.debug("Play last played url");
        play(lastPlayedUrl, false);
    }

    public void play(String url) {
        L.debug("Play new url");
        play(url, false);
    }

    /**
     * forceUpdateMediaSource rebuilds the source even for an unchanged URL, which the reconnect in
     * handleException needs.
     */
    private void play(String url, boolean forceUpdateMediaSource) {
        // With no URL nothing plays: status becomes BUFFERING and the listener is asked for one,
        // so playback waits for a later play call.
        if (url == null) {
            L.warn("Playing url is null, retrieve url");
            notifyPlaybackStatusChanged(PlaybackStatus.Status.BUFFERING);
            playbackEventsListener.onRetrieveUrl();
            return;
        }

        // A refused request has already run reset, so the player is released and STOP reported.
        if (!requestAudioFocus()) {
            return;
        }

        // Recreates the player if reset released it, for example after a permanent focus loss;
        // otherwise does nothing.
        initialize();

        // A new source is prepared only when forced, when the player is idle or ended, or when the
        // URL changed. Resuming the same stream only sets playWhenReady; if playback was already
        // requested, that tells nothing, so the player's state is told here.
        if (forceUpdateMediaSource || isIdle() || !url.equals(lastPlayedUrl)) {
            lastPlayedUrl = url;
            prepareNewItem();
        } else if (isPlaying()) {
            onPlayerStateChanged(true, player.getPlaybackState());
        }

        // Set last so a freshly prepared source starts once buffered; on the resume path this
        // alone restarts output.
        player.setPlayWhenReady(true);
    }

    /**
     * On refusal it shows a toast and resets, so callers must not use the player after a false
     * result.
     */
    private boolean requestAudioFocus() {
        int status = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        boolean granted = true;

        if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            L.warn("WARNING: Could not get audio focus!");
            Toast.makeText(context, R.string.audiofocus_request_not_granted, Toast.LENGTH_LONG).show();
            reset();
            granted = false;
        } else {
            L.debug("Granted request audio focus");
        }
        return granted;
    }

    /**
     * Passing false keeps focus, as the transient-loss case does, so this listener still hears the
     * later gain; STOP is reported even with no player.
     */
    public void pause(boolean abandonAudioFocus) {
        L.debug("Pause player");

        if (player != null) {
            player.setPlayWhenReady(false);
        }

        if (abandonAudioFocus) {
            L.debug("Abandon audio focus");
            audioManager.abandonAudioFocus(this);
        }
        notifyPlaybackStatusChanged(PlaybackStatus.Status.STOP);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                L.debug("Gain audio focus");
                // Sends PLAY_PAUSE with no station to the service, whose playOrPause decides
                // whether to resume or start the first station.
                if (isIdle() || !isPlaying()) {
                    context.startService(PlaybackService.createIntent(context, BasePlaybackService.PlaybackAction.PLAY_PAUSE, null));
                }
                if (player != null) {
                    player.setVolume(1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                L.debug("Loss audio focus");
                reset();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                L.debug("Loss transient audio focus");
                // The boolean createIntent overload sets abandonAudioFocus to false, so the
                // service pauses and drops its noisy receiver while focus is kept.
                context.startService(PlaybackService.createIntent(context, BasePlaybackService.PlaybackAction.PAUSE, false));
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                L.debug("Loss transient can duck audio focus");
                if (isPlaying()) {
                    player.setVolume(0.1f);
                }
                break;
        }
    }

    /**
     * The shared status is updated first, so the EventBus subscribers and the listener both read
     * the new value.
     */
    private void notifyPlaybackStatusChanged(PlaybackStatus.Status status) {
        PlaybackHelper.playbackStatus.setStatus(status);
        EventBus.getDefault().post(new PlaybackStatusChangedEvent(PlaybackHelper.playbackStatus));
        playbackEventsListener.onPlaybackStatusChanged();
    }

    /**
     * Works with no player too: it still abandons focus and reports STOP.
     */
    public void reset() {
        L.debug("Reset player");
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
        L.debug("Abandon audio focus");
        audioManager.abandonAudioFocus(this);
        notifyPlaybackStatusChanged(PlaybackStatus.Status.STOP);
    }

    /**
     * A player built here has no source until prepareNewItem runs.
     */
    public void initialize() {
        if (player == null) {
            L.debug("Initialize player");

            TrackSelection.Factory trackSelectionFactory =
                    new FixedTrackSelection.Factory();
            trackSelector =
                    new DefaultTrackSelector(trackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, new DefaultLoadControl());
            player.addListener(this);
        }
    }

    /**
     * Needs a non-null player and lastPlayedUrl; prepares an extractor source over an HTTP data
     * source and moves to the source's default position.
     */
    void prepareNewItem() {
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "PadioPlayer"), new DefaultBandwidthMeter());
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, new DefaultBandwidthMeter(), httpDataSourceFactory);
        final ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(lastPlayedUrl),
                dataSourceFactory, new DefaultExtractorsFactory(), null, null);

        L.debug("Prepare new media source");

        player.prepare(mediaSource);
        player.seekToDefaultPosition();
    }

    /**
     * Reflects requested playback (playWhenReady), so it is already true while buffering.
     */
    boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    /**
     * True with no player as well, and in the states where play must prepare a new source.
     */
    boolean isIdle() {
        return player == null ||
                player.getPlaybackState() == ExoPlayer.STATE_IDLE ||
                player.getPlaybackState() == ExoPlayer.STATE_ENDED;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Also called directly by play to re-report state; READY clears the retry counter, while IDLE
     * and ENDED are only logged.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_IDLE) {
            L.trace("Player state is IDLE");
        } else if (playbackState == ExoPlayer.STATE_READY) {
            L.trace("Player state is READY");
            retryCount = 0;
            notifyPlaybackStatusChanged(PlaybackStatus.Status.PLAY);
        } else if (playbackState == ExoPlayer.STATE_ENDED) {
            L.trace("Player state is ENDED");
        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
            L.trace("Player state is BUFFERING");
            notifyPlaybackStatusChanged(PlaybackStatus.Status.BUFFERING);
        }
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        L.error("Player error");
        if (!handleException(error)) {
            playbackEventsListener.onError("Ошибка при подключении. Попробуйте еще раз");
            notifyPlaybackStatusChanged(PlaybackStatus.Status.STOP);
        }
    }

    /**
     * Returns true when the error was handled here, by fetching a new URL or retrying. It returns
     * false when the error should be reported; most of those cases also log a custom analytics
     * event with a type attribute.
     */
    private boolean handleException(ExoPlaybackException error) {
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = error.getRendererException();
            Answers.getInstance().logCustom(new CustomEvent("Player error")
                    .putCustomAttribute("type", cause == null ? "UnexpectedException" : cause.getClass().toString()));
            return false;
        } else if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            IOException cause = error.getSourceException();
            if (cause == null) {
                Answers.getInstance().logCustom(new CustomEvent("Player error")
                        .putCustomAttribute("type", "Source exception is NULL"));
                return false;
            } else if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                int responseCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                // A 401 is not reported; as with a null URL, status becomes BUFFERING and the
                // listener fetches a fresh URL.
                if (responseCode == 401) {
                    L.error("Unauthorized error");
                    notifyPlaybackStatusChanged(PlaybackStatus.Status.BUFFERING);
                    playbackEventsListener.onRetrieveUrl();
                    return true;
                } else {
                    Answers.getInstance().logCustom(new CustomEvent("Player error")
                            .putCustomAttribute("type", "InvalidResponseCodeException " + responseCode));
                    return false;
                }
            } else if (cause instanceof HttpDataSource.HttpDataSourceException) {
                L.error("HttpDataSource error");
                // The cause's message must match exactly; this case is then handled like a 401.
                if (cause.getCause() != null && "No authentication challenges found".equals(cause.getCause().getMessage())) {
                    L.error("No authentication challenges found");
                    notifyPlaybackStatusChanged(PlaybackStatus.Status.BUFFERING);
                    playbackEventsListener.onRetrieveUrl();
                    return true;
                } else { // другие ошибки пробуем пар раз зареконектится
                    // Example: at retryCount 9 this raises it to 10 and replays with a forced new
                    // source; the next failure finds 10, clears it and returns false.
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount++;
                        notifyPlaybackStatusChanged(PlaybackStatus.Status.BUFFERING);
                        L.debug("Retry play url");
                        play(lastPlayedUrl, true);
                        return true;
                    } else {
                        retryCount = 0;
                        return false;
                    }
                }
            } else {
                Answers.getInstance().logCustom(new CustomEvent("Player error")
                        .putCustomAttribute("type", cause.getClass().toString()));
                return false;
            }
        } else {
            Answers.getInstance().logCustom(new CustomEvent("Player error")
                    .putCustomAttribute("type", "UnexpectedException"));
            return false;
        }
    }

    /**
     * Supplied by the owner: a notice after the shared status changes, a user-facing error
     * message, and a request to obtain a stream URL.
     */
    public interface IPlaybackEventsListener {
        void onPlaybackStatusChanged();

        void onError(String msg);

        void onRetrieveUrl();
    }
}
