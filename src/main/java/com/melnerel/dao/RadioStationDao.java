/*
 * Maps RadioStation objects to the RADIO_STATION table for greenDAO: bindValues writes the eight
 * fields into statement parameters 1 to 8, readEntity and readKey read them back from cursor
 * columns starting at an offset, and updateKeyAfterInsert stores the new row id on the object.
 * Unlike the other two DAOs, it keeps the DaoSession and hands it to every entity it attaches,
 * which RadioStation.getGenres needs.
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
 * DAO for table "RADIO_STATION".
 */
public class RadioStationDao extends AbstractDao<RadioStation, Long> {

    public static final String TABLENAME = "RADIO_STATION";

    /**
     * Properties of entity RadioStation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Positions 0 to 7 match the column order in createTable, the cursor offsets in readEntity
         * and, plus one, the bind indexes in bindValues; adding a field means changing all four in
         * step.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property ViewsCount = new Property(3, Integer.class, "viewsCount", false, "VIEWS_COUNT");
        public final static Property ImageUrl = new Property(4, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property IsFree = new Property(5, boolean.class, "isFree", false, "IS_FREE");
        public final static Property IsFavorite = new Property(6, boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property LastPlayedTime = new Property(7, Long.class, "lastPlayedTime", false, "LAST_PLAYED_TIME");
    }

    /**
     * Only set by the two-argument constructor; with the one-argument constructor it stays null,
     * and getGenres on attached stations throws.
     */
    private DaoSession daoSession;

    public RadioStationDao(DaoConfig config) {
        super(config);
    }

    public RadioStationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only the two flag columns are NOT NULL, matching the two fields bindValues always binds;
        // every other column may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"RADIO_STATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"VIEWS_COUNT\" INTEGER," + // 3: viewsCount
                "\"IMAGE_URL\" TEXT," + // 4: imageUrl
                "\"IS_FREE\" INTEGER NOT NULL ," + // 5: isFree
                "\"IS_FAVORITE\" INTEGER NOT NULL ," + // 6: isFavorite
                "\"LAST_PLAYED_TIME\" INTEGER);"); // 7: lastPlayedTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RADIO_STATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RadioStation entity) {
        // Cleared first because greenDAO reuses the statement; null fields are then skipped and
        // stored as NULL, and a null id lets SQLite assign one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }

        Integer viewsCount = entity.getViewsCount();
        if (viewsCount != null) {
            // The Integer is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(4, viewsCount);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
        // true becomes 1 and false 0.
        stmt.bindLong(6, entity.getIsFree() ? 1L : 0L);
        stmt.bindLong(7, entity.getIsFavorite() ? 1L : 0L);

        Long lastPlayedTime = entity.getLastPlayedTime();
        if (lastPlayedTime != null) {
            stmt.bindLong(8, lastPlayedTime);
        }
    }

    /**
     * Same binding as above, for a raw platform SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RadioStation entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }

        Integer viewsCount = entity.getViewsCount();
        if (viewsCount != null) {
            stmt.bindLong(4, viewsCount);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
        stmt.bindLong(6, entity.getIsFree() ? 1L : 0L);
        stmt.bindLong(7, entity.getIsFavorite() ? 1L : 0L);

        Long lastPlayedTime = entity.getLastPlayedTime();
        if (lastPlayedTime != null) {
            stmt.bindLong(8, lastPlayedTime);
        }
    }

    @Override
    protected final void attachEntity(RadioStation entity) {
        // Called by greenDAO for entities it attaches; setting the session here is what makes
        // getGenres work on loaded stations.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RadioStation readEntity(Cursor cursor, int offset) {
        // Boxed fields map NULL to null; the two flags read as true for any non-zero value, so a
        // stored 2 also means true.
        RadioStation entity = new RadioStation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // viewsCount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageUrl
            cursor.getShort(offset + 5) != 0, // isFree
            cursor.getShort(offset + 6) != 0, // isFavorite
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // lastPlayedTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RadioStation entity, int offset) {
        // Refills an existing object in place with the same rules as the constructor-based
        // readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setViewsCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsFree(cursor.getShort(offset + 5) != 0);
        entity.setIsFavorite(cursor.getShort(offset + 6) != 0);
        entity.setLastPlayedTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(RadioStation entity, long rowId) {
        // After insert the SQLite row id becomes the station's id, e.g. rowId 4 makes getId()
        // return 4.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RadioStation entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RadioStation entity) {
        // Null id means the station is not stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO call updateKeyAfterInsert, so new stations receive their row id.
        return true;
    }

}
