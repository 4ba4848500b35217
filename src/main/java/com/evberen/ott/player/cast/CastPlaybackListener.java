/*
 * Callback the expanded cast controls use to tell their host that playback is ready.
 */
package com.evberen.ott.player.cast;

public interface CastPlaybackListener {

    void onPlaybackReady();
}
