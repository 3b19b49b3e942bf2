/*
 * Declares analytics hooks for starting a station from the main, favourites or search screen, and
 * for searching, opening station info or news, copying and genre filtering.
 */
package com.melnerel.radio.util;

import com.melnerel.dao.RadioStation;

public interface Analytics {

    void startPlayingFromMainScreen(RadioStation station);

    void startPlayingFromFavouritesScreen(RadioStation station);

    void startPlayingFromSearchScreen(RadioStation station);

    void addToFavourites();

    void openSearch(String query);

    void openStationInfo();

    void openNewsItem(int id);

    void openNewsList();

    void copyToClipboard();

    void genresFilterApplied();

}
