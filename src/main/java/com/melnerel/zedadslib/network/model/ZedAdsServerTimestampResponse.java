/*
 * Reply from the timestamp endpoint; a null timestamp makes the client treat the fetch as failed.
 */
package com.melnerel.zedadslib.network.model;

public class ZedAdsServerTimestampResponse {
    private String status;
    private Long timestamp;

    public String getStatus() {
        return status;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
