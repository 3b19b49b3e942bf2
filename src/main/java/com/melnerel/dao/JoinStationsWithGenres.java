/*
 * Plain row holder for one link between a radio station and a genre; each pair of ids is one row,
 * so a station with three genres needs three such objects.
 */
package com.melnerel.dao;

/**
 * Entity mapped to table "JOIN_STATIONS_WITH_GENRES".
 */
public class JoinStationsWithGenres {

    /**
     * Null until inserted; the DAO then sets the row id.
     */
    private Long id;
    private Long stationId;
    private Long genreId;

    public JoinStationsWithGenres() {
    }

    public JoinStationsWithGenres(Long id, Long stationId, Long genreId) {
        this.id = id;
        this.stationId = stationId;
        this.genreId = genreId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStationId() {
        return stationId;
    }

    public void setStationId(Long stationId) {
        this.stationId = stationId;
    }

    public Long getGenreId() {
        return genreId;
    }

    public void setGenreId(Long genreId) {
        this.genreId = genreId;
    }

}
