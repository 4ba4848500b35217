package com.evberen.ott.epg;

/**
 * Which way the guide's scroll container last moved when a touch ended, as reported to
 * EpgScrollListener.onScrollStateChanged.
 */
public enum ScrollState {
    /** No movement since the touch began. */
    STOP,
    /** The content moved up (the scroll offset grew). */
    UP,
    /** The content moved down (the scroll offset shrank). */
    DOWN
}
