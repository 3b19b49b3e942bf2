package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for Answers, which can't be had here: it keeps every custom event it is given and logs
 * it. Nothing is sent anywhere.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    private final List<CustomEvent> events = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
        Log.i("Answers", event.toString());
    }

    public List<CustomEvent> getEvents() {
        return events;
    }
}
