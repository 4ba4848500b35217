// Stand-in for play-services-cast's CastDevice (the Google Cast framework cannot start without the
// Play services app): a Chromecast receiver on the network, as a run or test names it (CastContext).
package com.google.android.gms.cast;

import castdevice.ReceiverPlayer;

/**
 * A receiver with its name and the player that plays what a session sends it; the player outlives
 * sessions, as a receiver keeps playing when a sender leaves without stopping it.
 */
public class CastDevice {

    private final String friendlyName;
    private final ReceiverPlayer player = new ReceiverPlayer();

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public ReceiverPlayer getPlayer() {
        return player;
    }

    @Override
    public String toString() {
        return friendlyName;
    }
}
