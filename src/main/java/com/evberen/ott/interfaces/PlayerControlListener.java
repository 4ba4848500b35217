package com.evberen.ott.interfaces;

/**
 * Host activity calls of the search and grid screens.
 */
public interface PlayerControlListener {

    void clearState();

    void closeSearch();
}
