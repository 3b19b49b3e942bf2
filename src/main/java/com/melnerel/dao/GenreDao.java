/*
 * Maps Genre objects to rows of the GENRE table and back for greenDAO: bindValues writes fields
 * into insert or update statements by 1-based parameter index, readEntity and readKey read them
 * back by cursor column starting at an offset, and updateKeyAfterInsert copies the new row id into
 * the object. It also serves RadioStation's genre list through a cached join query over the link
 * table.
 */
package com.melnerel.dao;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "GENRE".
 */
public class GenreDao extends AbstractDao<Genre, Long> {

    public static final String TABLENAME = "GENRE";

    /**
     * Properties of entity Genre.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position; it equals the cursor offset used by
         * readEntity and is one less than the bind index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Selected = new Property(2, boolean.class, "selected", false, "SELECTED");
    }

    private Query<Genre> radioStation_GenresQuery;

    public GenreDao(DaoConfig config) {
        super(config);
    }

    public GenreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GENRE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"SELECTED\" INTEGER NOT NULL );"); // 2: selected
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GENRE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Genre entity) {
        // The statement is reused, so clearing first makes a skipped null field go in as NULL
        // instead of the previous entity's value; a null id then lets SQLite pick the row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // The boolean is always written, as 1 or 0, matching the NOT NULL column.
        stmt.bindLong(3, entity.getSelected() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Genre entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getSelected() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Genre readEntity(Cursor cursor, int offset) {
        // A NULL id or name comes back as null; selected reads true for any non-zero stored value.
        Genre entity = new Genre( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getShort(offset + 2) != 0 // selected
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Genre entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSelected(cursor.getShort(offset + 2) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(Genre entity, long rowId) {
        // Called after an insert so the object carries the row id SQLite assigned, e.g. rowId 12
        // makes getId() return 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Genre entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Genre entity) {
        // Null id means not yet stored; unlike getKey, a null entity is not checked here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "genres" to-many relationship of RadioStation. */
    public List<Genre> _queryRadioStation_Genres(Long stationId) {
        // Only building the query is locked, so two threads cannot both create it; the join
        // matches each Genre _id against GENRE_ID of link rows whose STATION_ID is the parameter.
        synchronized (this) {
            if (radioStation_GenresQuery == null) {
                QueryBuilder<Genre> queryBuilder = queryBuilder();
                queryBuilder.join(JoinStationsWithGenres.class, JoinStationsWithGenresDao.Properties.GenreId)
                    .where(JoinStationsWithGenresDao.Properties.StationId.eq(stationId));
                radioStation_GenresQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting parameter 0 here does not
        // change another thread's query; the id baked in on first build is replaced on every call.
        // Example: station 5 with link rows (5,2) and (5,7) yields genres 2 and 7.
        Query<Genre> query = radioStation_GenresQuery.forCurrentThread();
        query.setParameter(0, stationId);
        return query.list();
    }

}
