/*
 * Holds analytics event names as string constants and forwards events to AppMetrica through
 * YandexMetrica.reportEvent, with or without a parameter map.
 */
package com.melnerel.radio.util;

import com.yandex.metrica.YandexMetrica;

import java.util.Map;

/**
 * Events which should be reported to Application Metrica
 */
public class YandexMetricaEvents {
    /**
     * These Russian texts are sent verbatim as event names, so editing one changes the name its
     * events are reported under.
     */
    public static final String START_PLAYING_FROM_MAIN = "Запуск радиостанции с главного экрана";
    public static final String START_PLAYING_FROM_FAVOURITES = "Запуск радиостанции с экрана Избранное";
    public static final String START_PLAYING_FROM_SEARCH = "Запуск радиостанции с экрана Поиск";
    public static final String ADD_TO_FAVOURITES = "Добавление станции в Избранное";
    public static final String OPEN_SEARCH = "Открытие экрана Поиск";
    public static final String OPEN_STATION_INFO = "Открытие окна О радиостанции";
    public static final String COPY_TO_CLIPBOARD = "Нажатие на кнопку Копировать в буфер";
    public static final String THEME_APPLIED = "Применена тема";
    public static final String GENRES_FILTER_APPLIED = "Успешная фильтрация по жанру";


    public static void send(String eventName) {
        YandexMetrica.reportEvent(eventName);
    }

    /**
     * The parameter map is passed through as event attributes alongside the name.
     */
    public static void send(String eventName, Map<String, Object> parameters) {
        YandexMetrica.reportEvent(eventName, parameters);
    }
}
