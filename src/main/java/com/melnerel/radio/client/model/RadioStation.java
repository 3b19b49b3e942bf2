/*
 * A radio station as the API returns it, with its genres and tracks; the getters only read the
 * fields.
 */
package com.melnerel.radio.client.model;

import java.util.List;

public class RadioStation {
    /**
     * Ids and counts are boxed Integer, so they may be null; callers that unbox them must check
     * first.
     */
    private Integer id;
    private String title;
    private String description;
    private Integer viewsCount;
    private String imageUrl;
    private boolean isFree;
    private boolean isFavorite;
    private List<Genre> genres;
    private List<Track> tracks;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Integer getViewsCount() {
        return viewsCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getIsFree() {
        return isFree;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    /**
     * Null when the answer carried no tracks, since nothing else sets the field.
     */
    public List<Track> getTracks() {
        return tracks;
    }
}
