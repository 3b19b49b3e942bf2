package com.melnerel.radio.activity;

public class OnShowSubscribstionDialogEvent {
    private final long stationId;

    public OnShowSubscribstionDialogEvent(long stationId) {
        this.stationId = stationId;
    }

    public long getStationId() {
        return stationId;
    }
}
