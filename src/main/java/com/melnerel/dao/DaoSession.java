/*
 * Builds one greenDAO session over a database for genres, station-genre joins and radio stations.
 * For each entity, the constructor takes the shared DaoConfig, gives a clone its own identity
 * scope, builds the DAO on it and registers it. The getters return those same DAO instances.
 */
package com.melnerel.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig genreDaoConfig;
    private final DaoConfig joinStationsWithGenresDaoConfig;
    private final DaoConfig radioStationDaoConfig;

    private final GenreDao genreDao;
    private final JoinStationsWithGenresDao joinStationsWithGenresDao;
    private final RadioStationDao radioStationDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each DAO works on a clone of the config from daoConfigMap, with the identity scope of
        // type set on that clone. A map missing any of the three DAO classes fails here with a
        // NullPointerException.
        genreDaoConfig = daoConfigMap.get(GenreDao.class).clone();
        genreDaoConfig.initIdentityScope(type);

        joinStationsWithGenresDaoConfig = daoConfigMap.get(JoinStationsWithGenresDao.class).clone();
        joinStationsWithGenresDaoConfig.initIdentityScope(type);

        radioStationDaoConfig = daoConfigMap.get(RadioStationDao.class).clone();
        radioStationDaoConfig.initIdentityScope(type);

        // The configs must be set up before this point, because each DAO keeps the config it is
        // built with.
        genreDao = new GenreDao(genreDaoConfig, this);
        joinStationsWithGenresDao = new JoinStationsWithGenresDao(joinStationsWithGenresDaoConfig, this);
        radioStationDao = new RadioStationDao(radioStationDaoConfig, this);

        // Registering each DAO under its entity class lets the base session's generic entity
        // methods find the matching DAO.
        registerDao(Genre.class, genreDao);
        registerDao(JoinStationsWithGenres.class, joinStationsWithGenresDao);
        registerDao(RadioStation.class, radioStationDao);
    }
    
    /**
     * Empties the cached entities of all three identity scopes, and the DAOs remain usable
     * afterwards.
     */
    public void clear() {
        genreDaoConfig.clearIdentityScope();
        joinStationsWithGenresDaoConfig.clearIdentityScope();
        radioStationDaoConfig.clearIdentityScope();
    }

    public GenreDao getGenreDao() {
        return genreDao;
    }

    public JoinStationsWithGenresDao getJoinStationsWithGenresDao() {
        return joinStationsWithGenresDao;
    }

    public RadioStationDao getRadioStationDao() {
        return radioStationDao;
    }

}
