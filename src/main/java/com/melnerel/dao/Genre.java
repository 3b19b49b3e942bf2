/*
 * Plain row holder for a genre: a nullable id that GenreDao fills in after insert, a name, and a
 * selected flag stored as 1 or 0.
 */
package com.melnerel.dao;

/**
 * Entity mapped to table "GENRE".
 */
public class Genre {

    /**
     * Null until the row is inserted; GenreDao.hasKey treats null as not yet stored.
     */
    private Long id;
    private String name;
    private boolean selected;

    public Genre() {
    }

    public Genre(Long id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
