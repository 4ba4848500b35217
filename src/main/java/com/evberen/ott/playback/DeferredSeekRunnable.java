/*
 * Runnable run on the UI thread when a Cast framework session is already connected; it restarts
 * the cast stream at the given position using the fragment's current analytics key.
 */
package com.evberen.ott.playback;

class DeferredSeekRunnable implements Runnable {

    final long position;

    final StreamResponseListener listener;

    DeferredSeekRunnable(StreamResponseListener listener, long position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        listener.playerFragment.playCastFromStart(listener.content, position, listener.playerFragment.analyticsKey);

        listener.playerFragment.sectionData = null;

        if (listener.playerFragment.isMuted) {
            listener.playerFragment.sendAnalyticsEvent(listener.pageInfo.getPath());
        }
    }

}
