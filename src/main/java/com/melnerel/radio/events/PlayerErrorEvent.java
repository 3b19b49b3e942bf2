/*
 * Event carrying a message string to bus subscribers; the message may be null.
 */
package com.melnerel.radio.events;

public class PlayerErrorEvent {
    private final String message;

    public PlayerErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
