package com.evberen.ott.playback;

/**
 * Playback helper. PlayerFragment holds one (playbackHelper) but calls nothing on it yet.
 */
public class PlaybackHelper {
}
