/*
 * Callback fired when the user taps the cast controls' collapse button.
 */
package com.evberen.ott.player.cast;

public interface CollapseListener {

    void onCollapse();

}
