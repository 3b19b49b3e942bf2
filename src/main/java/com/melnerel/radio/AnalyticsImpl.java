/*
 * Implements the Analytics callbacks by sending a fixed event name from YandexMetricaEvents for
 * each user action. Most methods send the bare event. openSearch and themeApplied also attach one
 * attribute that holds the caller's string.
 */
package com.melnerel.radio;

import com.melnerel.dao.RadioStation;
import com.melnerel.radio.util.Analytics;
import com.melnerel.radio.util.YandexMetricaEvents;

import java.util.HashMap;
import java.util.Map;

/**
 * Every event goes to AppMetrica under a fixed name from YandexMetricaEvents.
 */
public class AnalyticsImpl implements Analytics {

    @Override
    public void startPlayingFromMainScreen(RadioStation radioStation) {
        // The three start-playing methods differ only in the event name, which records the screen
        // that started playback. The station argument is not sent.
        YandexMetricaEvents.send(YandexMetricaEvents.START_PLAYING_FROM_MAIN);
    }

    @Override
    public void startPlayingFromFavouritesScreen(RadioStation radioStation) {
        YandexMetricaEvents.send(YandexMetricaEvents.START_PLAYING_FROM_FAVOURITES);
    }

    @Override
    public void startPlayingFromSearchScreen(RadioStation radioStation) {
        YandexMetricaEvents.send(YandexMetricaEvents.START_PLAYING_FROM_SEARCH);

    }

    @Override
    public void openNewsList() {

    }

    @Override
    public void openNewsItem(int newsItemId) {

    }

    @Override
    public void openSearch(String from) {
        // Each call builds a new map that holds one attribute under a fixed key, with from as its
        // value. A null from is stored as it is, because HashMap accepts null values.
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("\u041e\u0442\u043a\u0443\u0434\u0430", from);
        YandexMetricaEvents.send(YandexMetricaEvents.OPEN_SEARCH, eventAttributes);
    }

    @Override
    public void openStationInfo() {
        YandexMetricaEvents.send(YandexMetricaEvents.OPEN_STATION_INFO);
    }

    @Override
    public void addToFavourites() {
        YandexMetricaEvents.send(YandexMetricaEvents.ADD_TO_FAVOURITES);
    }

    @Override
    public void genresFilterApplied() {
        YandexMetricaEvents.send(YandexMetricaEvents.GENRES_FILTER_APPLIED);
    }

    @Override
    public void copyToClipboard() {
        YandexMetricaEvents.send(YandexMetricaEvents.COPY_TO_CLIPBOARD);
    }

    public void themeApplied(String theme) {
        Map<String, Object> eventAttributes = new HashMap<>();
        // This has the same shape as openSearch: the theme string goes under its own fixed key and
        // is sent with THEME_APPLIED.
        eventAttributes.put("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435", theme);
        YandexMetricaEvents.send(YandexMetricaEvents.THEME_APPLIED, eventAttributes);
    }
}
