package com.melnerel.zedadslib.network.model;

/**
 * Envelope of the ad server's answers: status "success" and the data.
 */
public class DataResponse<T> {
    private String status;
    private T data;

    public boolean isSuccess() {
        return "success".equals(status);
    }

    public T getData() {
        return data;
    }
}
