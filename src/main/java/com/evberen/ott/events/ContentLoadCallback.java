package com.evberen.ott.events;

import com.evberen.ottsdk.model.ContentPage;

/**
 * Result of loading a content page for the player.
 */
public interface ContentLoadCallback {

    void onResult(ContentPage page);
}
