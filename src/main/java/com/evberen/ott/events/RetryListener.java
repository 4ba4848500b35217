package com.evberen.ott.events;

/**
 * Called when the user taps retry on an error view.
 */
public interface RetryListener {

    void onRetry();
}
