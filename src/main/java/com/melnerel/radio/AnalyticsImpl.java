package com.melnerel.radio;

import com.melnerel.dao.RadioStation;
import com.melnerel.radio.util.Analytics;
import com.melnerel.radio.util.YandexMetricaEvents;

import java.util.HashMap;
import java.util.Map;

/**
 * Every event goes to AppMetrica under a fixed name. Renaming a string here sends a different
 * event name.
 */
public class AnalyticsImpl implements Analytics {

    /**
     * The radioStation argument is not sent. Only the screen that playback started from is
     * recorded.
     */
    @Override
    public void startPlayingFromMainScreen(RadioStation radioStation) {
        YandexMetricaEvents.send("\u0417\u0430\u043f\u0443\u0441\u043a \u0440\u0430\u0434\u0438\u043e\u0441\u0442\u0430\u043d\u0446\u0438\u0438 \u0441 \u0433\u043b\u0430\u0432\u043d\u043e\u0433\u043e \u044d\u043a\u0440\u0430\u043d\u0430");
    }

    @Override
    public void startPlayingFromFavouritesScreen(RadioStation radioStation) {
        YandexMetricaEvents.send("\u0417\u0430\u043f\u0443\u0441\u043a \u0440\u0430\u0434\u0438\u043e\u0441\u0442\u0430\u043d\u0446\u0438\u0438 \u0441 \u044d\u043a\u0440\u0430\u043d\u0430 \u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0435");
    }

    @Override
    public void startPlayingFromSearchScreen(RadioStation radioStation) {
        YandexMetricaEvents.send("\u0417\u0430\u043f\u0443\u0441\u043a \u0440\u0430\u0434\u0438\u043e\u0441\u0442\u0430\u043d\u0446\u0438\u0438 \u0441 \u044d\u043a\u0440\u0430\u043d\u0430 \u041f\u043e\u0438\u0441\u043a");

    }

    @Override
    public void openNewsList() {

    }

    @Override
    public void openNewsItem(int newsItemId) {

    }

    @Override
    public void openSearch(String from) {
        // A new map is built on every call and holds one attribute, the source passed in. A null
        // from is stored as a null value.
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("\u041e\u0442\u043a\u0443\u0434\u0430", from);
        YandexMetricaEvents.send("\u041e\u0442\u043a\u0440\u044b\u0442\u0438\u0435 \u044d\u043a\u0440\u0430\u043d\u0430 \u041f\u043e\u0438\u0441\u043a", eventAttributes);
    }

    @Override
    public void openStationInfo() {
        YandexMetricaEvents.send("\u041e\u0442\u043a\u0440\u044b\u0442\u0438\u0435 \u043e\u043a\u043d\u0430 \u041e \u0440\u0430\u0434\u0438\u043e\u0441\u0442\u0430\u043d\u0446\u0438\u0438");
    }

    @Override
    public void addToFavourites() {
        YandexMetricaEvents.send("\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0441\u0442\u0430\u043d\u0446\u0438\u0438 \u0432 \u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0435");
    }

    @Override
    public void genresFilterApplied() {
        YandexMetricaEvents.send("\u0423\u0441\u043f\u0435\u0448\u043d\u0430\u044f \u0444\u0438\u043b\u044c\u0442\u0440\u0430\u0446\u0438\u044f \u043f\u043e \u0436\u0430\u043d\u0440\u0443");
    }

    @Override
    public void copyToClipboard() {
        YandexMetricaEvents.send("\u041d\u0430\u0436\u0430\u0442\u0438\u0435 \u043d\u0430 \u043a\u043d\u043e\u043f\u043a\u0443 \u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0432 \u0431\u0443\u0444\u0435\u0440");
    }

    public void themeApplied(String theme) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435", theme);
        YandexMetricaEvents.send("\u041f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0430 \u0442\u0435\u043c\u0430", eventAttributes);
    }
}
