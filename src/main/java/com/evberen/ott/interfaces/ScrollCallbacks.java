package com.evberen.ott.interfaces;

/**
 * Marks the guide fragments whose scroll position the host tracks. The scroll events themselves
 * come through epg.EpgScrollListener.
 */
public interface ScrollCallbacks {
}
