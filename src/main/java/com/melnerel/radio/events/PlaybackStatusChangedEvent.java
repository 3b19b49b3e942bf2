/*
 * Event carrying a PlaybackStatus to bus subscribers; SearchActivity uses it only to redraw its
 * rows.
 */
package com.melnerel.radio.events;

import com.melnerel.radio.mediaplayback.PlaybackStatus;

public class PlaybackStatusChangedEvent {
    private final PlaybackStatus status;

    public PlaybackStatusChangedEvent(PlaybackStatus status) {
        this.status = status;
    }

    public PlaybackStatus getStatus() {
        return status;
    }
}
