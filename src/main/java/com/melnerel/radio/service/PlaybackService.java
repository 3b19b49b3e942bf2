/*
 * Concrete service that createIntent targets; all of its behavior comes from BasePlaybackService.
 */
package com.melnerel.radio.service;

public class PlaybackService extends BasePlaybackService {
}
