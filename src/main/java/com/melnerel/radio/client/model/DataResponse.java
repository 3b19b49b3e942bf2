/*
 * Wrapper around the payload of an API answer, with a success flag and message; getData may return
 * null.
 */
package com.melnerel.radio.client.model;

/**
 * Envelope of every radio API answer.
 */
public class DataResponse<T> {
    private boolean success;
    private T data;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
