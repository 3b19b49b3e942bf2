/*
 * A station's genre as the API returns it: id and name.
 */
package com.melnerel.radio.client.model;

public class Genre {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
