package com.melnerel.radio.mediaplayback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.melnerel.radio.service.BasePlaybackService;
import com.melnerel.radio.service.PlaybackService;

/**
 * Pauses playback through the service when the audio is about to become noisy (headphones pulled
 * out).
 */
public class AudioPlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            context.startService(PlaybackService.createIntent(context, BasePlaybackService.PlaybackAction.PAUSE, true));
        }
    }
}
