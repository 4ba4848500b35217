/*
 * Runnable posted to the player fragment's main handler when local playback starts without
 * resuming; it makes sure the argument bundle exists, stores the chosen stream URL in it and
 * starts the player.
 */
package com.evberen.ott.playback;

import android.os.Bundle;

class CreateBundlePlaybackRunnable implements Runnable {

    final StreamResponseListener listener;

    CreateBundlePlaybackRunnable(StreamResponseListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {

        // playerArgs may still be null on this path, unlike in StartPlaybackRunnable, so it is
        // created before the URL is stored.
        if (listener.playerFragment.playerArgs == null)
            listener.playerFragment.playerArgs = new Bundle();

        listener.playerFragment.playerArgs.putString("playerurl", listener.playerFragment.bitrateText);

        if (listener.playerFragment.getActivity() != null) {

            listener.playerFragment.playWhenReady = true;

            listener.playerFragment.initializePlayer(listener.playerFragment.playerArgs);

            listener.playerFragment.updateSections(listener.sections);

            listener.playerFragment.setControlsVisible(false);

            listener.playerFragment.sectionData = null;

            if (listener.playerFragment.isMuted) {
                listener.playerFragment.sendAnalyticsEvent(listener.pageInfo.getPath());
            }

        }

    }

}
