package com.evberen.ott.playback.helper;

/**
 * Player screen helper. PlayerFragment holds one (playerHelper) but calls nothing on it yet.
 */
public class PlayerHelper {
}
