// Stand-in for play-services-cast-framework's CastState (the framework cannot start without the Play
// services app). The app reads 1 as no devices, 2 not connected, 3 connecting, 4 connected.
package com.google.android.gms.cast.framework;

public final class CastState {

    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;

    private CastState() {
    }
}
