/*
 * Runnable posted to the main handler on the fullscreen resume path; it writes the chosen stream
 * URL into the fragment's existing argument bundle and starts local playback.
 */
package com.evberen.ott.playback;

class StartPlaybackRunnable implements Runnable {

    final StreamResponseListener listener;

    StartPlaybackRunnable(StreamResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Unlike CreateBundlePlaybackRunnable, this assumes playerArgs already exists.
        listener.playerFragment.playerArgs.putString("playerurl", listener.playerFragment.bitrateText);
        if (listener.playerFragment.getActivity() != null) {
            listener.playerFragment.playWhenReady = true;

            listener.playerFragment.initializePlayer(listener.playerFragment.playerArgs);

            listener.playerFragment.updateSections(listener.sections);

            listener.playerFragment.setControlsVisible(false);

            // Here analytics is sent whenever the page path is non-null, rather than only when
            // muted.
            if (listener.pageInfo.getPath() != null) {
                listener.playerFragment.sectionData = null;
                listener.playerFragment.sendAnalyticsEvent(listener.pageInfo.getPath());
            }

        }

    }

}
