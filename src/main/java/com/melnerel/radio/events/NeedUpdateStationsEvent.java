/*
 * Event with no data; only its type is delivered to subscribers.
 */
package com.melnerel.radio.events;

public class NeedUpdateStationsEvent {
}
