/*
 * Downloads a banner's images on a background worker thread and records where they were stored.
 * start() takes the shared wake lock and queues an intent that carries the banner id.
 * onHandleIntent skips banners the manager reports as prepared. Otherwise it fetches a vertical
 * and then a horizontal image sized to the screen, saves each one as a PNG, writes its path into
 * the banner row, and sends a local completion broadcast that getResultData decodes.
 */
package com.melnerel.zedadslib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.melnerel.zedadslib.database.DatabaseManager;
import com.melnerel.zedadslib.database.model.Banner;
import com.melnerel.zedadslib.network.ZedAdsManager;
import com.melnerel.zedadslib.util.IOUtils;

public class ZedAdsBannerPrepareService extends IntentService {

    private static final String EXTRA_KEY_BANNER_ID = "banner_id";

    private static final String FILES_CACHE_FOLDER = "zed_ads_cache_files";

    public ZedAdsBannerPrepareService() {
        super(ZedAdsBannerPrepareService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final String bannerId = intent.getStringExtra(EXTRA_KEY_BANNER_ID);

            // A banner that is already prepared is not downloaded again and gets no completion
            // broadcast, but the wake lock is still released.
            if (!ZedAdsManager.getInstance().checkBannerPrepared(bannerId)) {
                final Banner banner = DatabaseManager.getInstance(this).getBanner(bannerId);

                downloadAndStoreBannerImage(banner, 1);
                downloadAndStoreBannerImage(banner, 2);

                // The broadcast is sent even when one or both downloads return nothing, so
                // receiving it does not by itself mean the image paths were set.
                broadcastFinish(bannerId);
            }
        } finally {
            // Balances the acquire made in start()
            BackgroundWakeLockManager.getInstance(getApplicationContext()).release();
        }
    }

    private void broadcastFinish(String bannerId) {
        Intent prepareCompletedIntent = new Intent(ZedAdsManager.ACTION_BANNER_PREPARE_COMPLETE);
        prepareCompletedIntent.putExtra(EXTRA_KEY_BANNER_ID, bannerId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(prepareCompletedIntent);
    }

    /**
     * An orientationInt of 1 means vertical and 2 means horizontal; any other value is treated as
     * vertical, both for the request and for the path field that gets set.
     */
    private void downloadAndStoreBannerImage(Banner banner, int orientationInt) {
        String orientation;
        switch (orientationInt) {
            case 1:
                orientation = "vertical";
                break;
            case 2:
                orientation = "horizontal";
                break;
            default:
                orientation = "vertical";
                break;
        }

        // Both orientations request the same current display size, so on a 1080x1920 screen each
        // request passes width 1080 and height 1920.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        final Bitmap bitmap = ZedAdsManager.getInstance().getNetworkClient()
                .downloadBannerImage(banner.getId(), banner.getCampaignId(), width, height, orientation);
        if (bitmap != null) {
            // The file name is the current time in milliseconds, so images saved in different
            // milliseconds go to separate files instead of overwriting each other.
            final String bitmapPath = storeImage(bitmap, String.valueOf(System.currentTimeMillis()));
            if (bitmapPath != null) {
                switch (orientationInt) {
                    case 1:
                        banner.setImagePathVertical(bitmapPath);
                        break;
                    case 2:
                        banner.setImagePathHorizontal(bitmapPath);
                        break;
                    default:
                        banner.setImagePathVertical(bitmapPath);
                        break;
                }

                // The same banner object is written back after each image, so when both downloads
                // succeed the second update carries both paths.
                final DatabaseManager databaseManager = DatabaseManager.getInstance(getApplicationContext());
                databaseManager.updateBanner(banner);
            }
        }
    }

    private String storeImage(Bitmap bitmap, String fileName) {
        return IOUtils.saveImageToInternalStorage(this, FILES_CACHE_FOLDER, bitmap, fileName + ".png");
    }

    /**
     * Start the service through this method rather than with startService directly, because the
     * wake lock taken here is released only at the end of onHandleIntent.
     */
    public static void start(Context context, String bannerId) {
        BackgroundWakeLockManager.getInstance(context).acquire();

        Intent prepareService = new Intent(context, ZedAdsBannerPrepareService.class);
        prepareService.putExtra(EXTRA_KEY_BANNER_ID, bannerId);
        context.startService(prepareService);
    }

    public static ResultData getResultData(Intent intent) {
        return new ResultData(intent.getStringExtra(EXTRA_KEY_BANNER_ID));
    }

    public static class ResultData {

        private final String mBannerId;

        private ResultData(String bannerId) {
            this.mBannerId = bannerId;
        }

        public String getBannerId() {
            return mBannerId;
        }
    }
}
