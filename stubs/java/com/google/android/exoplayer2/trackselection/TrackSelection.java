package com.google.android.exoplayer2.trackselection;

/**
 * STAND-IN for ExoPlayer 2, which is not used here: only what RadioPlayback calls.
 */
public interface TrackSelection {

    interface Factory {
    }
}
