/*
 * Event carrying a station id; SearchActivity answers it by showing the subscription dialog.
 */
package com.melnerel.radio.activity;

public class OnShowSubscriptionDialogEvent {
    private final long stationId;

    public OnShowSubscriptionDialogEvent(long stationId) {
        this.stationId = stationId;
    }

    public long getStationId() {
        return stationId;
    }
}
