package com.google.android.exoplayer2;

/**
 * STAND-IN for ExoPlayer 2, which is not used here: only what RadioPlayback calls.
 */
public final class Timeline {
}
