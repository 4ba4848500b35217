package com.evberen.ott.playback.overlay;

/**
 * Overlay drawn over the player. PlayerFragment holds one (playerOverlay) but calls nothing on it
 * yet.
 */
public class PlayerOverlay {
}
