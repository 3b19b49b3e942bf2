package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * STAND-IN for ExoPlayer 2, which is not used here: only what RadioPlayback calls.
 */
public final class DefaultDataSourceFactory {

    private final DefaultHttpDataSourceFactory httpDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
            DefaultHttpDataSourceFactory httpDataSourceFactory) {
        this.httpDataSourceFactory = httpDataSourceFactory;
    }

    public DefaultHttpDataSourceFactory getHttpDataSourceFactory() {
        return httpDataSourceFactory;
    }
}
