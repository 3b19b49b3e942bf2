/*
 * Event carrying a PlaybackStatus, the same payload as PlaybackStatusChangedEvent, told apart only
 * by its type.
 */
package com.melnerel.radio.events;

import com.melnerel.radio.mediaplayback.PlaybackStatus;

public class RetrievedSongInfoEvent {
    private final PlaybackStatus status;

    public RetrievedSongInfoEvent(PlaybackStatus status) {
        this.status = status;
    }

    public PlaybackStatus getStatus() {
        return status;
    }
}
