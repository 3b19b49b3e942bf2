/*
 * Checks the station database layer against the stations in stations.json, which Gson parses into
 * API models and syncData writes. Every test starts from the Dao of the application's component
 * and reads stations back through getRadioStationsByFilter, turned into id lists in cursor order.
 * The tests cover what a re-sync keeps or removes, the one-time move of an old genre preference
 * into selected flags, the sort types stored in Preferences, genre filtering with a playing
 * station, and the lookups.
 */
package com.melnerel.radio.data.db;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnerel.dao.Genre;
import com.melnerel.dao.RadioStation;
import com.melnerel.dao.RadioStationDao;
import com.melnerel.radio.App;
import com.melnerel.radio.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private Dao dao;
    private List<com.melnerel.radio.client.model.RadioStation> apiStations;

    @Before
    public void setUp() throws IOException {
        dao = ((App) RuntimeEnvironment.getApplication()).dotComponent().dao();
        apiStations = new Gson().fromJson(new FileReader("stubs/data/stations.json"),
                new TypeToken<List<com.melnerel.radio.client.model.RadioStation>>() { }.getType());
    }

    /**
     * Reads the Id column by its ordinal, in cursor order, and closes the cursor, so the caller
     * must not use the cursor afterwards.
     */
    static List<Long> ids(Cursor cursor) {
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(RadioStationDao.Properties.Id.ordinal));
        }
        cursor.close();
        return ids;
    }

    /**
     * The subscribed flag changes the order under the default sort. With true, stations 6 and 3
     * come first (6, 3, 1, 5, 2, 4); with false they come last (1, 5, 2, 4, 6, 3).
     */
    private List<Long> list(boolean favourites, RadioStation playing, boolean subscribed) {
        return ids(dao.getRadioStationsByFilter(favourites, playing, subscribed));
    }

    @Test
    public void syncWritesStationsGenresAndLinksAndRemovesTheMissing() {
        dao.syncData(apiStations, true);
        assertEquals(6, list(false, null, true).size());
        assertEquals(6, dao.getAllGenres().size());
        // Genres come back in link order: station 5 links 42 before 30.
        assertEquals(Arrays.asList(42L, 30L), genreIds(dao.getRadioStationById(5).getGenres()));

        RadioStation rock = dao.getRadioStationById(1);
        // A locally set last-played time must survive the next sync.
        rock.setLastPlayedTime(1234L);
        dao.updateStation(rock);
        // Syncing only the first three API stations should delete station 4 and genre 39, and keep
        // ids 1 to 3.
        dao.syncData(apiStations.subList(0, 3), true);

        assertEquals(Long.valueOf(1234L), dao.getRadioStationById(1).getLastPlayedTime());
        assertNull(dao.getRadioStationById(4));
        assertNull(dao.getGenre(39));
        assertEquals(Arrays.asList(1L, 2L, 3L), sorted(list(false, null, true)));
    }

    @Test
    public void oldGenreFilterPreferenceTurnsIntoSelectedFlagsOnce() {
        // The entry "rock" is not a number and is skipped. 30 and 31 become selected, and the
        // preference is then cleared so the conversion is not repeated.
        Preferences.setFilterGenreIds("30,rock,31");
        dao.syncData(apiStations, true);
        assertEquals(Arrays.asList(30L, 31L), sorted(genreIds(dao.getSelectedGenres())));
        assertNull(Preferences.getFilterGenreIds());
    }

    @Test
    public void favouritesFollowTheFavouriteSortType() {
        dao.syncData(apiStations, true);
        Preferences.setFavoriteSortType(RadioStationSortType.TITLE_ASC);
        // The favourites are stations 3 (Electro Pulse) and 1 (Rock Wave), so ascending title
        // order gives 3, 1 and descending gives 1, 3.
        assertEquals(Arrays.asList(3L, 1L), list(true, null, false));
        Preferences.setFavoriteSortType(RadioStationSortType.TITLE_DESC);
        assertEquals(Arrays.asList(1L, 3L), list(true, null, false));
    }

    @Test
    public void eachBaseSortTypeOrdersTheStations() {
        dao.syncData(apiStations, true);
        assertEquals(Arrays.asList(6L, 3L, 1L, 5L, 2L, 4L), list(false, null, true));
        assertEquals(Arrays.asList(1L, 5L, 2L, 4L, 6L, 3L), list(false, null, false));
        Preferences.setBaseSortType(RadioStationSortType.TITLE_ASC);
        // Ascending by title: Classic Hall 4, Dance Floor 6, Electro Pulse 3, Indie Garage 5, Jazz
        // Cellar 2, Rock Wave 1.
        assertEquals(Arrays.asList(4L, 6L, 3L, 5L, 2L, 1L), list(false, null, false));
        Preferences.setBaseSortType(RadioStationSortType.TITLE_DESC);
        assertEquals(Arrays.asList(1L, 2L, 5L, 3L, 6L, 4L), list(false, null, false));
        Preferences.setBaseSortType(RadioStationSortType.LAST_PLAYED_DATE_DESC);
        // Stations 1, 5 and 2 get times 200, 300 and 400, so newest first is 2, 5, 1.
        long time = 100;
        for (long id : new long[]{1, 5, 2}) {
            RadioStation station = dao.getRadioStationById(id);
            station.setLastPlayedTime(time += 100);
            dao.updateStation(station);
        }
        // Only the first three ids are checked, since the stations never played follow in an order
        // the test leaves open.
        assertEquals(Arrays.asList(2L, 5L, 1L), list(false, null, false).subList(0, 3));
    }

    @Test
    public void selectedGenresFilterTheStationsOnceEachWithAPlayingStationOutsideThemFirst() {
        dao.syncData(apiStations, true);
        // Genres 30 and 24 select stations 1, 5, 6 and 3, each listed once.
        dao.updateSelectedGenres(Arrays.asList(30L, 24L));
        assertEquals(Arrays.asList(1L, 5L, 6L, 3L), list(false, null, false));
        // Playing station 2 is outside the selection, so it is put first; station 5 is already
        // inside, so the order stays the same.
        assertEquals(Arrays.asList(2L, 1L, 5L, 6L, 3L), list(false, dao.getRadioStationById(2), false));
        assertEquals(Arrays.asList(1L, 5L, 6L, 3L), list(false, dao.getRadioStationById(5), false));
    }

    @Test
    public void genreSelectionAndStationLookups() {
        // An empty database gives -1.
        assertEquals(-1, dao.getRandomStationId());
        dao.syncData(apiStations, true);
        assertFalse(dao.isAnyGenresSelected());
        // The unknown id 999 is ignored, so only 31 ends up selected.
        dao.updateSelectedGenres(Arrays.asList(31L, 999L));
        assertTrue(dao.isAnyGenresSelected());
        assertEquals(Collections.singletonList(31L), genreIds(dao.getSelectedGenres()));
        // An empty list clears every selection.
        dao.updateSelectedGenres(Collections.<Long>emptyList());
        assertFalse(dao.isAnyGenresSelected());

        assertEquals(Arrays.asList(23L, 24L), sorted(genreIds(dao.getGenres(Arrays.asList(23L, 24L)))));
        assertTrue(dao.getRandomStationId() >= 1 && dao.getRandomStationId() <= 6);
        assertNull(dao.getRadioStationById(99));

        RadioStation jazz = dao.getRadioStationById(2);
        jazz.setIsFavorite(true);
        dao.updateStation(jazz);
        assertTrue(list(true, null, true).contains(2L));
    }

    private static List<Long> genreIds(List<Genre> genres) {
        List<Long> ids = new ArrayList<>();
        for (Genre genre : genres) {
            ids.add(genre.getId());
        }
        return ids;
    }

    private static List<Long> sorted(List<Long> ids) {
        // Sorts in place and returns the same list.
        Collections.sort(ids);
        return ids;
    }
}
