package com.evberen.ott.playback;

/**
 * Playback manager. PlayerFragment holds one (playbackManager) but calls nothing on it yet.
 */
public class PlaybackManager {
}
