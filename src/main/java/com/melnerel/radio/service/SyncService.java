/*
 * Refreshes the local station list from the API at most once per SYNC_PERIOD. Each intent runs on
 * the IntentService worker thread and returns early when the last successful sync is recent.
 * Otherwise it fetches all stations and writes them through dao.syncData. It then posts
 * NeedUpdateStationsEvent on success or UpdateStationsErrorEvent on failure. Only success stores
 * the sync time, so a failed sync is tried again on the next intent.
 */
package com.melnerel.radio.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.SQLException;

import com.melnerel.radio.App;
import com.melnerel.radio.client.ApiHelper;
import com.melnerel.radio.client.model.DataResponse;
import com.melnerel.radio.client.model.RadioStation;
import com.melnerel.radio.data.db.Dao;
import com.melnerel.radio.events.NeedUpdateStationsEvent;
import com.melnerel.radio.events.UpdateStationsErrorEvent;
import com.melnerel.radio.util.Preferences;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncService extends IntentService {
    private static final Logger L = LoggerFactory.getLogger(SyncService.class);
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    public static long SYNC_PERIOD = 60 * 60 * 1000L;
    @Inject
    Dao dao;
    @Inject
    ApiHelper api;

    public SyncService() {
        super(SyncService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        // Fields are injected here, before any intent reaches onHandleIntent, which uses dao and
        // api.
        super.onCreate();
        ((App)getApplication()).component().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.trace("Handle intent on SyncService");

        if (!isSyncNeeded()) {
            return;
        }

        L.trace("SyncService: sync start");
        broadcastStart();

        DataResponse<List<RadioStation>> stationsResponse;
        try {
            // Any exception from the request ends this sync with an error event.
            stationsResponse = api.getAllRadioStations();
        } catch (Exception e) {
            L.error("Get all radio stations error", e);
            broadcastError(e);
            return;
        }

        if (stationsResponse.isSuccess()) {
            try {
                dao.syncData(stationsResponse.getData(), true);
                broadcastSuccess();
            } catch (SQLException e) {
                L.error("Sync DB stations error", e);
                broadcastError(e);
            }
        } else {
            // A response that reports failure also becomes an error event, carrying the server
            // message.
            broadcastError(new RuntimeException("Error response: " + stationsResponse.getMessage()));
        }
    }

    private void broadcastStart() {
    }

    private void broadcastError(Throwable t) {
        EventBus.getDefault().post(new UpdateStationsErrorEvent());
    }

    private void broadcastSuccess() {
        saveSyncTime();
        EventBus.getDefault().post(new NeedUpdateStationsEvent());
    }

    private void saveSyncTime() {
        Preferences.setSyncTime(System.currentTimeMillis());
    }

    /**
     * Example: a sync saved 30 minutes ago gives 1,800,000 ms, not above 3,600,000, so no sync
     * runs.
     */
    public static boolean isSyncNeeded() {
        return System.currentTimeMillis() - Preferences.getSyncTime() > SYNC_PERIOD;
    }
}
