/*
 * Wraps one app-private SharedPreferences file behind static getters and setters, each key with
 * its own default. init must run before any accessor, because every accessor goes through get(),
 * which throws until the shared instance is set. Setters write with apply(), so reads see the new
 * value at once while the disk write happens in the background.
 */
package com.melnerel.radio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnerel.radio.data.db.RadioStationSortType;

public class Preferences {

    /**
     * CurrentVersion code
     */
    public static final int VERSION = 1;

    private static final String STORAGE_NAME = "RadioDot";

    /**
     * Shared by all accessors, and null until init() runs.
     */
    private static SharedPreferences prefs;

    private static final String IS_FIRST_LAUNCH = "is_first_launch";
    private static final String CURRENT_VERSION = "current_version";
    private static final String SYNC_TIME = "last_sync_time";
    private static final String LAST_STATION_ID = "last_station_id";
    private static final String IS_DARK_TEXT_THEME_SETTINGS_SELECTED = "is_dark_text_theme_settings_selected";
    private static final String BASE_SORT_TYPE = "sort_type";
    private static final String FAVORITE_SORT_TYPE = "favorite_sort_type";
    private static final String SORT_TYPE_INDEX = "pref_sort_type_int";
    private static final String FILTER_GENRE_IDS = "pref_filter_genre_ids_str";
    private static final String THEME_INDEX = "thmindx";

    private Preferences() {
    }

    /**
     * Calling this again has no visible effect, because the same name returns the same stored
     * file.
     */
    public static void init(Context context) {
        prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences get() {
        if (prefs == null) {
            throw new RuntimeException("Preferences not instantiated! Call init() in the Application class onCreate.");
        }
        return prefs;
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch until setFirstLaunch(false) is
     * stored.
     */
    public static boolean isFirstLaunch() {
        return get().getBoolean(IS_FIRST_LAUNCH, true);
    }

    public static void setFirstLaunch(boolean isFirstLaunch) {
        get().edit().putBoolean(IS_FIRST_LAUNCH, isFirstLaunch).apply();
    }

    /**
     * Returns 0 when no sync time was ever stored.
     */
    public static long getSyncTime() {
        return get().getLong(SYNC_TIME, 0);
    }

    public static void setSyncTime(long syncTime) {
        get().edit().putLong(SYNC_TIME, syncTime).apply();
    }

    public static int getThemeIndex() {
        return get().getInt(THEME_INDEX, 0);
    }

    public static void setThemeIndex(int index) {
        get().edit().putInt(THEME_INDEX, index).apply();
    }

    /**
     * Stored as the enum constant's name by setBaseSortType. An empty string means nothing was
     * saved, and callers map the name back to RadioStationSortType themselves.
     */
    public static String getBaseSortType() {
        return get().getString(BASE_SORT_TYPE, "");
    }

    public static void setBaseSortType(RadioStationSortType sortType) {
        get().edit().putString(BASE_SORT_TYPE, sortType.name()).apply();
    }

    public static String getFavoriteSortType() {
        return get().getString(FAVORITE_SORT_TYPE, "");
    }

    public static void setFavoriteSortType(RadioStationSortType sortType) {
        get().edit().putString(FAVORITE_SORT_TYPE, sortType.name()).apply();
    }

    public static int getCurrentVersion() {
        return get().getInt(CURRENT_VERSION, 0);
    }

    public static void setCurrentVersion(int currentVersion) {
        get().edit().putInt(CURRENT_VERSION, currentVersion).apply();
    }

    /**
     * Returns -1 when no station has been saved yet.
     */
    public static long getLastStationId() {
        return get().getLong(LAST_STATION_ID, -1);
    }

    public static void setLastStationId(long lastStationId) {
        get().edit().putLong(LAST_STATION_ID, lastStationId).apply();
    }

    /**
     * Returns a boxed Boolean so that null means the user never chose, as distinct from an
     * explicit false.
     */
    public static Boolean isDarkTextThemeSettingsSelected() {
        return get().contains(IS_DARK_TEXT_THEME_SETTINGS_SELECTED)
                ? get().getBoolean(IS_DARK_TEXT_THEME_SETTINGS_SELECTED, false) : null;
    }

    public static void setDarkTextThemeSettingsSelected(boolean isDarkTextThemeSettingsSelected) {
        get().edit().putBoolean(IS_DARK_TEXT_THEME_SETTINGS_SELECTED, isDarkTextThemeSettingsSelected).apply();
    }

    /**
     * Kept apart from the name-based sort keys; -1 means no index has been saved.
     */
    public static int getSortTypeIndex() {
        return get().getInt(SORT_TYPE_INDEX, -1);
    }

    public static void setSortTypeIndex(int sortTypeIndex) {
        get().edit().putInt(SORT_TYPE_INDEX, sortTypeIndex).apply();
    }

    /**
     * Null means no genre filter is saved; the string keeps whatever format setFilterGenreIds
     * received.
     */
    public static String getFilterGenreIds() {
        return get().getString(FILTER_GENRE_IDS, null);
    }

    public static void setFilterGenreIds(String filterGenreIds) {
        // Null removes the key rather than storing it, so a later read returns the null default
        // again.
        if (filterGenreIds == null) {
            get().edit().remove(FILTER_GENRE_IDS).apply();
        } else {
            get().edit().putString(FILTER_GENRE_IDS, filterGenreIds).apply();
        }
    }
}
