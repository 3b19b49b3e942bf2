package com.melnerel.radio.ui;

/**
 * An interface with which the expandable layout can communicate with its children.
 */
public interface ExpandableContent {

    /**
     * An identifier used to indicate an unknown scroll state.
     */
    int SCROLL_STATE_UNDEFINED = -1;

    /**
     * An identifier used to indicate that the contents are on top.
     */
    int SCROLL_STATE_ON_TOP = 0;

    /**
     * An identifier used to indicate that the contents are on track.
     */
    int SCROLL_STATE_ON_TRACK = 1;

    /**
     * Tells the expandable layout the current scroll state.
     *
     * @return A scroll state.
     */
    int getScrollState();
}
