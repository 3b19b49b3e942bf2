/*
 * Fetches the campaign list from the network on a background worker thread and hands it to the
 * database. start() takes the shared wake lock and queues an intent with a force flag.
 * onHandleIntent runs only when forced or when the manager says a refresh is due. It converts each
 * campaign item and its banner items into database models, then sends a local completion broadcast
 * whose success flag getResultData reads back.
 */
package com.melnerel.zedadslib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melnerel.zedadslib.database.DatabaseManager;
import com.melnerel.zedadslib.database.model.Banner;
import com.melnerel.zedadslib.database.model.Campaign;
import com.melnerel.zedadslib.network.ZedAdsManager;
import com.melnerel.zedadslib.network.model.DataResponse;
import com.melnerel.zedadslib.network.model.ZedAdsBannerItem;
import com.melnerel.zedadslib.network.model.ZedAdsCampaignItem;

import java.util.ArrayList;
import java.util.List;

public class ZedAdsCampaignsSyncService extends IntentService {

    private static final String EXTRA_KEY_FORCE_REFRESH = "force_refresh";

    private static final String RESULT_EXTRA_KEY_SUCCESS = "success";

    public ZedAdsCampaignsSyncService() {
        super(ZedAdsCampaignsSyncService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean success = false;

        final ZedAdsManager zam = ZedAdsManager.getInstance();

        final boolean forceRefresh = intent.getBooleanExtra(EXTRA_KEY_FORCE_REFRESH, false);

        try {
            // When the refresh is neither forced nor due, nothing is fetched and no broadcast is
            // sent; only the wake lock is released.
            if (forceRefresh || zam.shouldRefreshCampaigns()) {
                DataResponse<List<ZedAdsCampaignItem>> response = zam
                        .getNetworkClient()
                        .getCampaignsListSync();

                // success is true only for a non-null response that reports success; a null or
                // failed response still produces a broadcast, with success set to false.
                success = response != null && response.isSuccess();

                List<ZedAdsCampaignItem> data = success ? response.getData() : null;

                // A successful response with null data stores nothing but still broadcasts success
                // as true.
                if (data != null) {
                    addCampaignsToDatabase(data);
                }

                Intent syncCompletedIntent = new Intent(ZedAdsManager.ACTION_SYNC_COMPLETE);
                syncCompletedIntent.putExtra(RESULT_EXTRA_KEY_SUCCESS, success);
                LocalBroadcastManager.getInstance(this).sendBroadcast(syncCompletedIntent);
            }
        } finally {
            // Balances the acquire made in start()
            BackgroundWakeLockManager.getInstance(getApplicationContext()).release();
        }
    }

    /**
     * Each banner is tagged with its campaign's id and gets 0 as its sixth constructor argument;
     * the whole list is written in a single updateCampaignsList call.
     */
    private void addCampaignsToDatabase(List<ZedAdsCampaignItem> data) {
        final List<Campaign> campaignList = new ArrayList<>(data.size());

        for (ZedAdsCampaignItem item : data) {
            String id = item.getCampaignId();

            List<Banner> bannersList = new ArrayList<>();

            List<ZedAdsBannerItem> banners = item.getBanners();

            // A campaign item whose banner list is null makes this loop throw
            // NullPointerException.
            for (ZedAdsBannerItem bannerItem : banners) {
                Banner banner = new Banner(
                        bannerItem.getId(),
                        bannerItem.getTimeViews(),
                        bannerItem.getTotalClicks(),
                        bannerItem.getNumberViews(),
                        bannerItem.getDate(),
                        0,
                        id);
                bannersList.add(banner);
            }

            campaignList.add(new Campaign(id, bannersList));
        }

        DatabaseManager.getInstance(getApplicationContext()).updateCampaignsList(campaignList);
    }

    public static void start(Context context, boolean forceRefresh) {
        BackgroundWakeLockManager.getInstance(context).acquire();

        Intent syncService = new Intent(context, ZedAdsCampaignsSyncService.class);
        syncService.putExtra(EXTRA_KEY_FORCE_REFRESH, forceRefresh);
        context.startService(syncService);
    }

    /**
     * If the extra is missing, it reads as false.
     */
    public static ResultData getResultData(Intent intent) {
        return new ResultData(intent.getBooleanExtra(RESULT_EXTRA_KEY_SUCCESS, false));
    }

    public static class ResultData {

        private final boolean mSuccess;

        private ResultData(boolean success) {
            this.mSuccess = success;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }
}
