package com.melnerel.radio.client.model;

public class Track {
    private String artist;
    private String title;

    /**
     * "artist - title"; a missing part is replaced by the given default and an empty part is left
     * out together with the dash.
     */
    public String getTrackTitle(String defaultArtist, String defaultTitle) {
        String a = artist != null ? artist : defaultArtist;
        String t = title != null ? title : defaultTitle;
        if (a.isEmpty() || t.isEmpty()) {
            return a + t;
        }
        return a + " - " + t;
    }
}
