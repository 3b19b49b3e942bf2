/*
 * Keeps one process-wide handle on a private SharedPreferences file and stores in it the time the
 * campaigns were last fetched. getInstance builds the handle lazily and synchronized, so every
 * caller shares it, whatever Context each one passes.
 */
package com.melnerel.zedadslib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ads library's own preferences.
 */
public class ZedAdsPreferencesManager {

    private static final String PREFS_NAME = "zed_ads_prefs";
    private static final String KEY_CAMPAIGNS_LAST_FETCH_TIME = "campaigns_last_fetch_time";

    private static ZedAdsPreferencesManager sInstance;

    private final SharedPreferences mPrefs;

    public static synchronized ZedAdsPreferencesManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept rather than the caller's, so the singleton never
            // holds on to an Activity.
            sInstance = new ZedAdsPreferencesManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private ZedAdsPreferencesManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 when the campaigns were never fetched.
     */
    public long getCampaignsLastFetchTime() {
        return mPrefs.getLong(KEY_CAMPAIGNS_LAST_FETCH_TIME, 0);
    }

    public void setCampaignsLastFetchTime(long time) {
        // apply writes to disk in the background, but getCampaignsLastFetchTime sees the new value
        // at once.
        mPrefs.edit().putLong(KEY_CAMPAIGNS_LAST_FETCH_TIME, time).apply();
    }
}
