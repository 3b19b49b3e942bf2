/*
 * Banner record deserialized by Gson; the snake_case field names must match the JSON keys, and the
 * date is parsed using the client's date pattern.
 */
package com.melnerel.zedadslib.network.model;

import java.util.Date;

public class ZedAdsBannerItem {
    private String id;
    private int number_views;
    private Date date;
    private long time_views;
    private int total_clicks;

    public String getId() {
        return id;
    }

    public long getTimeViews() {
        return time_views;
    }

    public int getTotalClicks() {
        return total_clicks;
    }

    public int getNumberViews() {
        return number_views;
    }

    public Date getDate() {
        return date;
    }
}
