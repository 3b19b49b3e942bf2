package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for ExoPlayer 2's player, which is not used here: prepare() opens the source's URL over
 * HTTP on a thread of its own and tells the listeners on the main looper STATE_BUFFERING, then
 * STATE_READY once the server answers 200. Another status reaches onPlayerError as an
 * InvalidResponseCodeException, an I/O failure as an HttpDataSourceException. A change of
 * playWhenReady is told at once. It decodes and plays nothing.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private float volume = 1f;
    private int playbackState = STATE_IDLE;
    /** Counts prepares and releases, so that the answer for an older source is dropped. */
    private int generation;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final ExtractorMediaSource mediaSource) {
        final int current = ++generation;
        setState(current, STATE_BUFFERING, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(mediaSource.getUri().toString()).openConnection();
                    connection.setRequestProperty("User-Agent", mediaSource.getUserAgent());
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    setState(current, code == 200 ? STATE_READY : STATE_IDLE, code == 200 ? null
                            : new HttpDataSource.InvalidResponseCodeException(code));
                } catch (IOException e) {
                    setState(current, STATE_IDLE, new HttpDataSource.HttpDataSourceException(e));
                }
            }
        }, "SimpleExoPlayer").start();
    }

    private void setState(final int forGeneration, final int state, final IOException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (forGeneration != generation) {
                    return;
                }
                playbackState = state;
                for (EventListener listener : new ArrayList<>(listeners)) {
                    if (error != null) {
                        listener.onPlayerError(ExoPlaybackException.createForSource(error));
                    } else {
                        listener.onPlayerStateChanged(playWhenReady, state);
                    }
                }
            }
        });
    }

    public void seekToDefaultPosition() {
    }

    /** A change is told to the listeners at once, with the current state. */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void release() {
        generation++;
        playbackState = STATE_IDLE;
        listeners.clear();
    }
}
