package com.evberen.ott.epg;

/**
 * Listener for EPG scroll events.
 */
public interface EpgScrollListener {

    void onScrollStateChanged(ScrollState state);

    /**
     * scrollX is the horizontal scroll offset; the two flags describe this event.
     */
    void onScroll(int scrollX, boolean clamped, boolean firstScroll);

    void resetScroll();

}
