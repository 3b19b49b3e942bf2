/*
 * Holds one radio station row and, through getGenres, the genres linked to it. The DAO attaches a
 * DaoSession to each object it loads; that session is what lets getGenres run GenreDao's join
 * query on first access and keep the list afterwards.
 */
package com.melnerel.dao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "RADIO_STATION".
 */
public class RadioStation {

    private Long id;
    private String title;
    private String description;
    private Integer viewsCount;
    private String imageUrl;
    /**
     * Stored as 0 or 1 in a NOT NULL column, so unlike the nullable boxed fields it always has a
     * value.
     */
    private boolean isFree;
    private boolean isFavorite;
    private Long lastPlayedTime;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null means not loaded yet; once filled, getGenres returns the same list without querying
     * again.
     */
    private List<Genre> genres;

    public RadioStation() {
    }

    public RadioStation(Long id, String title, String description, Integer viewsCount, String imageUrl,
            boolean isFree, boolean isFavorite, Long lastPlayedTime) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.viewsCount = viewsCount;
        this.imageUrl = imageUrl;
        this.isFree = isFree;
        this.isFavorite = isFavorite;
        this.lastPlayedTime = lastPlayedTime;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(Integer viewsCount) {
        this.viewsCount = viewsCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Long getLastPlayedTime() {
        return lastPlayedTime;
    }

    public void setLastPlayedTime(Long lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Genre> getGenres() {
        // Throws DaoException for an object with no session, such as one made with new.
        if (genres == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both run it; the second check
            // keeps the first result and the extra list is dropped.
            GenreDao targetDao = daoSession.getGenreDao();
            List<Genre> genresNew = targetDao._queryRadioStation_Genres(id);
            synchronized (this) {
                if (genres == null) {
                    genres = genresNew;
                }
            }
        }
        return genres;
    }

}
