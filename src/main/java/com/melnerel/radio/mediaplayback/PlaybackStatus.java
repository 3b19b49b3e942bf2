/*
 * Mutable record of the player's state: a three-value status, the station last started and its
 * last known track title, with isPlaying true for both PLAY and BUFFERING.
 */
package com.melnerel.radio.mediaplayback;

import com.melnerel.dao.RadioStation;

public class PlaybackStatus {
    public enum Status {
        PLAY, STOP, BUFFERING
    }

    public static final long UNDEFINED_STATION_ID = -1;

    private Status status = Status.STOP;
    private RadioStation lastStation;
    private String lastTrackTitle = null;

    /**
     * Starting a station resets the title and puts the status in BUFFERING until setStatus changes
     * it.
     */
    public void startPlaying(RadioStation station) {
        lastStation = station;
        lastTrackTitle = null;
        status = Status.BUFFERING;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public long getLastStationId() {
        // Returns -1 when no station has been started, as in a fresh instance created after an
        // error.
        return lastStation == null ? UNDEFINED_STATION_ID : lastStation.getId();
    }

    public boolean isPlaying() {
        return status != Status.STOP;
    }

    public String getLastTrackTitle() {
        return lastTrackTitle;
    }

    public void setLastTrackTitle(String lastTrackTitle) {
        this.lastTrackTitle = lastTrackTitle;
    }

    public RadioStation getLastStation() {
        return lastStation;
    }
}
