// Stand-in for play-services-cast-framework's CastSession (the framework cannot start without the
// Play services app): a sender's connection to one receiver, made by SessionManager.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {

    private final CastDevice device;
    private final RemoteMediaClient client;
    boolean connected;

    CastSession(CastDevice device, RemoteMediaClient client) {
        this.device = device;
        this.client = client;
    }

    public boolean isConnected() {
        return connected;
    }

    public CastDevice getCastDevice() {
        return device;
    }

    /** Null until the session has connected, and after it ended. */
    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? client : null;
    }

    RemoteMediaClient client() {
        return client;
    }
}
