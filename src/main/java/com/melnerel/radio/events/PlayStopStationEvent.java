/*
 * Event carrying a station id; SearchActivity answers it by sending PLAY_PAUSE for it.
 */
package com.melnerel.radio.events;

public class PlayStopStationEvent {
    private final long stationId;

    public PlayStopStationEvent(long stationId) {
        this.stationId = stationId;
    }

    public long getStationId() {
        return stationId;
    }
}
