/*
 * Maps JoinStationsWithGenres objects to the JOIN_STATIONS_WITH_GENRES table for greenDAO, in the
 * same way as the other DAOs: bindValues fills statement parameters 1 to 3, readEntity and readKey
 * read columns from an offset, and the row id is copied back after insert. GenreDao joins on its
 * STATION_ID and GENRE_ID columns to list a station's genres.
 */
package com.melnerel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "JOIN_STATIONS_WITH_GENRES".
 */
public class JoinStationsWithGenresDao extends AbstractDao<JoinStationsWithGenres, Long> {

    public static final String TABLENAME = "JOIN_STATIONS_WITH_GENRES";

    /**
     * Properties of entity JoinStationsWithGenres.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * GenreDao's join query takes its column names from StationId and GenreId.
         */
        public final static Property StationId = new Property(1, Long.class, "stationId", false, "STATION_ID");
        public final static Property GenreId = new Property(2, Long.class, "genreId", false, "GENRE_ID");
    }

    public JoinStationsWithGenresDao(DaoConfig config) {
        super(config);
    }

    public JoinStationsWithGenresDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Neither link column is NOT NULL, unique or a foreign key, so the table itself accepts
        // repeated pairs and ids that match no station or genre.
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_STATIONS_WITH_GENRES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STATION_ID\" INTEGER," + // 1: stationId
                "\"GENRE_ID\" INTEGER);"); // 2: genreId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_STATIONS_WITH_GENRES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinStationsWithGenres entity) {
        // Cleared first because the statement is reused; any null id, station id or genre id is
        // left unbound and stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long stationId = entity.getStationId();
        if (stationId != null) {
            stmt.bindLong(2, stationId);
        }

        Long genreId = entity.getGenreId();
        if (genreId != null) {
            stmt.bindLong(3, genreId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinStationsWithGenres entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long stationId = entity.getStationId();
        if (stationId != null) {
            stmt.bindLong(2, stationId);
        }

        Long genreId = entity.getGenreId();
        if (genreId != null) {
            stmt.bindLong(3, genreId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public JoinStationsWithGenres readEntity(Cursor cursor, int offset) {
        // Each of the three columns may be NULL and then maps to a null Long.
        JoinStationsWithGenres entity = new JoinStationsWithGenres( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // stationId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // genreId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, JoinStationsWithGenres entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGenreId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(JoinStationsWithGenres entity, long rowId) {
        // Runs after insert so the link object holds its new row id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(JoinStationsWithGenres entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(JoinStationsWithGenres entity) {
        // Null id means the link row has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO call updateKeyAfterInsert, so inserted links receive their row id.
        return true;
    }

}
