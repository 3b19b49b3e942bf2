/*
 * Event carrying a theme index, which ThemeActivity saves and names from its themes array.
 */
package com.melnerel.radio.events;

public class ThemeSelectedEvent {
    private final int themeIndex;

    public ThemeSelectedEvent(int themeIndex) {
        this.themeIndex = themeIndex;
    }

    public int getThemeIndex() {
        return themeIndex;
    }
}
