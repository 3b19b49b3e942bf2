/*
 * ZedAdsManager is a process-wide singleton that coordinates campaign syncing, banner preparation
 * and banner display. It is created through init, and logAppStart resets its state and forces a
 * sync through ZedAdsCampaignsSyncService. The sync result comes back as a local
 * ACTION_SYNC_COMPLETE broadcast. Success records the fetch time and picks a banner from the
 * database, then starts ZedAdsBannerPrepareService if no image path is stored yet; failure sets an
 * alarm for CampaignsSyncReceiver to retry. logAction counts user actions and, once the banner's
 * click and time thresholds are met, opens ZedAdsBannerActivity, bumps the stored view count and
 * forces another sync. Actions are ignored until logAppStart has run.
 */
package com.melnerel.zedadslib.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.melnerel.zedadslib.activity.ZedAdsBannerActivity;
import com.melnerel.zedadslib.database.DatabaseManager;
import com.melnerel.zedadslib.database.model.Banner;
import com.melnerel.zedadslib.receiver.BannerPrepareReceiver;
import com.melnerel.zedadslib.receiver.CampaignsSyncReceiver;
import com.melnerel.zedadslib.service.ZedAdsBannerPrepareService;
import com.melnerel.zedadslib.service.ZedAdsCampaignsSyncService;
import com.melnerel.zedadslib.util.Logger;
import com.melnerel.zedadslib.util.ZedAdsPreferencesManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ZedAdsManager {

    /**
     * Receivers registered in subscribe listen for these actions on the local broadcast bus, and
     * each intent's payload is read through the matching service's getResultData.
     */
    public static final String ACTION_SYNC_COMPLETE = "com.melnerel.zedadslib.SYNC_COMPLETE";
    public static final String ACTION_BANNER_PREPARE_COMPLETE = "com.melnerel.zedadslib.BANNER_PREPARE";

    private static ZedAdsManager sInstance;
    private static final String LOG_TAG = ZedAdsManager.class.getSimpleName();

    /**
     * The request code and receiver class together identify each alarm's PendingIntent, so the
     * cancel methods must use the same pair as schedule to match the alarm.
     */
    private static final int REQUEST_CODE_SYNC_CAMPAIGNS = 0;
    private static final int REQUEST_CODE_PREPARE_BANNER = 1;

    /**
     * 30 minutes, that is 1,800,000 ms; shouldRefreshCampaigns reports a sync as due only once the
     * last fetch is older than this.
     */
    private static final long CAMPAIGNS_FETCH_DEFAULT_MIN_INTERVAL_MILLIS = TimeUnit
            .MILLISECONDS
            .convert(30, TimeUnit.MINUTES);

    /**
     * 5 minutes, that is 300,000 ms after a failed fetch before the retry alarm fires.
     */
    private static final long CAMPAIGNS_FETCH_DEFAULT_RETRY_INTERVAL_MILLIS = TimeUnit
            .MILLISECONDS
            .convert(5, TimeUnit.MINUTES);

    /**
     * 30 minutes after finding no banner in the database before another sync is attempted.
     */
    private static final long NO_CAMPAIGNS_DEFAULT_UPDATE_INTERVAL_MILLIS = TimeUnit
            .MILLISECONDS
            .convert(30, TimeUnit.MINUTES);

    private long mCampaignsFetchMinIntervalMillis;
    private long mCampaignsFetchRetryIntervalMillis;
    private long mNoBannersUpdateIntervalMillis;
    /**
     * Null means unlimited retries; tryScheduleCampaignsUpdate only counts down and stops when
     * this is non-null.
     */
    private Integer mCampaignsFetchRetryLimit;

    private ZedAdsNetworkClient mNetworkClient;
    private Logger mLogger;

    /**
     * Restored to the limit by setCampaignsFetchRetryLimit and on each start; when it reaches 0
     * with a limit set, no further retry alarms are scheduled.
     */
    private Integer mCampaignsFetchRetriesLeft = null;

    /**
     * Wall-clock time of the pending sync alarm, or null when none is pending; while set, a
     * repeated failure uses no extra retry and can only move the alarm earlier.
     */
    private Long mNextCampaignsUpdateRetryTime;

    private boolean mActionsLogEnabled = true;
    /**
     * Stays null until logAppStart, so logAction does nothing before then; it is also reset after
     * each shown banner, so the banner's timeViews is measured from the last show.
     */
    private Long mAppStartTime = null;
    /**
     * Actions since the last start or the last shown banner, compared with the banner's
     * getTotalClicks.
     */
    private int mActionsCount;

    private AlarmManager mAlarmManager;

    private final Context mContext;
    private String mClientId;
    private String mClientSecret;
    private Banner mBannerToShow;

    /**
     * Show count and limit checked in logAction; the count rises in handleBannerDisplayed and
     * returns to 0 on every start, so the limit applies per app start, and -1 or any negative
     * limit means no limit.
     */
    private int mBannerShowsCount = 0;
    private int mBannerShowsLimitCount = -1;

    /**
     * Only the first call builds the instance; later calls, including any with other credentials,
     * are ignored.
     */
    public static void init(Context context, String clientId, String clientSecret) {
        if (sInstance == null) {
            sInstance = new ZedAdsManager(context, clientId, clientSecret);
        }
    }

    /**
     * Throws until init has been called at least once.
     */
    public static ZedAdsManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Instance is not initialized");
        }
        return sInstance;
    }

    /**
     * Order matters: setLogLevel dereferences mLogger, so initLogger must come first, and
     * initNetwork hands mLogger to the client; the application context is kept so the singleton
     * holds no activity.
     */
    public ZedAdsManager(Context context, String clientId, String clientSecret) {
        mContext = context.getApplicationContext();
        this.mClientId = clientId;
        this.mClientSecret = clientSecret;
        subscribe();
        initLogger();
        setLogLevel(Logger.LogLevel.NONE);
        initFetchIntervalValues();
        initNetwork();
        initAlarmManager();
    }

    /**
     * The remaining count is reset as well, so a new limit takes effect at once; passing null
     * removes the limit.
     */
    public void setCampaignsFetchRetryLimit(Integer campaignsFetchRetryLimit) {
        mCampaignsFetchRetryLimit = campaignsFetchRetryLimit;
        mCampaignsFetchRetriesLeft = mCampaignsFetchRetryLimit;
    }

    public void setActionsLogEnabled(boolean actionsLogEnabled) {
        mActionsLogEnabled = actionsLogEnabled;
        if (actionsLogEnabled) {
            log("Enabling actions log");
        } else {
            log("Disabling actions log");
        }
    }

    public void setBannerShowsLimitCount(int bannerShowsLimitCount) {
        this.mBannerShowsLimitCount = bannerShowsLimitCount;
    }


    private void initAlarmManager() {
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    private void subscribe() {
        // The receivers are inner classes, so their callbacks act on this instance's state.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.registerReceiver(new SyncIntentsBroadcastReceiver(), new IntentFilter(ACTION_SYNC_COMPLETE));
        localBroadcastManager.registerReceiver(new BannerPrepareIntentsBroadcastReceiver(), new IntentFilter(ACTION_BANNER_PREPARE_COMPLETE));
    }

    private void initLogger() {
        mLogger = new Logger(LOG_TAG);
    }

    private void initNetwork() {
        // The system property zedads.endpoint replaces the default endpoint; unset, it stays.
        mNetworkClient = new ZedAdsNetworkClient.Builder()
                .setEndpointUrl(System.getProperty("zedads.endpoint"))
                .setClientId(mClientId)
                .setClientSecret(mClientSecret)
                .setLogger(mLogger)
                .build();
    }

    public ZedAdsNetworkClient getNetworkClient() {
        return mNetworkClient;
    }

    /**
     * A null level falls back to NONE, the same level the constructor sets.
     */
    public void setLogLevel(Logger.LogLevel logLevel) {
        if (logLevel == null) {
            logLevel = Logger.LogLevel.NONE;
        }
        mLogger.setLogLevel(logLevel);

        log("Setting log level: " + logLevel.toString());
    }

    private void initFetchIntervalValues() {
        setCampaignsFetchMinInterval(CAMPAIGNS_FETCH_DEFAULT_MIN_INTERVAL_MILLIS);
        setCampaignsFetchRetryInterval(CAMPAIGNS_FETCH_DEFAULT_RETRY_INTERVAL_MILLIS);
        setNoBannersUpdateInterval(NO_CAMPAIGNS_DEFAULT_UPDATE_INTERVAL_MILLIS);
    }

    public void setCampaignsFetchMinInterval(long millis) {
        log("Setting campaigns min fetch interval to " + millis);
        mCampaignsFetchMinIntervalMillis = millis;
    }

    public void setCampaignsFetchRetryInterval(long millis) {
        log("Setting campaigns fetch retry interval to " + millis);
        mCampaignsFetchRetryIntervalMillis = millis;
    }

    public void setNoBannersUpdateInterval(long millis) {
        log("Setting no campaigns update interval to " + millis);
        mNoBannersUpdateIntervalMillis = millis;
    }

    /**
     * The reset comes first so that stale retry counts, alarms and the previous banner cannot
     * affect the forced refresh, which ignores the minimum fetch interval.
     */
    private void start() {
        reset();
        log("Started");

        log("Trying to refresh campaigns information");
        refreshCampaignsInformation(true);
    }

    private void reset() {
        // Reset campaigns fetch retries count
        mCampaignsFetchRetriesLeft = mCampaignsFetchRetryLimit;

        // Reset app start time - app was started
        resetAppStartTime();

        // Reset actions count
        resetActionsCount();

        // Reset current banner to show
        mBannerToShow = null;

        // Reset next campaigns update time
        mNextCampaignsUpdateRetryTime = null;

        // The per-start show counter used by the show limit in logAction.
        mBannerShowsCount = 0;


        // Removes alarms from an earlier start so an old retry or prepare cannot fire into the
        // fresh state.
        cancelCampaignsUpdateScheduledTask();
        cancelBannerPrepareScheduledTask();
    }

    private void cancelCampaignsUpdateScheduledTask() {
        log("Canceling campaigns update alarm");
        PendingIntent pendingIntent = getPendingIntent(REQUEST_CODE_SYNC_CAMPAIGNS, CampaignsSyncReceiver.class, 0);
        mAlarmManager.cancel(pendingIntent);
    }

    private void cancelBannerPrepareScheduledTask() {
        log("Canceling banner prepare alarm");
        PendingIntent pendingIntent = getPendingIntent(REQUEST_CODE_PREPARE_BANNER, BannerPrepareReceiver.class, 0);
        mAlarmManager.cancel(pendingIntent);
    }

    /**
     * A fetch happens when forced or when shouldRefreshCampaigns reports the data as stale;
     * otherwise the existing database contents go straight to banner selection.
     */
    public void refreshCampaignsInformation(boolean forceRefresh) {
        boolean fetchCampaigns = forceRefresh || shouldRefreshCampaigns();

        // The retry time is cleared when a fetch is about to run or the alarm time has already
        // passed, so the next failure counts as a new attempt and can set a fresh alarm.
        if (mNextCampaignsUpdateRetryTime != null
                && (fetchCampaigns || mNextCampaignsUpdateRetryTime <= System.currentTimeMillis())) {
            mNextCampaignsUpdateRetryTime = null;
        }

        if (fetchCampaigns) {
            log("Refreshing campaigns information");
            ZedAdsCampaignsSyncService.start(mContext, forceRefresh);
        } else {
            log("No need to refresh campaigns information");
            onCampaignsRefreshSuccess();
        }
    }

    /**
     * The fetch time is stored only on success, so after a failure shouldRefreshCampaigns stays
     * true and the retry alarm's sync really fetches.
     */
    private void onCampaignsRefreshFinish(boolean refreshSuccessful) {
        if (refreshSuccessful) {
            ZedAdsPreferencesManager prefs = getPrefs();
            prefs.setCampaignsLastFetchTime(System.currentTimeMillis());
            onCampaignsRefreshSuccess();
        } else {
            onCampaignsRefreshFailure();
        }
    }

    private void onCampaignsRefreshSuccess() {
        log("Campaigns fetch success");
        findNextBanner();
    }

    private void onCampaignsRefreshFailure() {
        log("Campaigns fetch failure");

        tryScheduleCampaignsUpdate(mCampaignsFetchRetryIntervalMillis);
    }

    /**
     * Example with limit 3: the first failure with no alarm lowers the retries left to 2 and sets
     * an alarm at now + 300,000 ms. A second failure before that alarm clears finds alarmSet true,
     * so no retry is used, and the alarm is replaced only if the new time is earlier.
     */
    private void tryScheduleCampaignsUpdate(long retryInMillis) {
        boolean retryLimitSet = mCampaignsFetchRetriesLeft != null;
        if (retryLimitSet && mCampaignsFetchRetriesLeft <= 0) {
            // No retry count left, cannot retry
            return;
        }
        boolean alarmSet = mNextCampaignsUpdateRetryTime != null;

        if (!alarmSet && retryLimitSet) {
            // Alarm wasn't set, a new retry attempt is used up
            mCampaignsFetchRetriesLeft--;
        }

        long desiredAlarmTime = System.currentTimeMillis() + retryInMillis;
        if (!alarmSet || mNextCampaignsUpdateRetryTime > desiredAlarmTime) {
            // Either alarm is not set, or desired time is earlier
            mNextCampaignsUpdateRetryTime = desiredAlarmTime;
            log("Scheduling campaigns update in " + retryInMillis + " millis");

            schedule(mNextCampaignsUpdateRetryTime, REQUEST_CODE_SYNC_CAMPAIGNS, CampaignsSyncReceiver.class);
        }
    }

    /**
     * On API levels below 19 a plain set is exact; on 19 to 22 setExact keeps it exact; from 23
     * setExactAndAllowWhileIdle also lets it fire in Doze. FLAG_CANCEL_CURRENT from the
     * two-argument getPendingIntent replaces any earlier PendingIntent with the same code.
     */
    private void schedule(long alarmTime, int requestCode, Class<?> intentClass) {
        PendingIntent pendingIntent = getPendingIntent(requestCode, intentClass);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
    }

    private PendingIntent getPendingIntent(int requestCode, Class<?> intentClass) {
        return getPendingIntent(requestCode, intentClass, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The cancel methods pass flags 0, which returns a PendingIntent that matches the scheduled
     * one, so AlarmManager.cancel can find it.
     */
    private PendingIntent getPendingIntent(int requestCode, Class<?> intentClass, int flags) {
        Intent intent = new Intent(mContext, intentClass);
        return PendingIntent.getBroadcast(mContext, requestCode, intent, flags);
    }

    /**
     * Success is judged from the image paths in the database, not from the service's result.
     */
    private void onBannerPrepareFinish(String bannerId) {
        boolean bannerPrepared = checkBannerPrepared(bannerId);
        if (bannerPrepared) {
            onBannerPrepareSuccess(bannerId);
        } else {
            onBannerPrepareFailure(bannerId);
        }
    }

    private void onBannerPrepareSuccess(String bannerId) {
        log("Banner prepared with id " + bannerId);
    }

    private void onBannerPrepareFailure(String bannerId) {
        log("Failed to prepare banner with id " + bannerId);
        // A failed prepare is retried after 5 minutes through BannerPrepareReceiver, with no retry
        // limit, unlike campaign syncs.
        schedule(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES),
                REQUEST_CODE_PREPARE_BANNER,
                BannerPrepareReceiver.class);
    }

    /**
     * The database's getBanner() decides which banner comes next; the logged remaining actions is
     * totalClicks minus actions so far, for example 10 − 4 = 6, and can go negative once the count
     * has passed the threshold.
     */
    public void findNextBanner() {
        log("Searching for next banner to show");

        mBannerToShow = getDatabase().getBanner();
        if (mBannerToShow != null) {
            int actionsRemaining = mBannerToShow.getTotalClicks() - mActionsCount;
            log("Showing banner with id " + mBannerToShow.getId() +
                    " in " + actionsRemaining + " action(s)" +
                    " and " + mBannerToShow.getTimeViews() + " second(s)");
            prepareBanner(mBannerToShow);
        } else {
            log("No banners to show for now");
            // An empty database is handled like a failed sync, but on the longer no-banners
            // interval, and it uses the same retry budget.
            tryScheduleCampaignsUpdate(mNoBannersUpdateIntervalMillis);
        }
    }

    /**
     * The prepare service starts only when no image path is stored yet, so a prepared banner is
     * not downloaded again.
     */
    private void prepareBanner(Banner banner) {
        boolean prepared = checkBannerPrepared(banner);
        if (!prepared) {
            log("Preparing banner with id " + banner.getId());
            ZedAdsBannerPrepareService.start(mContext, banner.getId());
        }
    }

    public boolean checkBannerPrepared(String bannerId) {
        Banner banner = getDatabase().getBanner(bannerId);
        return checkBannerPrepared(banner);
    }

    /**
     * A banner counts as prepared when at least one orientation has a stored image path.
     */
    private boolean checkBannerPrepared(Banner banner) {
        return banner.getImagePathVertical() != null || banner.getImagePathHorizontal() != null;
    }

    public void logAppStart() {
        start();
    }

    private void resetActionsCount() {
        log("Actions counter has been reset");
        mActionsCount = 0;
    }

    private void resetAppStartTime() {
        log("App start time has been reset");
        mAppStartTime = System.currentTimeMillis();
    }

    /**
     * When a check fails the action is still counted, so the count keeps rising past the threshold
     * and the banner shows on the first action after every check passes. For example, with
     * timeViews 60 the time check needs 60,000 ms, so an action at 45,000 ms since start returns
     * early.
     */
    public void logAction() {
        if (mActionsLogEnabled) {
            if (mAppStartTime == null) {
                log("Cannot log action - app start is not logged");
            } else {
                log("Action logged");
                mActionsCount++;

                if (mBannerToShow != null && mActionsCount >= mBannerToShow.getTotalClicks()) {
                    if (!connectedToNetwork()) {
                        log("Cannot show banner - no internet connection");
                        return;
                    }

                    if (System.currentTimeMillis() - mAppStartTime <
                            TimeUnit.MILLISECONDS.convert(mBannerToShow.getTimeViews(),
                                    TimeUnit.SECONDS)) {
                        log("Cannot show banner for now, too little time passed");
                        return;
                    }

                    if (!checkBannerPrepared(mBannerToShow.getId())) {
                        log("Cannot show banner for now, banner is not prepared");
                        return;
                    }

                    if (mBannerShowsLimitCount >= 0 && mBannerShowsCount >= mBannerShowsLimitCount) {
                        log("Cannot display banner - banner show count limit reached");
                        return;
                    }

                    // Both counters restart here so that the next banner's action and time
                    // thresholds are measured from this show.
                    resetActionsCount();
                    resetAppStartTime();

                    // The banner is reloaded so the increment is applied to the view count
                    // currently stored in the database, not to the copy held since selection.
                    mBannerToShow = getDatabase().getBanner(mBannerToShow.getId());
                    mBannerToShow.setViewsCount(mBannerToShow.getViewsCount() + 1);
                    getDatabase().updateBanner(mBannerToShow);

                    showPromo(mBannerToShow.getId());
                    // A forced refresh after each show syncs again and then selects and prepares
                    // the next banner.
                    refreshCampaignsInformation(true);
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because mContext is the application context, not an
     * activity.
     */
    private void showPromo(String bannerId) {
        log("Showing banner with id = " + bannerId);
        Intent adsIntent = new Intent(mContext, ZedAdsBannerActivity.class);
        adsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        args.putString("banner_id", bannerId);
        adsIntent.putExtras(args);
        mContext.startActivity(adsIntent);
    }

    /**
     * The show count raised here is what logAction compares with the show limit. Once the stored
     * views reach getNumberViews, only the vertical image path is cleared, in the database first
     * and then on disk; the horizontal path is left as it is.
     */
    public void handleBannerDisplayed(String bannerId) {
        log("Banner displayed: " + bannerId);

        mBannerShowsCount++;

        Banner banner = getDatabase().getBanner(bannerId);

        if (banner.getViewsCount() >= banner.getNumberViews()) {
            log("Cleaning up images for banner with id " + bannerId);

            String filename = banner.getImagePathVertical();
            if (filename != null) {
                banner.setImagePathVertical(null);
                getDatabase().updateBanner(banner);

                new File(filename).delete();
            }
        }
    }

    /**
     * Any single connected network counts; the API 21+ branch walks getAllNetworks, and older
     * versions use the deprecated getAllNetworkInfo.
     */
    private boolean connectedToNetwork() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = cm.getAllNetworks();
            for (Network n : networks) {
                NetworkInfo nInfo = cm.getNetworkInfo(n);
                if (nInfo != null && nInfo.isConnected()) {
                    connected = true;
                    break;
                }
            }
        } else {
            //noinspection deprecation
            android.net.NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                //noinspection deprecation
                for (android.net.NetworkInfo anInfo : info) {
                    if (anInfo.getState() == android.net.NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    }
                }
            }
        }

        return connected;
    }


    /**
     * The comparison is strictly greater: with the 30-minute default and a last fetch 20 minutes
     * ago, 1,200,000 > 1,800,000 is false, so no fetch.
     */
    public boolean shouldRefreshCampaigns() {
        long lastFetchTime = getPrefs().getCampaignsLastFetchTime();
        long now = System.currentTimeMillis();

        long timeSinceLastFetch = now - lastFetchTime;

        return timeSinceLastFetch > mCampaignsFetchMinIntervalMillis;
    }

    /**
     * The null check covers calls made before initLogger has assigned mLogger.
     */
    private void log(String message) {
        if (mLogger != null) {
            mLogger.log(message);
        }
    }

    public Logger getLogger() {
        return mLogger;
    }


    private DatabaseManager getDatabase() {
        return DatabaseManager.getInstance(mContext);
    }

    private ZedAdsPreferencesManager getPrefs() {
        return ZedAdsPreferencesManager.getInstance(mContext);
    }


    /**
     * Passes the sync service's success flag from the broadcast intent into
     * onCampaignsRefreshFinish.
     */
    private class SyncIntentsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCampaignsRefreshFinish(ZedAdsCampaignsSyncService.getResultData(intent).isSuccess());
        }
    }

    /**
     * Passes the prepared banner's id into onBannerPrepareFinish, which checks the database
     * itself.
     */
    private class BannerPrepareIntentsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBannerPrepareFinish(ZedAdsBannerPrepareService.getResultData(intent).getBannerId());
        }
    }
}
