/*
 * Wraps a greenDAO session over the "radio" SQLite database for stations, genres and the join
 * table that links them. syncData merges a list of API stations into local data by copying each
 * station and its genres and adding join rows. It can then prune rows missing from the list and
 * apply genre selections saved in preferences. The genres' selected flags drive
 * getRadioStationsByFilter, which builds the cursor behind the station list, sorted by
 * RadioStationSortType. The session caches loaded entities, and syncData and updateSelectedGenres
 * clear or detach that cache after bulk writes.
 */
package com.melnerel.radio.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melnerel.dao.DaoMaster;
import com.melnerel.dao.DaoSession;
import com.melnerel.dao.Genre;
import com.melnerel.dao.GenreDao;
import com.melnerel.dao.JoinStationsWithGenres;
import com.melnerel.dao.JoinStationsWithGenresDao;
import com.melnerel.dao.RadioStation;
import com.melnerel.dao.RadioStationDao;
import com.melnerel.radio.util.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dao {
    private static final Logger L = LoggerFactory.getLogger(Dao.class);
    private DaoMaster.OpenHelper helper;
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    /**
     * The database is opened for writing here in the constructor, so building a Dao does disk work
     * on the calling thread.
     */
    public Dao(Context context) {
        helper = new RadioOpenHelper(context);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * With clearBeforeAdd, every join row is dropped first, because syncStation inserts one per
     * station-genre pair. After the loop, genres and stations whose ids were not in this batch are
     * deleted. Example: local stations 1, 2 and 3 with API stations 2 and 4 leave 2 and 4. Without
     * the flag, nothing is deleted.
     */
    public void syncData(List<com.melnerel.radio.client.model.RadioStation> apiStations, boolean clearBeforeAdd) {
        RadioStationDao stationDao = daoSession.getRadioStationDao();
        List<Integer> newStationsIds = new ArrayList<>();
        List<Integer> newGenresIds = new ArrayList<>();
        if (clearBeforeAdd) {
            daoSession.getJoinStationsWithGenresDao().deleteAll();
        }
        if (apiStations != null) {
            for (com.melnerel.radio.client.model.RadioStation apiStation : apiStations) {
                newStationsIds.add(apiStation.getId());
                syncStation(apiStation, newGenresIds);
            }
        }
        if (clearBeforeAdd) {
            daoSession
                    .getGenreDao()
                    .queryBuilder()
                    .where(GenreDao.Properties.Id.notIn(newGenresIds))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            stationDao
                    .queryBuilder()
                    .where(RadioStationDao.Properties.Id.notIn(newStationsIds))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();

        }
        // Genre ids saved in preferences as a comma-separated string, e.g. "3,7", mark those
        // genres selected. Parts that can't be parsed are logged and skipped, and unknown ids are
        // only logged. The preference is then cleared, so each saved selection is applied once.
        if (!TextUtils.isEmpty(Preferences.getFilterGenreIds())) {
            L.debug("Get filter by genres from preferences");
            String[] stringIds = Preferences.getFilterGenreIds().split(",");
            for (String stringId : stringIds) {

                Genre genre;
                try {
                    genre = getGenre(Long.parseLong(stringId));
                } catch (NumberFormatException e) {
                    L.error("Parse string id error", e);
                    continue;
                }

                if (genre != null) {
                    genre.setSelected(true);
                    updateGenres(genre);
                } else {
                    L.debug("Genre not found by id = {}", stringId);
                }
            }
            Preferences.setFilterGenreIds(null);
        }
        // Clearing the session's identity scope makes later loads read the rows just written, not
        // entities cached before the sync.
        daoSession.clear();
    }

    /**
     * An existing station row is loaded first so that fields this method doesn't copy, such as
     * LastPlayedTime, survive insertOrReplace. Existing genres keep their selected flag, and new
     * genres start unselected.
     */
    private void syncStation(com.melnerel.radio.client.model.RadioStation apiStation, List<Integer> newGenresIds) {
        RadioStationDao stationDao = daoSession.getRadioStationDao();
        GenreDao genreDao = daoSession.getGenreDao();
        JoinStationsWithGenresDao joinDao = daoSession.getJoinStationsWithGenresDao();

        RadioStation station = getRadioStationById(apiStation.getId());
        if (station == null) {
            station = new RadioStation();
            station.setId(apiStation.getId().longValue());
        }
        station.setTitle(apiStation.getTitle());
        station.setDescription(apiStation.getDescription());
        station.setViewsCount(apiStation.getViewsCount());
        station.setImageUrl(apiStation.getImageUrl());
        station.setIsFree(apiStation.getIsFree());
        station.setIsFavorite(apiStation.getIsFavorite());
        stationDao.insertOrReplace(station);
        List<com.melnerel.radio.client.model.Genre> genres = apiStation.getGenres();
        for (com.melnerel.radio.client.model.Genre apiGenre : genres) {
            // The id is recorded for every genre of every station, so duplicates are expected; the
            // notIn prune in syncData only needs membership.
            newGenresIds.add(apiGenre.getId());
            Genre genre = getGenre(apiGenre.getId());
            if (genre == null) {
                genre = new Genre(apiGenre.getId().longValue(), apiGenre.getName(), false);
            } else {
                genre.setName(apiGenre.getName());
            }
            genreDao.insertOrReplace(genre);
            JoinStationsWithGenres stationWithGenre = new JoinStationsWithGenres();
            stationWithGenre.setStationId(station.getId());
            stationWithGenre.setGenreId(genre.getId());
            joinDao.insert(stationWithGenre);
        }
    }

    public RadioStation getRadioStationById(long stationId) {
        return daoSession
                .getRadioStationDao()
                .load(stationId);
    }

    public Genre getGenre(long id) {
        return daoSession
                .getGenreDao()
                .load(id);
    }

    public void updateGenres(Genre... genres) {
        daoSession
                .getGenreDao()
                .updateInTx(genres);
    }

    public List<Genre> getSelectedGenres() {
        return daoSession
                .getGenreDao()
                .queryBuilder()
                .where(GenreDao.Properties.Selected.eq(true))
                .list();
    }

    public List<Genre> getAllGenres() {
        return daoSession
                .getGenreDao()
                .loadAll();
    }

    public boolean isAnyGenresSelected() {
        long count = daoSession
                .getGenreDao()
                .queryBuilder()
                .where(GenreDao.Properties.Selected.eq(true))
                .count();
        return count > 0;
    }

    /**
     * Picks one random row with ORDER BY RANDOM() LIMIT 1 and returns its id, or -1 when the
     * station table is empty. SELECT * keeps the columns in property order, so the Id ordinal
     * points at the id column. The cursor is closed in every case.
     */
    public long getRandomStationId() {
        Cursor cursor = daoMaster.getDatabase()
                .rawQuery("SELECT * FROM " + daoSession.getRadioStationDao().getTablename()
                        + " ORDER BY RANDOM() LIMIT 1;", null);
        try {
            return cursor.moveToPosition(0) ? cursor.getLong(RadioStationDao.Properties.Id.ordinal) : -1;
        } finally {
            cursor.close();
        }
    }

    public List<Genre> getGenres(List<Long> ids) {
        return daoSession
                .getGenreDao()
                .queryBuilder()
                .where(GenreDao.Properties.Id.in(ids))
                .list();
    }

    /**
     * Sets selected to true only for genres whose id is in genresIds and false for all the rest,
     * written in one transaction. For example, genres 1, 2 and 3 with ids [2] leave only genre 2
     * selected. detachAll drops the cached genre entities so later reads come from the database.
     */
    public void updateSelectedGenres(List<Long> genresIds) {
        List<Genre> genres = daoSession
                .getGenreDao()
                .loadAll();
        for (Genre genre : genres) {
            boolean isSelected = false;
            for (long id : genresIds) {
                if (genre.getId() == id) {
                    isSelected = true;
                    break;
                }
            }
            genre.setSelected(isSelected);
        }
        daoSession
                .getGenreDao()
                .updateInTx(genres);
        daoSession
                .getGenreDao()
                .detachAll();
    }

    /**
     * Favourites mode ignores genres and uses the favourite sort. Otherwise, when any genre is
     * selected, stations are joined to the join table and kept when one of their genres is
     * selected; distinct removes the duplicate a station would produce by matching two genres. If
     * the playing station matches none of the selected genres, a one-row cursor for it is merged
     * in front so it stays first. With no genres selected, all stations are returned.
     */
    public Cursor getRadioStationsByFilter(boolean isFavourite, RadioStation currentPlayingStation, boolean subscribed) {
        RadioStationDao stationDao = daoSession.getRadioStationDao();
        QueryBuilder<RadioStation> queryBuilder = stationDao
                .queryBuilder();
        Cursor filteredStationsCursor;
        if (isFavourite) {
            queryBuilder.where(RadioStationDao.Properties.IsFavorite.eq(true));
            setOrderBy(queryBuilder, RadioStationSortType.getFavoriteType(), subscribed);
            filteredStationsCursor = queryBuilder.buildCursor().query();
        } else {
            boolean needAddCurrentStationToFirstPosition = false;
            List<Genre> selectedGenres = getSelectedGenres();
            if (selectedGenres != null && selectedGenres.size() > 0) {
                List<Long> genresIds = new ArrayList<>();
                for (Genre genre : selectedGenres) {
                    genresIds.add(genre.getId());
                }
                queryBuilder
                        .join(JoinStationsWithGenres.class, JoinStationsWithGenresDao.Properties.StationId)
                        .where(JoinStationsWithGenresDao.Properties.GenreId.in(genresIds));
                // A null currentPlayingStation counts as satisfied, so the getId call below only
                // runs with a station.
                if (!satisfiedStationForGenres(currentPlayingStation, genresIds)) {
                    needAddCurrentStationToFirstPosition = true;
                }
            }
            setOrderBy(queryBuilder, RadioStationSortType.getBaseType(), subscribed);
            filteredStationsCursor = queryBuilder
                    .distinct()
                    .buildCursor()
                    .query();
            if (needAddCurrentStationToFirstPosition) {
                Cursor firstStationsCursor = stationDao
                        .queryBuilder()
                        .where(RadioStationDao.Properties.Id.eq(currentPlayingStation.getId()))
                        .buildCursor()
                        .query();
                filteredStationsCursor = new MergeCursor(new Cursor[] {firstStationsCursor, filteredStationsCursor});
            }
        }
        return filteredStationsCursor;
    }

    // True when there is no station or it has at least one of the given genres
    private boolean satisfiedStationForGenres(RadioStation station, List<Long> genresIds) {
        boolean satisfied = true;
        if (station != null) {
            for (Genre stationGenre : station.getGenres()) {
                for (Long genresId : genresIds) {
                    if (stationGenre.getId().equals(genresId)) {
                        return satisfied;
                    }
                }
            }
            // This is reached only when no genre of the station matched any id.
            satisfied = false;
        }
        return satisfied;
    }

    /**
     * For VIEWS_COUNT_DESC with subscribed false, IsFree descending puts free stations first, then
     * rows are ordered by view count. The other three types each add a single title or last-played
     * order.
     */
    private void setOrderBy(QueryBuilder<RadioStation> builder, RadioStationSortType type, boolean subscribed) {
        switch (type) {
            case VIEWS_COUNT_DESC :
                if (!subscribed) {
                    builder.orderDesc(RadioStationDao.Properties.IsFree);
                }
                builder
                        .orderDesc(RadioStationDao.Properties.ViewsCount);
                break;
            case TITLE_ASC :
                builder.orderAsc(RadioStationDao.Properties.Title);
                break;
            case TITLE_DESC :
                builder.orderDesc(RadioStationDao.Properties.Title);
                break;
            case LAST_PLAYED_DATE_DESC :
                builder.orderDesc(RadioStationDao.Properties.LastPlayedTime);
                break;
        }
    }

    /**
     * Writes every column of an already stored station back, matched by its key.
     */
    public void updateStation(RadioStation station) {
        daoSession
                .getRadioStationDao()
                .update(station);
    }
}
